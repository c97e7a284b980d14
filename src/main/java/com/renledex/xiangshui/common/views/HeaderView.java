/*
 * Reusable title bar with a left back text, a centered title, and a right slot that shows an image
 * or a text button. The two-argument constructor copies the HeaderView XML attributes into fields.
 * init then inflates the layout into this view, binds the four children through ButterKnife and
 * applies those fields. Clicks on the children come back to onClick, which forwards the left view
 * to leftListener and either right view to rightListener. The setters adjust the bound views
 * later.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

    @InjectView(R.id.header_tv_left)
    TextView tv_left;
    @InjectView(R.id.header_tv_title)
    TextView tv_title;
    @InjectView(R.id.header_im_right)
    ImageView im_right;
    @InjectView(R.id.header_tv_right)
    TextView tv_right;

    /**
     * Either listener may be null, in which case onClick ignores that tap.
     */
    private onClickRightListener rightListener;
    private onClickLeftListener leftListener;
    private int leftIcon, rightIcon;//左面图标，右边图标
    private String title, leftText, rightText;//标题，左边文字，右边文字
    private float titleTextSize;//标题文字大小
    private int titleColor;//标题文字颜色
    private boolean leftViewVisible;//左边返回是否可见
    /**
     * Background for the whole header; null when the headerBg attribute is absent.
     */
    private Drawable headerBg;

    public onClickRightListener getRightListener() {
        return rightListener;
    }

    public void setRightListener(onClickRightListener rightListener) {
        this.rightListener = rightListener;
    }

    public onClickLeftListener getLeftListener() {
        return leftListener;
    }

    public void setLeftListener(onClickLeftListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * Takes a color resource id, unlike setRightTextColor, which takes a resolved ARGB value.
     */
    public void setRightTextResColor(int colorId) {
        tv_right.setTextColor(getResources().getColor(colorId));
    }

    public void setRightTextEnable(boolean enable) {
        tv_right.setEnabled(enable);
    }

    public void setRightTextColor(int color) {
        tv_right.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        // Only these three children are registered with this listener, in init.
        switch (view.getId()) {
            case R.id.header_tv_left:// 左上角返回按钮
                if (leftListener != null) {
                    leftListener.onLeftClick(view);
                }
                break;

            case R.id.header_im_right:// 右上角图标
            case R.id.header_tv_right:// 右上角
                if (rightListener != null) {
                    rightListener.onRightClick(view);
                }
                break;
            default:
                break;
        }
    }

    public void setTitle(String name) {
        title = name;
        tv_title.setText(title);
    }

    public void setTitle(int nameId) {
        // Resolves and stores the string before delegating, so both overloads keep title in step
        // with the view.
        title = getResources().getString(nameId);
        setTitle(title);
    }

    public HeaderView(Context context) {
        // Null attrs make every attribute fall back to its default: left view visible, no icons,
        // Title_1 size and COLOR_3 color.
        this(context, null);
    }

    private void init(Context context) {
        // With this view as root, inflate attaches the layout's children here and returns this
        // HeaderView, so inject(view) fills this instance's fields.
        View view = View.inflate(context, R.layout.view_common_header, this);
        ButterKnife.inject(view);//初始化，绑定资源
        //设置属性
        view.setBackground(headerBg);

        tv_left.setOnClickListener(this);
        im_right.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // Without headerLeftText, the left view gets three spaces rather than empty text.
        if (leftText == null) {
            tv_left.setText("   ");
        } else {
            tv_left.setText(leftText);
        }
        // Right text switches the right slot to the text button and hides the icon.
        if (!TextUtils.isEmpty(rightText)) {
            tv_right.setText(rightText);
            tv_right.setVisibility(VISIBLE);
            im_right.setVisibility(GONE);
        }

        if (leftViewVisible) {
            // The left icon is drawn to the left of the left text only when the left view is
            // shown; a zero id keeps whatever drawable the layout set.
            if (leftIcon != 0) {
                Drawable img = getResources().getDrawable(leftIcon);
                tv_left.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
        } else {
            setLeftViewVisible(false);
        }

        // A right icon is loaded into the image view and hides the text button.
        if (rightIcon != 0) {
            im_right.setImageResource(rightIcon);
            tv_right.setVisibility(GONE);
        }

        tv_title.setText(title);
        // The unit is pixels because getDimension already converted the attribute value.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tv_title.setTextColor(titleColor);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 按 R.styleable.HeaderView 中的下标读取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        leftViewVisible = a.getBoolean(R.styleable.HeaderView_headerLeftVisible, true);
        leftText = a.getString(R.styleable.HeaderView_headerLeftText);
        leftIcon = a.getResourceId(R.styleable.HeaderView_headerLeftIcon, 0);
        rightIcon = a.getResourceId(R.styleable.HeaderView_headerRightIcon, 0);
        title = a.getString(R.styleable.HeaderView_headerTitle);
        rightText = a.getString(R.styleable.HeaderView_headerRightText);
        titleTextSize = a.getDimension(R.styleable.HeaderView_headerTitleTextSize, getResources().getDimension(R.dimen.Title_1));
        titleColor = a.getColor(R.styleable.HeaderView_headerTitleColor, getResources().getColor(R.color.COLOR_3));
        headerBg = a.getDrawable(R.styleable.HeaderView_headerBg);
        // Recycled before init; every value init needs has already been copied into fields.
        a.recycle();

        // Must run after the attributes are read, because init applies those fields to the views.
        init(context);
    }

    public void setRightIconPadding(int left, int top, int right, int bottom) {
        // Padding is applied only while the icon is visible; calls made while it is hidden have no
        // effect.
        if (im_right.getVisibility() == VISIBLE) {
            im_right.setPadding(left, top, right, bottom);
        }
    }

    public void setRightIcon(int resId) {
        // Changes only the image; visibility is handled by setRightImgVisible.
        im_right.setImageResource(resId);
    }

    public void setBackground(int id) {
    }

    /**
     * 设置左边返回箭头和字是否可见
     *
     * @param isVisible true为可见，false为不可见
     */
    public void setLeftViewVisible(boolean isVisible) {
        if (isVisible) {
            tv_left.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the left view takes no layout space.
            tv_left.setVisibility(GONE);
        }
    }

    /**
     * 设置右边文字按钮是否可见
     *
     * @param isVisible true为可见，false为不可见
     */
    public void setRightViewVisible(boolean isVisible) {
        if (isVisible) {
            tv_right.setVisibility(VISIBLE);
        } else {
            tv_right.setVisibility(GONE);
        }
    }

    /**
     * 设置右边图片按钮是否可见
     *
     * @param isVisible true为可见，false为不可见
     */
    public void setRightImgVisible(boolean isVisible) {
        if (isVisible) {
            im_right.setVisibility(VISIBLE);
        } else {
            im_right.setVisibility(GONE);
        }
    }

    /**
     * Receives the clicked view, either the right icon or the right text.
     */
    public interface onClickRightListener {
        void onRightClick(View v);
    }

    public interface onClickLeftListener {
        void onLeftClick(View v);
    }
}
