/*
 * Binds HeaderView's four child views. inject looks each one up by id in source and assigns it to
 * the target's package-private field. reset sets the same fields back to null.
 */
package com.renledex.xiangshui.common.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class HeaderView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.views.HeaderView target, Object source) {
        View view;
        // findRequiredView throws when the id is absent and names the quoted field in its message;
        // each cast fails if the layout uses a different view type.
        view = finder.findRequiredView(source, R.id.header_tv_left, "field 'tv_left'");
        target.tv_left = (TextView) view;
        view = finder.findRequiredView(source, R.id.header_tv_title, "field 'tv_title'");
        target.tv_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.header_im_right, "field 'im_right'");
        target.im_right = (ImageView) view;
        view = finder.findRequiredView(source, R.id.header_tv_right, "field 'tv_right'");
        target.tv_right = (TextView) view;
    }

    public static void reset(com.renledex.xiangshui.common.views.HeaderView target) {
        target.tv_left = null;
        target.tv_title = null;
        target.im_right = null;
        target.tv_right = null;
    }
}
