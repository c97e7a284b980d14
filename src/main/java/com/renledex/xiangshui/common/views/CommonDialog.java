package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog on a given layout whose width is a share of the screen width. The caller binds the
 * layout's views through Method, which must be set before show().
 */
public class CommonDialog extends Dialog {

    /**
     * Kept for the inflater and for the screen width in onCreate.
     */
    private Context context;
    private int layoutResId;
    private float widthRatio;
    private Method method;

    public interface Method {
        void setView(CommonDialog dialog, View view);
    }

    /**
     * @param themeResId  dialog theme
     * @param layoutResId content layout
     * @param widthRatio  window width as a share of the screen width, e.g. 0.8f
     */
    public CommonDialog(Context context, int themeResId, int layoutResId, float widthRatio) {
        super(context, themeResId);
        this.context = context;
        this.layoutResId = layoutResId;
        this.widthRatio = widthRatio;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no parent, the root's layout size is dropped; the width is set on the window below
        // instead.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        // setMethod must come before show(); otherwise method is null here. The views are bound
        // before they are set as content.
        method.setView(this, view);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A 1080 px wide screen with a ratio of 0.8 gives a window 864 px wide.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(params);
    }
}
