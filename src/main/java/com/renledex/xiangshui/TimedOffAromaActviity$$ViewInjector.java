/*
 * Binds TimedOffAromaActviity's views. After the base activity's bindings, it looks up four check
 * images and the header by id, stores them in the target's fields, and gives four row layouts
 * click listeners that forward to target.onClick. reset clears the base bindings and the five
 * fields.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class TimedOffAromaActviity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TimedOffAromaActviity target, Object source) {
    // Base-class fields are bound first, so the header fields it fills are ready alongside these.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with this description text if the layout has no view with the id.
    view = finder.findRequiredView(source, R.id.iv_timed_off_never, "field 'mIvTimedOffNever'");
    target.mIvTimedOffNever = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_timed_off_15, "field 'mIvTimedOff15'");
    target.mIvTimedOff15 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_timed_off_30, "field 'mIvTimedOff30'");
    target.mIvTimedOff30 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_timed_off_60, "field 'mIvTimedOff60'");
    target.mIvTimedOff60 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.common_header, "field 'mCommonHeader'");
    target.mCommonHeader = (CommonHeadView) view;
    // All four rows share target.onClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.rl_timed_off_never, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_timed_off_15, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_timed_off_30, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_timed_off_60, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(TimedOffAromaActviity target) {
    // Only the fields are cleared; the listeners set in inject stay on the row views.
    BaseActivity$$ViewInjector.reset(target);

    target.mIvTimedOffNever = null;
    target.mIvTimedOff15 = null;
    target.mIvTimedOff30 = null;
    target.mIvTimedOff60 = null;
    target.mCommonHeader = null;
  }
}
