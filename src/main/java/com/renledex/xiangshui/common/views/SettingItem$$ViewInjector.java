/*
 * Binds the seven child views of a SettingItem to its package-private fields by resource id, and
 * clears them again. inject looks each id up in source through the finder, casts the view to the
 * field's type and stores it on target. reset sets the same seven fields back to null, after which
 * any SettingItem method that touches them would fail.
 */
package com.renledex.xiangshui.common.views;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class SettingItem$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.views.SettingItem target, Object source) {
        View view;
        // findRequiredView fails rather than returning null when the id is absent, and the quoted
        // text names the field in that failure message.
        view = finder.findRequiredView(source, R.id.setting_item_icon, "field 'im_icon'");
        target.im_icon = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.setting_item_title, "field 'tv_title'");
        target.tv_title = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.setting_item_et_subtitle, "field 'et_subtitle'");
        target.et_subtitle = (com.renledex.xiangshui.common.views.NoEmojiEditText) view;
        view = finder.findRequiredView(source, R.id.setting_item_accessory, "field 'im_accessory'");
        target.im_accessory = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.setting_item_subicon, "field 'im_subicon'");
        target.im_subicon = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.setting_item_tv_subtitle, "field 'tv_subtitle'");
        target.tv_subtitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.view_bottom_line, "field 'viewBotton'");
        target.viewBotton = (android.view.View) view;
    }

    public static void reset(com.renledex.xiangshui.common.views.SettingItem target) {
        target.im_icon = null;
        target.tv_title = null;
        target.et_subtitle = null;
        target.im_accessory = null;
        target.im_subicon = null;
        target.tv_subtitle = null;
        target.viewBotton = null;
    }
}
