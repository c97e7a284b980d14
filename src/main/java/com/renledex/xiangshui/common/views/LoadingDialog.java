package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * Spinner with an optional message below it, shown while a request is running.
 */
public class LoadingDialog extends Dialog {

    private TextView mTvMsg;
    /**
     * Kept so that a message set before the dialog is created is applied in onCreate.
     */
    private String mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_part_dialog_loading);
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        showMessage();
    }

    /**
     * An empty message hides the text and leaves the spinner alone.
     */
    public void setMessage(String msg) {
        mMessage = msg;
        showMessage();
    }

    private void showMessage() {
        // mTvMsg is null until onCreate; the stored message is applied then.
        if (mTvMsg != null) {
            mTvMsg.setText(mMessage);
            // A null or empty message hides the line.
            mTvMsg.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        }
    }
}
