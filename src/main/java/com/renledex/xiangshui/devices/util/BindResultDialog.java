/*
 * Full-width dialog shown after a device is bound; it closes only through its buttons. The
 * constructor stores the host activity and the device. It also copies the device type, and the
 * add-device source read from the activity's shared preferences, into static fields. onCreate
 * inflates the layout and sends both buttons to one click listener. Depending on the device type,
 * OK either dismisses the dialog or finishes the host activity, while "add more" always finishes
 * the activity.
 */
package com.renledex.xiangshui.devices.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;

public class BindResultDialog extends Dialog {

	public final static String DEVICE_TYPE_KEY = "device_type_key";
	public static int TYPE_INTRODUCTION_SHOW = 0;
	public static int TYPE_INTRODUCTION_UNSHOW = 1;
	/**
	 * Static, so each new dialog overwrites this value for every instance.
	 */
	private static short deviceType;
	public static final String ADD_DEVICE_FROM_KEY = "add_device_from_key";
	public static final String ADD_DEVICE_FROM_NOX2W_DETAIL = "add_device_from_nox2w_detail";
	public static final String ADD_DEVICE_FROM_REGISTER = "add_device_from_register";
	public static final String ADD_DEVICE_FROM_ADD_DEVICE_LIST = "add_device_from_add_device_list";
	private static String from;

	private String TAG = getClass().getSimpleName();
	private int markType = TYPE_INTRODUCTION_SHOW;

	private Button btnOk;
	private DialogInterface.OnDismissListener onDismissListener;
	private Button btnAddMoreDevice;

	private BindResultDialog(Context context, int theme) {
		super(context, theme);
	}

	private BaseActivity context;
	private Device device;
	private TextView tvTips;
	private TextView tvTitle;

	public BindResultDialog(BaseActivity context, Device device) {
		this(context, R.style.DateDialog);
		this.context = context;
		this.device = device;
		deviceType = device.deviceType;
		// Falls back to the add-device-list source when the preference key is missing.
		from = context.mSp.getString(ADD_DEVICE_FROM_KEY, ADD_DEVICE_FROM_ADD_DEVICE_LIST);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind_result);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTips = (TextView) findViewById(R.id.tv_msg);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(clickListener);
		btnAddMoreDevice = (Button) findViewById(R.id.btn_add_more);
		btnAddMoreDevice.setOnClickListener(clickListener);
		// With both flags off, neither the back key nor a tap outside closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Width is set to match_parent after setContentView, so the window spans the screen width
		// instead of wrapping its content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnOk) {
				// Checks run in order and the first match wins: type 24 or 11 finishes the
				// activity, Nox types and 18 only dismiss, and types that match no branch make OK
				// do nothing.
				if (device.deviceType == 24 || device.deviceType == 11) {
					context.finish();
				}
				else if (DeviceType.isNox(device.deviceType) || device.deviceType == 18) {
					dismiss();
				}else if (DeviceType.isReston(device.deviceType) || device.deviceType == 3){
					context.finish();
				}else if (DeviceType.isSleepDot(device.deviceType)){
					context.finish();
				}
			} else if (v == btnAddMoreDevice) {
				context.finish();
			}
		}

	};

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		// Also keeps the listener in a field, besides registering it with Dialog.
		this.onDismissListener = listener;
	}

	public void setType(int type) {
		this.markType = type;
	}

}
