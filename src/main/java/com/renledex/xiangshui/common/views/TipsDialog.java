/*
 * A modal tip with an optional title, a message and one OK button that closes it before calling an
 * optional listener. setInfo and setOKListener only store values. onCreate reads them when the
 * dialog is first built, so they must be set before it is first shown.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 提示对话框
 *
 */
public class TipsDialog extends Dialog {

    private TextView tvTitle, tvMsg;
    private int titleRes;
    private int msgRes;
    private String msg;
    private View.OnClickListener okListener;

    public TipsDialog(Context context){
        super(context, R.style.myDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);

        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = .4f;
        getWindow().setAttributes(lp);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvMsg = (TextView)findViewById(R.id.tv_msg);

        // A title id of 0 hides the title view.
        if (titleRes == 0){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(titleRes);
        }

        String message;
        // A non-zero message id wins over the string. So after setInfo(int, int) with a real id,
        // setInfo(int, String) does not change the text, because it leaves msgRes as it is.
        if (msgRes == 0){
            message = msg;
        }else{
            message = getContext().getString(msgRes);
        }
        tvMsg.setText(message);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener sees a closed dialog.
                dismiss();
                if (okListener != null){
                    okListener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置提示对话框信息
     * @param titleId   标题描述
     * @param msgId     提示信息
     */
    public void setInfo(int titleId,int msgId){
        this.titleRes = titleId;
        this.msgRes = msgId;
    }

    /**
     * 设置提示对话框信息
     * @param titleId   标题描述
     * @param msg     提示信息
     */
    public void setInfo(int titleId,String msg){
        this.titleRes = titleId;
        this.msg = msg;
    }

    /**
     * 点击确定按钮的监听
     * @param l
     */
    public void setOKListener(View.OnClickListener l){
        this.okListener = l;
    }
}
