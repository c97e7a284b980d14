/*
 * Binds the views of the aroma-and-light control screen to SleepAromaLightFragment's fields and
 * detaches them again. inject looks up each required view in the inflated layout, casts it to the
 * field's type and assigns it. For the six clickable views it also installs a listener that
 * forwards to the fragment's single onClick, which dispatches on the view ID. reset nulls every
 * bound field so the fragment holds no views once its layout is gone.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.CircleChartView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;

public class SleepAromaLightFragment$$ViewInjector {
  /**
   * The fragment calls this right after inflation, with its inflated root as source, before any of
   * its methods touch these fields. Each lookup goes through findRequiredView, so a missing ID
   * stops binding with the description string rather than leaving a field null. The single local
   * variable view is reused for every lookup, so each listener is attached before the next
   * reassignment.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.aroma.SleepAromaLightFragment target, Object source) {
    View view = finder.findRequiredView(source, R.id.light_iv_pic, "field 'mLightSwitch' and method 'onClick'");
    target.mLightSwitch = (ImageView) view;
    // The anonymous listener captures the final target and passes the clicked view on unchanged;
    // onClick tells the views apart by their IDs, so the same listener shape repeats for every
    // clickable view.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.aroma_iv_pic, "field 'mAromaSwitch' and method 'onClick'");
    target.mAromaSwitch = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_item_timed_off, "field 'mTimeset' and method 'onClick'");
    target.mTimeset = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    // From here the brightness icons, seek bar and layout containers are bound as fields only;
    // their behaviour, such as the seek bar listener, is set up in the fragment's own code.
    view = finder.findRequiredView(source, R.id.sa_control_lightness_iv_brightness0, "field 'ivBrightness0'");
    target.ivBrightness0 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sa_control_lightness_iv_brightness, "field 'ivBrightness'");
    target.ivBrightness = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sa_control_lightness_sb_brightness_progress, "field 'mSb'");
    target.mSb = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.aroma_connect_status, "field 'mAromaStatusContainer'");
    target.mAromaStatusContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.ll_aroma_container, "field 'mAromaSpeedContainer'");
    target.mAromaSpeedContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.light_container_top, "field 'mAromaLightTopContainer'");
    target.mAromaLightTopContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_aroma_bottom_container, "field 'mAromaSpeedBottomContainer'");
    target.mAromaSpeedBottomContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_music_loading_fast, "field 'mRlFast' and method 'onClick'");
    target.mRlFast = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_music_loading_slow, "field 'mRlSlow' and method 'onClick'");
    target.mRlSlow = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    // The stream-light button gets a listener here, but the fragment's initEvent later sets the
    // fragment itself as this view's click listener, replacing this one; both paths end in the
    // same onClick.
    view = finder.findRequiredView(source, R.id.iv_liuguang, "field 'mIVStreamLight' and method 'onClick'");
    target.mIVStreamLight = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_show, "field 'mShowPic'");
    target.mShowPic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ccv, "field 'chartView'");
    target.chartView = (CircleChartView) view;
    view = finder.findRequiredView(source, R.id.pic_music_loading_fast, "field 'mPicFast'");
    target.mPicFast = (ImageView) view;
    view = finder.findRequiredView(source, R.id.pic_music_loading_slow, "field 'mPicSlow'");
    target.mPicSlow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_aroma_fast, "field 'mTvFast'");
    target.mTvFast = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_aroma_slow, "field 'mTvSlow'");
    target.mTvSlow = (TextView) view;
    view = finder.findRequiredView(source, R.id.ble_pin, "field 'mSbBlePin'");
    target.mSbBlePin = (SlipButton) view;
    view = finder.findRequiredView(source, R.id.tv_ble_tips, "field 'mBleAudioTips'");
    target.mBleAudioTips = (TextView) view;
  }

  /**
   * Clears every field that inject set, so views from a destroyed layout are not kept reachable
   * through the fragment. The fragment calls it from both onDestroyView and onDestroy, and
   * clearing twice only writes null again.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.aroma.SleepAromaLightFragment target) {
    target.mLightSwitch = null;
    target.mAromaSwitch = null;
    target.mTimeset = null;
    target.ivBrightness0 = null;
    target.ivBrightness = null;
    target.mSb = null;
    target.mAromaStatusContainer = null;
    target.mAromaSpeedContainer = null;
    target.mAromaLightTopContainer = null;
    target.mAromaSpeedBottomContainer = null;
    target.mRlFast = null;
    target.mRlSlow = null;
    target.mIVStreamLight = null;
    target.mShowPic = null;
    target.chartView = null;
    target.mPicFast = null;
    target.mPicSlow = null;
    target.mTvFast = null;
    target.mTvSlow = null;
    target.mSbBlePin = null;
    target.mBleAudioTips = null;
  }
}
