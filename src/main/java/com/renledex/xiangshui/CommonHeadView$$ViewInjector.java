/*
 * Binds the header's three child views into CommonHeadView's package-visible fields and sends
 * clicks on both icons to its onClick; reset clears those fields again. Each lookup is required,
 * so a layout without one of these ids fails during inject instead of leaving a null field.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CommonHeadView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommonHeadView target, Object source) {
    View view;
    // The quoted text names the field and method and is used only in the error raised when the id
    // is missing.
    view = finder.findRequiredView(source, R.id.iv_left_back_icon, "field 'mIvLeftBackIcon' and method 'onClick'");
    target.mIvLeftBackIcon = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_mid_title, "field 'mTvMidTitle'");
    target.mTvMidTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'mIvRightIcon' and method 'onClick'");
    target.mIvRightIcon = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(CommonHeadView target) {
    target.mIvLeftBackIcon = null;
    target.mTvMidTitle = null;
    target.mIvRightIcon = null;
  }
}
