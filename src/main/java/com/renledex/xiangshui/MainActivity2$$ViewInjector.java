/*
 * Lets the BaseActivity injector bind its own fields first, then binds MainActivity2's content
 * frame, header and the two device rows. reset follows the same order, clearing the base fields
 * before these four. Each lookup is required, so a missing id in the layout fails at injection
 * time.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class MainActivity2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity2 target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.main_fl_content, "field 'mMainFlContent'");
    target.mMainFlContent = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.common_header, "field 'mCommonHeadView'");
    // This cast works only when common_header in the activity layout is a CommonHeadView.
    target.mCommonHeadView = (CommonHeadView) view;
    view = finder.findRequiredView(source, R.id.rl_sa_4, "field 'mRelayoutSa'");
    target.mRelayoutSa = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_wake_up_light, "field 'mRelayoutWakeUpLight'");
    target.mRelayoutWakeUpLight = (RelativeLayout) view;
  }

  public static void reset(MainActivity2 target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mMainFlContent = null;
    target.mCommonHeadView = null;
    target.mRelayoutSa = null;
    target.mRelayoutWakeUpLight = null;
  }
}
