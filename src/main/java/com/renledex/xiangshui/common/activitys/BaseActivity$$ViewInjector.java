/*
 * Binds the two optional header views of a BaseActivity from a view source by resource id and
 * clears them again; a view missing from the layout leaves its field null instead of failing.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.CommonHeadView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.HeaderView;

public class BaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseActivity target, Object source) {
    View _mHeaderView = finder.findOptionalView(source, R.id.header);
    target.mHeaderView = (HeaderView) _mHeaderView;
    View _mCommonHeadView = finder.findOptionalView(source, R.id.common_header);
    target.mCommonHeadView = (CommonHeadView) _mCommonHeadView;
  }

  public static void reset(BaseActivity target) {
    target.mHeaderView = null;
    target.mCommonHeadView = null;
  }
}
