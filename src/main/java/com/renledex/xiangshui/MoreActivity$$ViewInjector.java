/*
 * Binds MoreActivity's view fields from a layout source through ButterKnife's Finder and sends
 * taps on three of those views to the activity's single onClick handler, while reset clears the
 * same fields. inject calls the base activity injector first so inherited fields are bound before
 * this subclass's fields, and reset keeps that same order. Each findRequiredView call gets a
 * description naming the field, and the method where one applies, which ButterKnife uses in its
 * error when the id is missing from the source.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class MoreActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final MoreActivity target, Object source)
    {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view = finder.findRequiredView(source, R.id.setting_item_device_id, "field 'mSettingItemDeviceId'");
        target.mSettingItemDeviceId = ((SettingItem)view);
        // This view is stored and also wired to target.onClick, so MoreActivity's switch on the
        // view id decides what the tap does.
        view = finder.findRequiredView(source, R.id.setting_item_change_device, "field 'mSettingItemChangeDevice' and method 'onClick'");
        target.mSettingItemChangeDevice =((SettingItem)view);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View clicked)
            {
                target.onClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.setting_item_use_license, "field 'mSettingItemUseLicense' and method 'onClick'");
        target.mSettingItemUseLicense = ((SettingItem)view);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        // The upgrade title is bound without a listener; only the change-device, license and
        // upgrade-button ids forward clicks.
        target.mSettingItemAppUpgrade = ((TextView)finder.findRequiredView(source, R.id.setting_item_app_upgrade, "field 'mSettingItemAppUpgrade'"));
        view = finder.findRequiredView(source, R.id.tv_app_version_info, "field 'mTvAppVersion'");
        target.mTvAppVersion = ((TextView)view);
        view = finder.findRequiredView(source, R.id.rl_app_upgrade, "field 'mRelativeLayout'");
        target.mRelativeLayout = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.bt_app_upgrad_info, "field 'mTVUpgrade' and method 'onClick'");
        target.mTVUpgrade = ((TextView)view);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        target.mCommonHeadView = ((CommonHeadView)finder.findRequiredView(source, R.id.common_header, "field 'mCommonHeadView'"));
    }

    /**
     * Nulls every field that inject set so the activity keeps no view references;
     * MoreActivity.onDestroy reaches this through ButterKnife.reset.
     */
    public static void reset(MoreActivity target)
    {
        BaseActivity$$ViewInjector.reset(target);
        target.mSettingItemDeviceId = null;
        target.mSettingItemChangeDevice = null;
        target.mSettingItemUseLicense = null;
        target.mSettingItemAppUpgrade = null;
        target.mTvAppVersion = null;
        target.mRelativeLayout = null;
        target.mTVUpgrade = null;
        target.mCommonHeadView = null;
    }
}
