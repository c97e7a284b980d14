/*
 * Binds the edit-clock screen's widgets to the activity's fields by view id, and clears them
 * again. inject first runs the base activity's injector. It then looks up seven required views and
 * casts each one to its field's type. reset clears the base fields first and then nulls all seven
 * fields.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

public class EditClockActivity$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final EditClockActivity target, Object source)
	{
		BaseActivity$$ViewInjector.inject(finder, target, source);

		View view;
		// Each lookup passes a text that names the field being filled.
		view = finder.findRequiredView(source, R.id.hour, "field 'mHour'");
		target.mHour = (WheelView) view;
		view = finder.findRequiredView(source, R.id.minute, "field 'mMin'");
		target.mMin = (WheelView) view;
		view = finder.findRequiredView(source, R.id.apm, "field 'mAPM'");
		target.mAPM = (WheelView) view;
		view = finder.findRequiredView(source, R.id.phone_edit_clock_music, "field 'mSIMusic'");
		target.mSIMusic = (SettingItem) view;
		view = finder.findRequiredView(source, R.id.close_clock_suggestion, "field 'mSITime'");
		target.mSITime = (SettingItem) view;
		view = finder.findRequiredView(source, R.id.sb_wake_up_later, "field 'mWake'");
		target.mWake = (SlipButton) view;
		view = finder.findRequiredView(source, R.id.bt_clock_preview, "field 'mClcokPreView'");
		target.mClcokPreView = (Button) view;
	}

	public static void reset(EditClockActivity target)
	{
		BaseActivity$$ViewInjector.reset(target);

		target.mHour = null;
		target.mMin = null;
		target.mAPM = null;
		target.mSIMusic = null;
		target.mSITime = null;
		target.mWake = null;
		target.mClcokPreView = null;
	}
}
