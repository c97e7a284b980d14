/*
 * Looks up each view of a WakeUpLightFragment layout by resource id and stores it, cast to its
 * widget type, in the matching package-visible field of the fragment. reset then clears those same
 * fields. inject has to run before any fragment code reads a view field, so the fragment calls
 * ButterKnife.inject right after inflating its layout and before its own setup. reset is reached
 * from the fragment's onDestroy through ButterKnife.reset. The quoted field names only describe a
 * view in the failure that ButterKnife's finder raises when an id is absent from the inflated
 * layout.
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

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.control.view.SmallCircleView;

public class WakeUpLightFragment$$ViewInjector {
	/**
	 * Every lookup goes through findRequiredView, so a layout that lacks any of these ids fails
	 * here, during injection, instead of leaving a null field. source is the inflated root view
	 * that the fragment passes in.
	 */
	public static void inject(ButterKnife.Finder finder, final WakeUpLightFragment target, Object source) {
		View view;
		// One shared local is reused for each lookup, and each pair of lines finds one view and
		// casts it. A view whose class does not match the field type throws ClassCastException at
		// that cast.
		view = finder.findRequiredView(source, R.id.scv_white, "field 'mScvWhite'");
		target.mScvWhite = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_cold_white, "field 'mScvColdWhite'");
		target.mScvColdWhite = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_red, "field 'mScvRed'");
		target.mScvRed = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_orange, "field 'mScvOrange'");
		target.mScvOrange = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_yellow, "field 'mScvYellow'");
		target.mScvYellow = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_green, "field 'mScvGreen'");
		target.mScvGreen = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_water_blue, "field 'mScvWaterBlue'");
		target.mScvWaterBlue = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_blue, "field 'mScvBlue'");
		target.mScvBlue = (SmallCircleView)view;
		view = finder.findRequiredView(source, R.id.scv_purple, "field 'mScvPurple'");
		target.mScvPurple = (SmallCircleView)view;
		// The iv_load_* spinner images follow the same colour order as the scv_* circles above.
		// The fragment later puts both sets into lists in that order, so each id and its field
		// must stay paired one to one.
		view = finder.findRequiredView(source, R.id.iv_colorful, "field 'mIvColorful'");
		target.mIvColorful = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_white, "field 'mIvLoadWhite'");
		target.mIvLoadWhite = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_cold_white, "field 'mIvLoadColdWhite'");
		target.mIvLoadColdWhite = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_red, "field 'mIvLoadRed'");
		target.mIvLoadRed = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_orange, "field 'mIvLoadOrange'");
		target.mIvLoadOrange = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_yellow, "field 'mIvLoadYellow'");
		target.mIvLoadYellow = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_green, "field 'mIvLoadGreen'");
		target.mIvLoadGreen = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_water_blue, "field 'mIvLoadWaterBlue'");
		target.mIvLoadWaterBlue = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_blue, "field 'mIvLoadBlue'");
		target.mIvLoadBlue = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_purple, "field 'mIvLoadPurple'");
		target.mIvLoadPurple = (ImageView)view;
		view = finder.findRequiredView(source, R.id.iv_load_color, "field 'mIvLoadColor'");
		target.mIvLoadColor = (ImageView)view;
		view = finder.findRequiredView(source, R.id.light_iv_pic, "field 'mLightSwitch'");
		target.mLightSwitch = (ImageView)view;
		view = finder.findRequiredView(source, R.id.sa_control_lightness_iv_volume, "field 'ivVolume'");
		target.ivVolume = (ImageView)view;
		view = finder.findRequiredView(source, R.id.sa_control_lightness_iv_brightness, "field 'ivBrightness'");
		target.ivBrightness = (ImageView)view;
		view = finder.findRequiredView(source, R.id.sa_control_lightness_sb_brightness_progress, "field 'mSb'");
		target.mSb = (SeekBar)view;
		view = finder.findRequiredView(source, R.id.aroma_connect_status, "field 'mAromaStatusContainer'");
		target.mAromaStatusContainer = (FrameLayout)view;
		view = finder.findRequiredView(source, R.id.light_container_top, "field 'mAromaLightTopContainer'");
		target.mAromaLightTopContainer = (LinearLayout)view;
		view = finder.findRequiredView(source, R.id.rl_time_style, "field 'mRelayoutTimeStyle'");
		target.mRelayoutTimeStyle = (RelativeLayout)view;
		view = finder.findRequiredView(source, R.id.tv_time_status, "field 'mTvTimeStatus'");
		target.mTvTimeStatus = (TextView)view;
		view = finder.findRequiredView(source, R.id.rl_ble_function, "field 'mRelayoutBleFunction'");
		target.mRelayoutBleFunction = (RelativeLayout)view;
		view = finder.findRequiredView(source, R.id.tv_ble_status, "field 'mTvBleDetail'");
		target.mTvBleDetail = (TextView)view;
		view = finder.findRequiredView(source, R.id.rl_clock, "field 'mRelayoutClock'");
		target.mRelayoutClock = (RelativeLayout)view;
		view = finder.findRequiredView(source, R.id.tv_time_detail, "field 'mTvTimeDetail'");
		target.mTvTimeDetail = (TextView)view;
		view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
		target.mTvTime = (TextView)view;
		view = finder.findRequiredView(source, R.id.time_unit, "field 'mTimeUnit'");
		target.mTimeUnit = (TextView)view;
		// sb_switch is bound to the SlipButton that works as the alarm on/off toggle, not to the
		// brightness SeekBar held in mSb.
		view = finder.findRequiredView(source, R.id.sb_switch, "field 'mSbSwitchClock'");
		target.mSbSwitchClock = (SlipButton)view;
		view = finder.findRequiredView(source, R.id.rl_clock_dormancy, "field 'mRelayoutClockDormancy'");
		target.mRelayoutClockDormancy = (RelativeLayout)view;
		view = finder.findRequiredView(source, R.id.tv_dormancy_time, "field 'mTvDormancyTime'");
		target.mTvDormancyTime = (TextView)view;
	}

	/**
	 * Sets to null each field that inject assigns, in the same order, so the fragment keeps no
	 * reference to views of a destroyed layout. Any of these fields reads as null until inject
	 * runs again.
	 */
	public static void reset(WakeUpLightFragment target) {
		target.mScvWhite = null;
		target.mScvColdWhite = null;
		target.mScvRed = null;
		target.mScvOrange = null;
		target.mScvYellow = null;
		target.mScvGreen = null;
		target.mScvWaterBlue = null;
		target.mScvBlue = null;
		target.mScvPurple = null;
		target.mIvColorful = null;
		target.mIvLoadWhite = null;
		target.mIvLoadColdWhite = null;
		target.mIvLoadRed = null;
		target.mIvLoadOrange = null;
		target.mIvLoadYellow = null;
		target.mIvLoadGreen = null;
		target.mIvLoadWaterBlue = null;
		target.mIvLoadBlue = null;
		target.mIvLoadPurple = null;
		target.mIvLoadColor = null;
		target.mLightSwitch = null;
		target.ivVolume = null;
		target.ivBrightness = null;
		target.mSb = null;
		target.mAromaStatusContainer = null;
		target.mAromaLightTopContainer = null;
		target.mRelayoutTimeStyle = null;
		target.mTvTimeStatus = null;
		target.mRelayoutBleFunction = null;
		target.mTvBleDetail = null;
		target.mRelayoutClock = null;
		target.mTvTimeDetail = null;
		target.mTvTime = null;
		target.mTimeUnit = null;
		target.mSbSwitchClock = null;
		target.mRelayoutClockDormancy = null;
		target.mTvDormancyTime = null;
	}
}
