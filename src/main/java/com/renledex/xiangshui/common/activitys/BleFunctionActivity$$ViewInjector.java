/*
 * Binds the five views of BleFunctionActivity's layout to its fields by resource id, and later
 * clears those same fields. Both inject and reset call BaseActivity$$ViewInjector first, so the
 * base class's fields are bound and cleared at the same points.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SlipButton;

public class BleFunctionActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final BleFunctionActivity target, Object source)
  {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    // Each lookup passes a field description so that ButterKnife's error can name the field if the
    // id is missing from source. Each view found is cast to the type its field declares.
    View view = finder.findRequiredView(source, R.id.sb_ble_open_close, "field 'mSbBleOpenOrClose'");
    target.mSbBleOpenOrClose = ((SlipButton)view);
    view = finder.findRequiredView(source, R.id.sb_ble_pin, "field 'mSbBlePin'");
    target.mSbBlePin = ((SlipButton)view);
    view = finder.findRequiredView(source, R.id.tv_audio_explain, "field 'mTvBleAudioExplain'");
    target.mTvBleAudioExplain = ((TextView)view);
    view = finder.findRequiredView(source, R.id.tv_pin_explain, "field 'mTvBlePinExplain'");
    target.mTvBlePinExplain = ((TextView)view);
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'ivPic'");
    target.ivPic = ((SelectableRoundedImageView)view);
  }

  public static void reset(BleFunctionActivity target)
  {
    BaseActivity$$ViewInjector.reset(target);
    // Nulling the fields drops the activity's references to its views once it is torn down.
    target.mSbBleOpenOrClose = null;
    target.mSbBlePin = null;
    target.mTvBleAudioExplain = null;
    target.mTvBlePinExplain = null;
    target.ivPic = null;
  }
}
