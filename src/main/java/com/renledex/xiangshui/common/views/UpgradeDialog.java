/*
 * A full-screen prompt for a new app or device version, with upgrade, ignore and close controls.
 * The constructor picks the version record, builds the title and turns the update notes into
 * display text. onCreate binds the views and hides the ignore and close controls for update type
 * 2. Each control closes the dialog and then calls the matching OperationListener method if one is
 * set.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * 新版本升级提示
 */
public class UpgradeDialog extends Dialog{
	public String TAG = getClass().getSimpleName();
    private TextView tvTitle, tvUpdateInfo;
    private Button btnUpgrade, btnIgnor;
    private ImageView ivCancel;
    private VersionInfo versionInfo;
    private String title;
    private String updateInfo;
    private OperationListener operationListener;

    private UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpgradeDialog(Context context, short deviceType) {
        super(context, R.style.Dialog_FullScreen);

        // A deviceType of -1 selects the app's own version info from GlobalInfo; any other value
        // is looked up as a device type. Either record must be non-null because its fields are
        // read right away.
        if (deviceType == -1){//软件更新提示框
            versionInfo = GlobalInfo.appVerInfo;
            title = context.getString(R.string.upgrade_app_title,versionInfo.newVerName);
        }else{//硬件更新提示框
            versionInfo = GlobalInfo.getDeviceVersion(deviceType);
            title = context.getString(R.string.update_to,versionInfo.newVerName);
        }
        updateInfo = versionInfo.updateInfo;
        // Notes containing both brackets are parsed as a JSON array and joined one item per line,
        // each followed by a newline. So an array of a and b becomes a, newline, b, newline. If
        // parsing fails, the raw text is kept.
        if (!TextUtils.isEmpty(updateInfo) &&
                updateInfo.indexOf("[") != -1 &&
                updateInfo.indexOf("]") != -1){
            try{
                String tmp = "";
                JSONArray jaMsg = new JSONArray(updateInfo);
                for (int i=0,size=jaMsg.length();i<size;i++){
                    tmp += jaMsg.optString(i)+ "\n";
                }
                updateInfo = tmp;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        // Back and outside taps cannot close it, so only the controls end the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvUpdateInfo = (TextView)findViewById(R.id.tv_updateinfo);
        btnUpgrade = (Button)findViewById(R.id.btn_upgrede);
        btnIgnor = (Button)findViewById(R.id.btn_ignore);
        ivCancel = (ImageView)findViewById(R.id.iv_cancel);

        tvTitle.setText(title);
        tvUpdateInfo.setText(updateInfo);
        // Lets long notes scroll inside the text view.
        tvUpdateInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnUpgrade.setOnClickListener(clickListener);
        btnIgnor.setOnClickListener(clickListener);
        ivCancel.setOnClickListener(clickListener);
        //强制升级时不显示忽略按钮
        if (versionInfo.updateType == 2){
            btnIgnor.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeDialog.this.dismiss();
            // Without a listener, a tap only closes the dialog.
            if (operationListener == null){
                return;
            }
            if (v == btnUpgrade){
                operationListener.onUpgrade();
            }else if (v == btnIgnor){
                operationListener.onIgnor();
            }else if (v == ivCancel){
                operationListener.onClose();
            }
        }
    };

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public interface OperationListener{
        void onUpgrade();
        void onIgnor();
        void onClose();
    }
}
