/*
 * Header bar with a back icon on the left, a centred title and an icon on the right. The
 * two-argument constructor reads the styled XML attributes into fields, then init inflates the
 * layout, binds the child views and applies those values. A click on either icon goes to the left
 * or right listener set on the bar, and nothing happens while that listener is null. setTitle and
 * setRightIconVisiable change the bar after construction and depend on init having bound the
 * views.
 */
package com.renledex.xiangshui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

/**
 * 通用头部
 */
public class CommonHeadView extends RelativeLayout implements View.OnClickListener {


    /**
     * Null when the attribute is absent, in which case init keeps the layout's own title text.
     */
    private String mTitleStr;
    private int mTitleColor;

    /**
     * Already in pixels, because getDimension converts units: an attribute of 18dp on a screen of
     * density 2 arrives as 36 and is applied as 36px.
     */
    private float mTitleSize;
    private boolean mLeftVisiable;

    @InjectView(R.id.iv_left_back_icon)
    ImageView mIvLeftBackIcon;
    @InjectView(R.id.tv_mid_title)
    TextView mTvMidTitle;
    @InjectView(R.id.iv_right_icon)
    ImageView mIvRightIcon;

    /**
     * Drawable resource ids, where 0 means no attribute was given and the layout's own image is
     * kept.
     */
    private int mLeftIcon;
    private int mRightIcon;

    private Drawable mBg;

    private onClickLeftListener mLeftListener;

    private onClickRightListener mRightListener;

    public CommonHeadView(Context context) {
        this(context, null);
    }

    public CommonHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from the XML fall back to the defaults below: colour COLOR_5, size
        // Title_1 and a visible left icon. recycle must come after the last read because the
        // TypedArray is pooled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonHeadView);
        mTitleStr = typedArray.getString(R.styleable.CommonHeadView_commonheadTitle);
        mTitleColor = typedArray.getColor(R.styleable.CommonHeadView_commonheadTitleColor, getResources().getColor(R.color.COLOR_5));
        mTitleSize = typedArray.getDimension(R.styleable.CommonHeadView_commonheadTitleTextSize, getResources().getDimension(R.dimen.Title_1));

        mLeftVisiable = typedArray.getBoolean(R.styleable.CommonHeadView_commonheadLeftVisible, true);
        mLeftIcon = typedArray.getResourceId(R.styleable.CommonHeadView_commonheadLeftIcon, 0);
        mRightIcon = typedArray.getResourceId(R.styleable.CommonHeadView_commonheadRightIcon, 0);

        mBg = typedArray.getDrawable(R.styleable.CommonHeadView_commonheadBg);
        typedArray.recycle();
        init(context);
    }

    /**
     * Both constructors end here. The one-argument constructor gives the attribute fields their
     * defaults, so no title, icons or background are applied.
     */
    private void init(Context context) {
        // Inflating with this view as the parent and attaching returns this view, so the injection
        // fills this object's own fields.
        View root = LayoutInflater.from(context).inflate(R.layout.view_common_head, this);
        ButterKnife.inject(root);
        if (mBg != null) {
            root.setBackground(mBg);
        }

        mIvLeftBackIcon.setOnClickListener(this);
        mIvRightIcon.setOnClickListener(this);
        if (!TextUtils.isEmpty(mTitleStr)) {
            mTvMidTitle.setText(mTitleStr);
        }
        mTvMidTitle.setTextColor(mTitleColor);
        mTvMidTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        // GONE also frees the icon's space in the layout.
        mIvLeftBackIcon.setVisibility(mLeftVisiable ? View.VISIBLE : View.GONE);

        if (mLeftIcon != 0) {
            mIvLeftBackIcon.setImageResource(mLeftIcon);
        }

        if (mRightIcon != 0) {
            mIvRightIcon.setImageResource(mRightIcon);
        }
    }

    @OnClick({R.id.iv_left_back_icon, R.id.iv_right_icon})
    @Override
    public void onClick(View v) {
        // The view id picks the listener, and the click is dropped when that listener is null.
        switch (v.getId()) {
            case R.id.iv_left_back_icon:
                if (mLeftListener != null) {
                    mLeftListener.onLeftClick(v);
                }
                break;
            case R.id.iv_right_icon:
                if (mRightListener != null) {
                    mRightListener.onRightClick(v);
                }
                break;
            default:
                break;
        }
    }


    public interface onClickLeftListener {
        public void onLeftClick(View v);
    }

    public interface onClickRightListener {
        public void onRightClick(View v);
    }

    public onClickLeftListener getLeftListener() {
        return mLeftListener;
    }

    public void setLeftListener(onClickLeftListener mLeftListener) {
        this.mLeftListener = mLeftListener;
    }

    public onClickRightListener getRightListener() {
        return mRightListener;
    }

    public void setRightListener(onClickRightListener mRightListener) {
        this.mRightListener = mRightListener;
    }

    /**
     * GONE rather than INVISIBLE, so the icon takes no space and cannot be clicked.
     */
    public void setRightIconVisiable(boolean visiable) {
        mIvRightIcon.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTitleStr = title;
        mTvMidTitle.setText(title);
    }

    /**
     * Resolves the string and delegates to setTitle(String), which keeps mTitleStr and the text
     * view the same.
     */
    public void setTitle(int titleId) {
        mTitleStr = getResources().getString(titleId);
        setTitle(mTitleStr);
    }

}
