/*
 * Static helpers that build, style and show the app's Android dialogs and its one styled Toast.
 * The error-message and tips dialogs are kept in a static cache keyed on the context hash code
 * plus the shown text, so a repeated request re-shows the same dialog; a dismiss listener removes
 * the entry again. The two-button dialogs built on CommonDialog pass each click to a
 * UnifiedButtonListender (usually an AlertDialogListener) and then dismiss. Device types 24 and 29
 * decide whether Bluetooth must be enabled before an operation and which connect-failure help page
 * is opened. A network-type check decides whether a mobile-data warning is shown before an
 * operation runs.
 */
package com.renledex.xiangshui.utils;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;

import java.util.HashMap;

/**
 * 对话框工具类
 */
public class DialogUtil {


    /**
     * Used only as the log tag in showTips.
     */
    protected static String TAG = DialogUtil.class.getSimpleName();
    /**
     * 弹窗显示时间(毫秒)
     */
    public static final int DIALOG_SHOW_TIME = 1500;

    /**
     * 所有对话框缓存
     */
    private static final HashMap<String, Dialog> dialogCache = new HashMap<String, Dialog>();

    /**
     * Null until the first showTips call, and never reset after that.
     */
    private static Toast toast;


    /**
     * 显示Toast提示
     *
     * @param context
     * @param stringId 字符资源Id
     */
    public static void showTips(Context context, int stringId) {
        // Turns the resource id into text, so all three overloads end in the same rendering code.
        String message = context.getString(stringId);
        showTips(context, message);
    }

    /**
     * 显示Toast提示
     *
     * @param context
     * @param message
     */
    public static void showTips(Context context, String message) {
        // Passes DIALOG_SHOW_TIME as the value given to Toast.setDuration.
        showTips(context, message, DIALOG_SHOW_TIME);
    }

    /**
     * 显示Toast提示
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void showTips(Context context, String message, int duration) {
        // Every tip message is logged at error level before it is shown.
        LogUtil.e(TAG, "-----showTips-----" + "message:  " + message);
        // One Toast object is reused across calls, built on the application context so it keeps
        // no screen alive; each call replaces its view with a new TextView.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        // A new TextView is built on each call and given the bg_toast background, white text and
        // 35/10 pixel padding, because setView on the shared Toast replaces any earlier view.
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_toast));
        textView.setPadding(35, 10, 35, 10);
        textView.setTextColor(Color.WHITE);
        toast.setView(textView);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 显示错误提示对话框
     *
     * @param context
     * @param title       标题
     * @param msg         消息
     * @param helpListener 帮助按钮点击回调
     */
    public static void showErrorMsgDialog(final Context context, final String title, final String msg, final View.OnClickListener helpListener) {
        // The key combines the context hash code, the title and the message. For example, hash
        // 12345 with title "Error" and message "Timeout" gives "12345_Error_Timeout". A null title
        // becomes the text "null" through string concatenation. The same triple on the same
        // context reuses the cached dialog and does not build a second one.
        final String key = context.hashCode() + "_" + title + "_" + msg;
        Dialog dialog = dialogCache.get(key);
        if (dialog == null) {
            // createErrorMsgDialog only builds the dialog. It is stored before show so that a
            // quick second call finds it.
            dialog = createErrorMsgDialog(context, title, msg, helpListener, key);
            dialogCache.put(key, dialog);
        }
        dialog.show();
    }


    /**
     * 创建错误提示对话框
     *
     * @param context
     * @param title
     * @param msg
     * @param helpListener
     * @param key
     * @return
     */
    public static Dialog createErrorMsgDialog(final Context context, final String title, final String msg, final View.OnClickListener helpListener, final String key) {
        // The dialog uses the myDialog style and the dialog_error_msg layout. Title and message
        // come from the arguments, and the button texts keep the layout defaults.
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_error_msg);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_msg);
        TextView tvHelp = dialog.findViewById(R.id.tv_help);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        // One listener serves both clickable views and tells them apart by object identity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnOk) {
                    dialog.dismiss();
                } else if (v == tvHelp) {
                    if (helpListener != null) {
                        helpListener.onClick(v);
                    }
                    dialog.dismiss();
                }
                // The entry is removed on every click. The dismiss listener removes it again,
                // which is harmless because HashMap.remove on an absent key does nothing.
                dialogCache.remove(key);
            }
        };
        tvTitle.setText(title);
        tvMsg.setText(msg);
        btnOk.setOnClickListener(clickListener);
        tvHelp.setOnClickListener(clickListener);
        Window win = dialog.getWindow();
        // The window is set to the full width of the screen.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        // The back key and outside touches are both disabled, so only the two views can close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The key is rebuilt here with the same formula used in showErrorMsgDialog. If the
                // two formulas differ, the entry would stay cached and later calls would re-show
                // this old dialog.
                String key = context.hashCode() + "_" + title + "_" + msg;
                dialogCache.remove(key);
            }
        });
        return dialog;
    }

    /**
     * 带msg和提示信息的对话框
     *
     * @param context
     * @param msg
     * @param tips
     * @param leftBt
     * @param RightBt
     * @param listener
     */
    public static void showSaveAndNetDialog(final Context context, final String msg, final String tips, final String leftBt, final String RightBt, final AlertDialogListener listener) {
        // A fresh CommonDialog is made on every call. The dialog_save_and_net layout has views for
        // the message, the tips text and two buttons.
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dailog_save_and_net, 0.8f);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The dialog is centred and uses the unified_dialog_style window animations.
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        // The Method callback receives the dialog and its view. All texts and click handlers are
        // bound inside it.
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView mTvMsg = view.findViewById(R.id.tv_msg);
                TextView mTvTips = view.findViewById(R.id.tv_tips);
                // Logs the tips text at debug level.
                LogUtil.d("tips===" + tips);
                Button leftButton = view.findViewById(R.id.bt_left);
                Button rightButton = view.findViewById(R.id.bt_right);
                mTvMsg.setText(msg);
                mTvTips.setText(tips);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);
                // The listener runs first and then the dialog is dismissed. A listener that also
                // dismisses, as showLiuliangDialog does, only repeats a call that has no further
                // effect on an already dismissed dialog.
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                // With an AlertDialogListener, the default rightButton forwards to onConfirm, so
                // the right button acts as confirm unless it is overridden.
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * 只有msg的对话框
     *
     * @param context
     * @param msg
     * @param leftBt
     * @param RightBt
     * @param listener
     */
    public static void showSaveAndNetDialog(final Context context, final String msg, final String leftBt, final String RightBt, final AlertDialogListener listener) {
        // Works like the overload that also takes tips. Here the layout has no tips view, and the
        // two buttons are looked up as TextView rather than Button.
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_save_and_not, 0.8f);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView mTvMsg = view.findViewById(R.id.tv_msg);
                TextView leftButton = view.findViewById(R.id.bt_left);
                TextView rightButton = view.findViewById(R.id.bt_right);
                mTvMsg.setText(msg);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }

    }


    /**
     * 显示错误提示对话框
     *
     * @param context  上下文
     * @param msg      消息
     * @param btStr    按钮提示字符串
     * @param content
     */
    public static void showWarningType(final Context context, final String title, final String msg, final String btStr, boolean content) {
        // Passes a null listener; the six-argument overload checks for null before calling it.
        showWarningType(context, title, msg, btStr, content, null);
    }

    /**
     * 显示错误提示对话框
     *
     * @param context  上下文
     * @param msg      消息
     * @param btStr    按钮提示字符串
     * @param content
     * @param listner  点击返回监听
     */
    public static void showWarningType(final Context context, final String title, final String msg, final String btStr, boolean content, final SuccessListner listner) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);

        // Uses the dialog_warn_type layout, which has a title, a message and one button.
        dialog.setContentView(R.layout.dialog_warn_type);
        TextView warn_tips = dialog.findViewById(R.id.warn_tips);
        TextView warn_infos = dialog.findViewById(R.id.warn_infos);
        Button warn_bt = dialog.findViewById(R.id.warn_bt);
        // The message is set even when content is false. In that case it is only hidden with GONE.
        warn_infos.setText(msg);
        if (content) {
            warn_infos.setVisibility(View.VISIBLE);
        } else {
            warn_infos.setVisibility(View.GONE);
        }
        // A null or empty title is made INVISIBLE rather than GONE, so its space in the layout is
        // kept.
        if (TextUtils.isEmpty(title)) {
            warn_tips.setVisibility(View.INVISIBLE);
        } else {
            warn_tips.setText(title);
        }
        warn_bt.setText(btStr);
        View.OnClickListener mListner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed here; the button then only dismisses.
                if (listner != null) {
                    listner.optSuccess();
                }
                dialog.dismiss();
            }
        };
        warn_bt.setOnClickListener(mListner);

        // The window is sized to 80% of the default display's width, truncated to int. For
        // example, 1080 px gives 864, and 1081 px gives 864.8, which becomes 864.
        Window win = dialog.getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = win.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        win.setAttributes(p); // 设置生效

        // Not cancelable, so only warn_bt closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 显示提示对话框
     * @param context 上下文
     * @param title   标题
     * @param btStr   按钮提示字符串
     * @param content
     * @param listner 点击返回监听
     */
    public static void showWarningType(final Context context, final String title, final String btStr, boolean content, final SuccessListner listner) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        // Uses the dialog_config_mode layout, which has a title and one button but no message
        // view.
        dialog.setContentView(R.layout.dialog_config_mode);
        TextView warn_tips = dialog.findViewById(R.id.warn_tips);
        Button warn_bt = dialog.findViewById(R.id.warn_bt);
        if (TextUtils.isEmpty(title)) {
            warn_tips.setVisibility(View.INVISIBLE);
        } else {
            warn_tips.setText(title);
        }
        warn_bt.setText(btStr);
        View.OnClickListener mListner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must pass one.
                listner.optSuccess();
                dialog.dismiss();
            }
        };
        warn_bt.setOnClickListener(mListner);
        // Sized with the same 80% of display width as the six-argument overload.
        Window win = dialog.getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = win.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        win.setAttributes(p); // 设置生效

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示错误提示对话框
     *
     * @param context  上下文
     * @param msg      消息
     * @param btStr    按钮提示字符串
     */
    public static void showWarningTips(final Context context, final String msg, final String btStr) {
        // Passes a null listener, so the right button only dismisses.
        showWarningTips(context, msg, btStr, null);
    }

    public static void showWarningTips(final Context context, final String msg, final String btStr, final View.OnClickListener listener) {
        // Passes a null left text and a null left listener. createTipsDialog therefore hides the
        // left button and shows btStr on the right one.
        showWarningTips(context, msg, null, btStr, null, listener);
    }

    /**
     * 创建提示对话框
     *
     * @param context  上下文
     * @param msg      消息
     * @param leftBtnStr    左按钮提示字符串
     * @param rightBtnStr    右按钮提示字符串
     */
    private static Dialog createTipsDialog(final Context context, final String msg, String leftBtnStr, String rightBtnStr, View.OnClickListener leftBtnListener, View.OnClickListener rightBtnListener) {
        // Builds the dialog and shows it before returning, so the returned dialog is already
        // visible.
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_tips);
        TextView warn_tips = dialog.findViewById(R.id.warn_tips);
        Button btn_right = dialog.findViewById(R.id.warn_bt);
        Button btn_left = dialog.findViewById(R.id.warn_bt_left);
        warn_tips.setText(msg);
        // The left button is hidden (GONE) whenever there is no left listener, whatever its text
        // is.
        btn_left.setVisibility(leftBtnListener == null ? View.GONE : View.VISIBLE);
        btn_left.setText(leftBtnStr);
        btn_right.setText(rightBtnStr);
        View.OnClickListener mListner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismiss comes before the callback here, the reverse of the help click in
                // createErrorMsgDialog.
                dialog.dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        };
        btn_right.setOnClickListener(mListner);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is WRAP_CONTENT, so the dialog is only as wide as its content, unlike the error
        // dialog.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // The back key and outside touches are disabled, so only the buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 创建香薰空提示对话框
     * @param context       上下文
     * @param msg           消息
     * @param leftBtnStr    左按钮提示字符串
     * @param rightBtnStr   右按钮提示字符串
     * @param deviceType    设备类型
     */
    private static Dialog createAromaRemindTipsDialog(final Context context, final String msg, String leftBtnStr, String rightBtnStr, View.OnClickListener leftBtnListener, View.OnClickListener rightBtnListener, final short deviceType) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        // Same structure as createTipsDialog, but it uses the aroma layout and records a timestamp
        // on the right button.
        dialog.setContentView(R.layout.dialog_aroma_remind_null_tips);
        TextView warn_tips = dialog.findViewById(R.id.aroma_warn_tips);
        Button btn_right = dialog.findViewById(R.id.aroma_remind_warn_bt_right);
        Button btn_left = dialog.findViewById(R.id.aroma_remind_warn_bt_left);
        warn_tips.setText(msg);
        btn_left.setVisibility(leftBtnListener == null ? View.GONE : View.VISIBLE);
        btn_left.setText(leftBtnStr);
        btn_right.setText(rightBtnStr);
        View.OnClickListener mListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current time in milliseconds through SPUtils.saveWithUserId. The key
                // is the device type appended to "aroma_remind_local_time", for example
                // "aroma_remind_local_time24" for type 24. Only the right button records this.
                SPUtils.saveWithUserId("aroma_remind_local_time" + deviceType, System.currentTimeMillis());
                dialog.dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        };
        btn_right.setOnClickListener(mListner);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button records no timestamp and only dismisses and runs its callback.
                dialog.dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before returning, so callers get a visible dialog.
        dialog.show();
        return dialog;
    }

    /**
     * 创建香薰空提示对话框
     * @param context       上下文
     * @param msg           消息
     * @param rightBtnStr   按钮提示字符串
     * @param deviceType    设备类型
     */
    public static Dialog createAromaRemindTipsDialog(final Context context, final String msg, String rightBtnStr, final short deviceType) {
        // With null left text and null left listener the left button is hidden. The right button
        // then records the time and dismisses without any further callback. The dialog is not
        // cached, so each call shows a new one.
        return createAromaRemindTipsDialog(context, msg, null, rightBtnStr, null, null, deviceType);
    }


    /**
     * 判断操作前condition
     *
     * @param context
     * @param deviceType
     */
    public static boolean jugetBeforeDeviceOpt(BaseActivity context, short deviceType,
                                               DialogUtilSuccessListener successListner, AlertDialogListener noNetListner) {
        //判断蓝牙是否开启
        if (deviceType == 24 || deviceType == 29) {
            // This check applies only to device types 24 and 29. If Bluetooth is off, the system
            // enable request is started and true is returned, so the caller can stop and wait for
            // the result.
            if (!BluetoothUtil.isBluetoothEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result comes back to the activity's onActivityResult with request code
                // BleHelper.REQCODE_OPEN_BT.
                context.startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);//打开蓝牙中
                return true;
            } else {
                // The success callback runs immediately only when Bluetooth is already on.
                if (successListner != null) {
                    successListner.optSuccess();
                }
            }
        }
        // False is returned both after the success callback and for every other device type. For
        // other types no callback runs at all.
        return false;
    }


    /**
     * 显示提示对话框
     *
     * @param context 上下文
     * @param msg       消息
     * @param leftBtnStr    按钮提示字符串
     * @param rightBtnStr    按钮提示字符串
     * @param leftBtnListener     左按钮点击回调
     * @param rightBtnListener     按钮点击回调
     */
    public static void showWarningTips(final Context context, final String msg, String leftBtnStr, String rightBtnStr, View.OnClickListener leftBtnListener, View.OnClickListener rightBtnListener) {
        // The key uses only the context hash code and the message, for example "12345_Low
        // battery". A second call with the same pair reuses the first dialog with its original
        // button texts and listeners, ignoring the new ones.
        final String key = context.hashCode() + "_" + msg;
        Dialog dialog = dialogCache.get(key);
        if (dialog == null) {
            // createTipsDialog already shows the dialog. The show call at the end then re-shows
            // the same instance.
            dialog = createTipsDialog(context, msg, leftBtnStr, rightBtnStr, leftBtnListener, rightBtnListener);
            dialogCache.put(key, dialog);
            // The dismiss listener is attached only to a newly created dialog, and it removes
            // exactly this key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogCache.remove(key);
                }
            });
        }
        dialog.show();
    }

    /**
     * 显示连接失败异常提示对话框
     * @param deviceType
     */
    public static void showConnectFailDialg(final short deviceType, final Context context) {
        // Both stay null for types other than 24 and 29. The error dialog then shows empty texts
        // and is cached under "hash_null_null".
        String title = null;
        String content = null;
        if (deviceType == 24) {
            // Formats the failure strings with the name that SleepUtil gives for the device type.
            // The 24 and 29 branches use the same string resources.
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            content = context.getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == 29) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            content = context.getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(deviceType));
        }
        // The help action opens WebViewActivity on the connect-failure page. The extras pass the
        // URL and set three flags to false.
        showErrorMsgDialog(context, title, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getConnectFialUrl(deviceType);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_describe_url", false);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_show", false);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 获取设备连接页url
     *
     * @param deviceType
     * @return
     */
    public static String getConnectFialUrl(short deviceType) {
        // Type 29 maps to one help key, and types 23 and 24 map to another. Any other type returns
        // an empty string. Type 23 is reached only by calling this method directly, since
        // showConnectFailDialg handles only 24 and 29.
        String url = "";
        if (deviceType == 29) {
            url = SleepUtil.getDescribUrl("wakeup_ew1b_connect_fail");
        } else if (deviceType == 23 || deviceType == 24) {
            url = SleepUtil.getDescribUrl("sa1001_4_connect_fail");
        }
        return url;
    }

    public static void showLiuLiangDialogIfNeed(Context context, LiuliangOperation operation) {
        // The confirmation dialog appears only on a mobile-data network. Every other network type
        // runs onConfirm at once, and a null operation then does nothing.
        if (NetUtils.getNetworkType(context) == NetUtils.NetworkType.NETTYPE_MOBILE) {// 运营商数据网络
            showLiuliangDialog(context, operation);
        } else if (operation != null) {
            operation.onConfirm();
        }
    }

    private static void showLiuliangDialog(Context context, final LiuliangOperation operation) {
        // Uses the message-only overload. The left button is "go on" and continues the operation;
        // the right button is "give up" and cancels it.
        showSaveAndNetDialog(context, context.getString(R.string.download_no_wifi),
                context.getString(R.string.go_on), context.getString(R.string.give_up),
                new AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        // The superclass leftButton does nothing; the dismiss is then repeated by
                        // the overload's own click handler.
                        super.leftButton(dialog);
                        dialog.dismiss();
                        if (operation != null) {
                            operation.onConfirm();
                        }
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        // super.rightButton calls this listener's onConfirm, which is empty, so
                        // only onCancel has an effect.
                        super.rightButton(dialog);
                        dialog.dismiss();
                        if (operation != null) {
                            operation.onCancel();
                        }
                    }
                });
    }

    /**
     * 底部弹出AlertDialog（当前为空实现）
     *
     * @param context
     * @param msg
     * @param alertBtnText
     * @param onConfirmListener
     */
    public static void showBottomOutAlertDialog(Context context, String msg, String alertBtnText, View.OnClickListener onConfirmListener) {
    }

    public static void showBottomOutAlertDialog(Context context, int msgResId, int alertBtnTextResId, View.OnClickListener onConfirmListener) {
        // Resolves both string ids before delegating to the String overload.
        showBottomOutAlertDialog(context, context.getString(msgResId), context.getString(alertBtnTextResId), onConfirmListener);
    }

    /**
     * 首次使用弹框
     *
     * @param context
     * @param title       标题
     * @param msg         消息
     * @param helpStr     帮助提示字符串
     * @param btStr       按钮提示字符串
     * @param helpListener 帮助按钮点击回调
     */
    public static void showNewAppUser(final Context context, final String title, final String msg, final String helpStr, final String btStr, final View.OnClickListener helpListener) {
        // Uses the error-dialog layout, but the roles are swapped: btn_ok runs helpListener and
        // then dismisses, while tv_help only dismisses. The dialog is never cached.
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_error_msg);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_msg);
        TextView tvHelp = dialog.findViewById(R.id.tv_help);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnOk) {
                    if (helpListener != null) {
                        helpListener.onClick(v);
                    }
                    dialog.dismiss();
                } else if (v == tvHelp) {
                    dialog.dismiss();
                }
            }
        };
        tvTitle.setText(title);
        tvMsg.setText(msg);
        // Unlike createErrorMsgDialog, both the help text and the button text come from the
        // arguments.
        tvHelp.setText(helpStr);
        btnOk.setText(btStr);
        btnOk.setOnClickListener(clickListener);
        tvHelp.setOnClickListener(clickListener);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The key formula is the same as in showErrorMsgDialog. Dismissing this dialog therefore
        // also drops a cached error dialog that has the same context, title and message.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String key = context.hashCode() + "_" + title + "_" + msg;
                dialogCache.remove(key);
            }
        });
        dialog.show();
    }

    /**
     * 带标题的配置dialog
     *
     * @param context
     * @param dialogBean  bean
     * @param listender   监听
     * @param showLeftButtion 是否显示左边按钮
     */
    public static void showUnifiedDialog(Context context, final DialogBean dialogBean, final UnifiedButtonListender listender, final boolean showLeftButtion) {
        // A new CommonDialog is made on each call and is not cached. It is not cancelable, and it
        // uses the same centring and animation as showSaveAndNetDialog.
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_unified_tips, 0.8f);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView title = view.findViewById(R.id.unified_btn_tv_title);

                TextView infos = view.findViewById(R.id.unified_btn_tv_container);

                Button leftButton = view.findViewById(R.id.unified_btn_left);
                Button rightButton = view.findViewById(R.id.unified_btn_right);
                // When showLeftButtion is false the left button is removed with GONE, leaving only
                // the right one.
                if (!showLeftButtion) {
                    leftButton.setVisibility(View.GONE);
                }
                if (dialogBean.getTitle() != null) {
                    title.setText(dialogBean.getTitle());
                }
                // A null title puts the content into the title view and hides the content view.
                // For example, title null with content "Saved" shows "Saved" as the title. A
                // non-null title shows title and content separately.
                if (dialogBean.getTitle() == null) {
                    infos.setVisibility(View.GONE);
                    title.setText(dialogBean.getContent());
                } else {
                    infos.setText(dialogBean.getContent());
                }
                // A null button name falls back to the ok string on the left and the give_up
                // string on the right.
                if (dialogBean.getBtnLeftName() == null) {
                    leftButton.setText(R.string.ok);
                } else {
                    leftButton.setText(dialogBean.getBtnLeftName());
                }
                if (dialogBean.getBtnRightName() == null) {
                    rightButton.setText(R.string.give_up);
                } else {
                    rightButton.setText(dialogBean.getBtnRightName());
                }
                // The listener runs before the dismiss, and a null listener leaves only the
                // dismiss.
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listender != null) {
                            listender.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listender != null) {
                            listender.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Each constant labels one phone, device or Wi-Fi configuration failure case. The enum carries
     * no fields or behaviour.
     */
    public enum DeviceConnectType {
        /**
         * 手机无蓝牙
         */
        DEVICE_NO_BLE,

        /**
         * 设备配wifi 连接设备wifi失败
         */
        DEVICE_NOX2_WIFI_CONNECT_FAIL,


        /**
         * 设备配wifi wifi无网
         */
        DEVICE_NOX2_WIFI_NO_WIFI,

        /**
         * 设备配wifi 网络异常
         */
        DEVICE_NOX2_WIFI_NET_EXC,

        /**
         * 连接设备失败
         */
        DEVICE_RESTON_CONNECT_FAIL,

        /**
         * 连接设备失败
         */
        DEVICE_SLEEP_DOT_CONNECT_FAIL,

        /**
         * 连接设备失败
         */
        DEVICE_NOX2_CONNECT_FAIL,

        /**
         * 连接设备，搜索设备超时
         */
        DEVICE_NOX1_CONNECT_OUT_TIME,
        /**
         * 连接设备，没找到设备
         */
        DEVICE_NOX1_CONNECT_FAIL,


        /**
         * 连接设备失败
         */
        DEVICE_NOX_SAW_CONNECT_FAIL,

    }


    /**
     * Gives optSuccess a do-nothing body, so subclasses override only what they need.
     * jugetBeforeDeviceOpt calls it when Bluetooth is already on.
     */
    public static abstract class DialogUtilSuccessListener implements SuccessListner {

        @Override
        public void optSuccess() {
        }
    }

    /**
     * The left button does nothing by default, and the right button forwards to onConfirm. A
     * subclass that implements only onConfirm therefore reacts to the right button alone.
     */
    public static abstract class AlertDialogListener implements UnifiedButtonListender {

        @Override
        public void leftButton(CommonDialog dialog) {

        }

        @Override
        public void rightButton(CommonDialog dialog) {
            onConfirm();
        }

        /**
         * Reached through the default rightButton; it is not called if a subclass overrides
         * rightButton without calling super.
         */
        public abstract void onConfirm();
    }

    /**
     * onConfirm runs when the operation should go ahead: on a non-mobile network, or from the left
     * button of the mobile-data dialog. onCancel runs only from that dialog's right button.
     */
    public interface LiuliangOperation {
        void onConfirm();

        void onCancel();
    }
}
