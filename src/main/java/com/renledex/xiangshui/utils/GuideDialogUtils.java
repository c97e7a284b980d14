/*
 * Shows a transparent guide tip dialog with an image and a line of text, placed at an offset from
 * the screen center, and closes it on the first touch. Callers pick a layout or the built-in guide
 * layout. The Activity and Fragment overloads skip showing when the host is gone. Any touch
 * dismisses the dialog and notifies the optional Callback.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;

public class GuideDialogUtils extends Dialog {
	public static final String TAG = GuideDialogUtils.class.getSimpleName();
	private Context context;
	private TextView tvTips, tvTips2;
	private ImageView imageView;
	private Callback callback;
	public static final int UP_FLAG = 1;
	public static final int DOWN_FLAG = 2;

	public GuideDialogUtils(Context context, Callback callback) {
		super(context, R.style.myDialog);
		this.context = context;
		this.callback = callback;
	}

	public GuideDialogUtils(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
	}

	public void showDialog(int layout, int x, int y) {
		setContentView(layout);
		windowDeploy(x, y);
		this.show();
	}

	/**
	 * Shows nothing unless ActivityUtil reports the activity alive.
	 */
	public void showDialog(Activity activity, int x, int y, String tips, int drawbleLeft, int flag) {
		if (ActivityUtil.isActivityAlive(activity)) {
			showDialog(x, y, tips, drawbleLeft, flag);
		}
	}

	public void showDialog(Fragment fragment, int x, int y, String tips, int drawbleLeft, int flag) {
		if (fragment.isAdded()) {
			showDialog(x, y, tips, drawbleLeft, flag);
		}
	}

	/**
	 * UP_FLAG fills the upper text view and DOWN_FLAG the lower one, hiding the other; any other
	 * flag sets no text or image and leaves the layout's default visibility.
	 */
	public void showDialog(int x, int y, String tips, int drawbleLeft, int flag) {
		setContentView(R.layout.dialog_guide);
		tvTips = (TextView) findViewById(R.id.tv_aid_sleeping_tips);
		imageView = (ImageView) findViewById(R.id.image_aid_sleeping_tips);
		tvTips2 = (TextView) findViewById(R.id.tv_aid_sleeping_tips2);
		if (flag == UP_FLAG) {
			tvTips2.setVisibility(View.GONE);
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(tips);
			imageView.setImageResource(drawbleLeft);
		} else if (flag == DOWN_FLAG) {
			tvTips.setVisibility(View.GONE);
			tvTips2.setVisibility(View.VISIBLE);
			tvTips2.setText(tips);
			imageView.setImageResource(drawbleLeft);
		}
		windowDeploy(x, y);
		this.show();
	}

	/**
	 * With CENTER gravity the window manager treats x and y as offsets from the center, so (0,
	 * -200) places the dialog 200 pixels above center.
	 */
	public void windowDeploy(int x, int y) {
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口背景
		window.setGravity(Gravity.CENTER);
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x; // 新位置X坐标
		wl.y = y; // 新位置Y坐标
		window.setAttributes(wl);
	}

	public interface Callback {
		public void OnTouchCallback();
	}

	/**
	 * Down, up and move events each dismiss the dialog and run the callback, so a single tap
	 * reaches the callback on both its down and its up event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				dismiss();
				if (callback != null) {
					callback.OnTouchCallback();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				dismiss();
				if (callback != null) {
					callback.OnTouchCallback();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				dismiss();
				if (callback != null) {
					callback.OnTouchCallback();
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
