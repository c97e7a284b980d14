/*
 * A settings row showing an optional icon, a title, a subtitle, an optional sub-icon, an accessory
 * image and a bottom divider. Both constructors fill the backing fields, from defaults or from XML
 * attributes, and then call init. init inflates the row layout into this view, injects the child
 * views and applies the fields; later setters update the child views directly. The subtitle lives
 * in two views: an editable NoEmojiEditText used when subtitleEditable is true and a plain
 * TextView otherwise, and a sub-icon replaces both when set. Touches on a disabled edit box are
 * intercepted so the row handles them.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 普通的setting样式控件
 *
 */
public class SettingItem extends RelativeLayout {

    @InjectView(R.id.setting_item_icon)
    ImageView im_icon;
    @InjectView(R.id.setting_item_title)
    TextView tv_title;
    @InjectView(R.id.setting_item_et_subtitle)
    NoEmojiEditText et_subtitle;
    @InjectView(R.id.setting_item_accessory)
    ImageView im_accessory;
    @InjectView(R.id.setting_item_subicon)
    ImageView im_subicon;
    @InjectView(R.id.setting_item_tv_subtitle)
    TextView tv_subtitle;
    @InjectView(R.id.view_bottom_line)
   View viewBotton;

    /**
     * Maximum subtitle length for the edit box. init applies it only when the subtitle is
     * editable, while the setter applies it regardless.
     */
    private int subTitleTextLimit = 25;

    public void setSubTitleTextLimit(int subTitleTextLimit) {
        this.subTitleTextLimit = subTitleTextLimit;
        et_subtitle.setTextLimit(subTitleTextLimit);
    }

    private String title = "";
    private String subTitle = "";
    private int icon = 0;
    /**
     * Zero means no accessory, which init handles by collapsing the accessory image to zero width.
     */
    private int accessory = R.drawable.common_list_icon_leftarrow;
    private int subicon = 0;
    private int subTitleTextColor;

    private boolean subtitleEditable = false;

    public SettingItem(Context context) {
        super(context);
        subTitleTextColor = getResources().getColor(R.color.COLOR_4);
        init(context);
    }

    private Rect mChangeImageBackgroundRect = null;

    /**
     * Reads the R.styleable.SettingItem attributes; all fields must be set before init runs because
     * init reads them.
     */
    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // TypedArray.getString yields null when the attribute is not set in XML, so title and
        // subTitle may be null here rather than empty.
        title = a.getString(R.styleable.SettingItem_settingItemTitle);
        subTitle = a.getString(R.styleable.SettingItem_settingItemSubTitle);
        icon = a.getResourceId(R.styleable.SettingItem_settingItemIcon, 0);
        accessory = a.getInt(R.styleable.SettingItem_settingItemAccessory, R.drawable.common_list_icon_leftarrow);
        subicon = a.getResourceId(R.styleable.SettingItem_settingItemSubicon, 0);
        subtitleEditable = a.getBoolean(R.styleable.SettingItem_settingItemSubTitleEditable, false);
        subTitleTextColor = a.getColor(R.styleable.SettingItem_settingItemSubTitleTextColor, getResources().getColor(R.color.COLOR_4));
        a.recycle();
        init(context);
    }

    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    public void setSubtitleTextWatcher(TextWatcher watcher) {
        et_subtitle.addTextChangedListener(watcher);
    }

    /**
     * Prefers the edit box: if it holds any text, that text is returned; otherwise the plain
     * subtitle view's text is returned. So an editable row with an empty box reports the plain
     * view's text.
     */
    public String getSubTitle() {
        if (TextUtils.isEmpty(et_subtitle.getText())) {
            return tv_subtitle.getText().toString();
        } else {
            return et_subtitle.getText().toString();
        }
    }


    /**
     * Writes to only one subtitle view, chosen by subtitleEditable, which only the XML constructor
     * can set.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        if (subtitleEditable) {
            et_subtitle.setText(subTitle);
        } else {
            tv_subtitle.setText(subTitle);
        }
    }

    /**
     * 设置标题颜色
     * @param color
     */
    public void setTitleColor(int color){
        tv_title.setTextColor(color);
    }

    @Override
    public void clearFocus() {
        et_subtitle.clearFocus();
        super.clearFocus();
    }

    public void setSubTitleHint(String hint) {
        if (subtitleEditable) {
            et_subtitle.setHint(hint);
        } else {
            tv_subtitle.setHint(hint);
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setSubicon(String url, int defaultRes) {
        // An empty or null URL leaves the current sub-icon and subtitle views untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        im_subicon.setVisibility(VISIBLE);
        et_subtitle.setVisibility(GONE);
        tv_subtitle.setVisibility(GONE);
        // Hides both subtitle views before the download starts. The loaded bitmap is cropped by
        // ImageUtils.toRoundBitmap before display. The failure and prepare callbacks do nothing,
        // so on failure the sub-icon keeps whatever image it had.
        Picasso.with(getContext()).load(url)
                .error(defaultRes) // 加载错误时的显示图片
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Bitmap finalBitMap = ImageUtils.toRoundBitmap(bitmap);
                        im_subicon.setImageBitmap(finalBitMap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    public void setIcon(int icon) {
        this.icon = icon;
        im_icon.setVisibility(VISIBLE);
        im_icon.setImageResource(icon);
    }

    /**
     * Showing a sub-icon hides both subtitle views, so that slot shows either an image or text,
     * never both.
     */
    public void setSubicon(int subicon) {
        this.subicon = subicon;
        im_subicon.setVisibility(VISIBLE);
        im_subicon.setImageResource(subicon);
        et_subtitle.setVisibility(GONE);
        tv_subtitle.setVisibility(GONE);
    }

    public void setSubicon(Bitmap subicon) {
        im_subicon.setVisibility(VISIBLE);
        im_subicon.setImageBitmap(subicon);
        et_subtitle.setVisibility(GONE);
        tv_subtitle.setVisibility(GONE);
    }

    public int getAccessory() {
        return accessory;
    }

    public void setAccessory(int accessory) {
        this.accessory = accessory;
        im_accessory.setImageResource(accessory);
    }

    @Override
    public String toString() {
        return "SettingItem{" +
                "subTitleTextLimit=" + subTitleTextLimit +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", icon=" + icon +
                ", accessory=" + accessory +
                ", subicon=" + subicon +
                ", subTitleTextColor=" + subTitleTextColor +
                ", subtitleEditable=" + subtitleEditable +
                '}';
    }

    private void init(Context context) {
        // With this item as root, View.inflate attaches the layout to it and returns the item
        // itself. So ButterKnife injects the fields of this SettingItem through
        // SettingItem$$ViewInjector.
        View view = View.inflate(context, R.layout.view_mine_setting_item, this);

        ButterKnife.inject(view);

        // No icon: hide it and drop the title's left margin so the title starts at the row's edge.
        if (icon == 0) {
            im_icon.setImageBitmap(null);
            im_icon.setVisibility(GONE);
            LayoutParams p = (LayoutParams) tv_title.getLayoutParams();
            p.leftMargin = 0;
            tv_title.setLayoutParams(p);
        } else {
            im_icon.setVisibility(VISIBLE);
            im_icon.setImageResource(icon);
        }


        // No accessory: shrink the image to zero width without padding, and remove the sub-icon's
        // right margin so the right side closes up.
        if (accessory == 0) {
            im_accessory.setImageBitmap(null);
            ViewGroup.LayoutParams p1 = im_accessory.getLayoutParams();
            p1.width = 0;
            im_accessory.setPadding(0, 0, 0, 0);
            im_accessory.setLayoutParams(p1);
            LayoutParams p2 = (LayoutParams) im_subicon.getLayoutParams();
            p2.rightMargin = 0;
            im_subicon.setLayoutParams(p2);
        } else {
            im_accessory.setImageResource(accessory);
        }

        // Without a sub-icon the edit box is made visible whether or not it is editable;
        // setEnabled below decides whether it takes input.
        if (subicon == 0) {
            im_subicon.setImageBitmap(null);
            im_subicon.setVisibility(GONE);
            et_subtitle.setVisibility(VISIBLE);
        } else {
            setSubicon(subicon);
        }
        et_subtitle.setEnabled(subtitleEditable);


        tv_title.setText(title);
        if (subtitleEditable) {
            et_subtitle.setText(subTitle);
            et_subtitle.setTextColor(subTitleTextColor);
            et_subtitle.setTextLimit(subTitleTextLimit);
        } else {
            tv_subtitle.setText(subTitle);
            tv_subtitle.setTextColor(subTitleTextColor);
        }

    }

    /**
     * 设置 subtitle text color
     *
     * @param color
     */
    public void setSubTitleTextColor(int color) {
        this.subTitleTextColor = color;
        et_subtitle.setTextColor(subTitleTextColor);
        tv_subtitle.setTextColor(subTitleTextColor);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the edit box is disabled and the touch falls inside it on screen, the row takes the
        // whole gesture, so the disabled box does not swallow taps meant for the row.
        if (!et_subtitle.isEnabled() && isInChangeImageZone(et_subtitle, (int) ev.getRawX(), (int) ev.getRawY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);

    }

    /**
     * 判断是否在编辑控件的范围内
     *
     * @param v
     * @param x
     * @param y
     * @return
     */
    private boolean isInChangeImageZone(View v, int x, int y) {
        if (mChangeImageBackgroundRect == null) {
            mChangeImageBackgroundRect = new Rect();
        }
        // getDrawingRect gives (0, 0, width, height) when unscrolled; left and top then become the
        // screen position and right and bottom shift by it. So a 200 by 40 box at screen (100,
        // 500) yields (100, 500, 300, 540), matching the raw coordinates passed in.
        v.getDrawingRect(mChangeImageBackgroundRect);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mChangeImageBackgroundRect.left = location[0];
        mChangeImageBackgroundRect.top = location[1];
        mChangeImageBackgroundRect.right += location[0];
        mChangeImageBackgroundRect.bottom += location[1];
        return mChangeImageBackgroundRect.contains(x, y);
    }

    /**
     * 底线是否显示不显示
     **/
    public void BottomLineVisible(boolean status){
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        viewBotton.setVisibility(status ? VISIBLE : GONE);
    }
}
