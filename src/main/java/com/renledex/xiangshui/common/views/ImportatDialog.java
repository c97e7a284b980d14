/*
 * Inflates a caller-given layout and sizes the dialog window to 90% of the display's width and
 * height, centered on a transparent background. Before the view becomes the content, the Method
 * callback receives the dialog and the inflated view so the caller can bind it. setMethod must be
 * called before the dialog is first shown, because onCreate calls it unconditionally.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImportatDialog extends Dialog{

    public Context context;
	public int themeResId;
	public int Layout;
	public Method method;

	public interface Method {
		public void setView(ImportatDialog dialog, View view);
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * @param context
	 *            上下文Context
	 * @param themeResId
	 *            Dialog主题
	 * @param Layout
	 *            布局资源
	 */
	public ImportatDialog(Context context, int themeResId,int Layout) {
		super(context, themeResId);
		this.context = context;
		this.themeResId = themeResId;
		this.Layout = Layout;
	}

	// 修改dialog大小
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout root's own layout params are not applied.
		View view = inflater.inflate(Layout, null);
		Window window = this.getWindow();
		WindowManager.LayoutParams windowparams = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		Display display = windowManager.getDefaultDisplay();
		window.setGravity(Gravity.CENTER);
		Rect rect = new Rect();
		View decorView = window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
		// For example, a 1080x1920 display gives a 972x1728 window; the cast truncates any
		// fraction.
		windowparams.height = (int) (display.getHeight() * 0.9);
		windowparams.width = (int) (display.getWidth() * 0.9);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(windowparams);
		// The callback runs before setContentView, so it works on the view before it is attached
		// to the window.
		method.setView(this, view);
		setContentView(view);
	}

}
