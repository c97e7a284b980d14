/*
 * Modal tip dialog with an optional title, a message and a single OK button. Callers set the
 * content with setInfo and setOKListener before the dialog is first shown, because onCreate reads
 * those fields once when it builds the view.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renledex.xiangshui.R;

public class ErrorMsgDialog extends Dialog {

    private int titleRes;
    private int msgRes;

    private String msg;

    private TextView tvTitle, tvMsg,tvHelp;

    private View.OnClickListener okListener;


    public ErrorMsgDialog(Context context) {
        super(context, R.style.myDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        // Outside taps do not dismiss it, and the area behind the dialog is dimmed to 0.4.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // A title resource of 0 hides the title view instead of setting any text.
        if (titleRes == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(titleRes);
        }
        String message;
        // A nonzero message resource takes precedence over the string; with both unset, the
        // message view gets null, which shows as empty text.
        if (msgRes == 0) {
            message = msg;
        } else {
            message = getContext().getString(msgRes);
        }
        tvMsg.setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes the OK button view to the optional listener.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });

    }

    public void setInfo(int titleRes, int msgRes) {
        this.titleRes = titleRes;
        this.msgRes = msgRes;
    }

    public void setInfo(int titleRes, String msg) {
        this.titleRes = titleRes;
        this.msg = msg;
    }

    public void setOKListener(View.OnClickListener l) {
        this.okListener = l;
    }

}
