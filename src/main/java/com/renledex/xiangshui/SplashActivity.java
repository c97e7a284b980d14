/*
 * Shows the splash layout, runs ParseDescription.parseDesc(), and after a 2000 ms delay opens
 * MainActivity2 and closes itself through animTask. The nested CheckUpdateCallback holds the
 * activity weakly. For message type 0 it compares the available version with the one the user
 * chose to ignore, then either shows an upgrade dialog or posts the same delayed jump. The
 * dialog's upgrade, ignore and close actions lead to UpgradeActivity or MainActivity2, except when
 * the upgrade confirmation is cancelled. onDestroy removes the pending task so the jump does not
 * fire for a destroyed splash.
 */
package com.renledex.xiangshui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.ParseDescription;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    /**
     * Built while the activity is constructed, so it is bound to that thread's looper and animTask
     * runs there.
     */
    private Handler mHandler = new Handler();
    private CheckUpdateCallback checkUpdateCallback;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        ParseDescription.parseDesc();
        // The 2000 ms delay keeps the splash visible before animTask moves on.
        mHandler.postDelayed(animTask, 2000);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending task is removed before the fields are cleared, so a splash closed early does
        // not still start MainActivity2.
        mHandler.removeCallbacks(animTask);
        animTask = null;
        mHandler = null;
    }

    /**
     * Finishing right after starting the main screen keeps the splash out of the back stack.
     */
    private Runnable animTask = new Runnable() {
        @Override
        public void run() {
            startActivity(MainActivity2.class);
            finish();
        }
    };

    /**
     * @title<h3></h3>
     * @descHandler 启动页检查升级的回调
     */
    private class CheckUpdateCallback implements SleepCallBack {
        /**
         * The reference is weak so that whoever keeps this callback does not keep a finished
         * activity in memory.
         */
        WeakReference<BaseActivity> mActivityReference;

        CheckUpdateCallback(BaseActivity activity) {
            mActivityReference = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void sleepCallBack(int msgType, Object obj) {
            // If the activity has already been collected, no branch runs and nothing is posted.
            final BaseActivity activity = mActivityReference.get();
            LogUtil.d("       sleepCallBack          " + msgType);
            if (activity != null) {
                switch (msgType) {
                    case 0:
                        // When the activity is no longer alive, neither the dialog nor the delayed
                        // jump is started.
                        if (!ActivityUtil.isActivityAlive(activity)) {
                            break;
                        }

                        // The default is 0f when nothing has been ignored yet. For example, a
                        // stored 5.0 against a newVerCode of 5 skips the dialog, while a
                        // newVerCode of 6 shows it again.
                        float ignorVer = mSp.getFloat("old_ignor_app_version", 0f);
                        LogUtil.d("ignorVer===" + ignorVer);
                        LogUtil.d("GlobalInfo.appVerInfo.hasNewVersion()===" + GlobalInfo.appVerInfo.hasNewVersion());
                        LogUtil.d("GlobalInfo.appVerInfo.newVerCode===" + GlobalInfo.appVerInfo.newVerCode);

                        if (GlobalInfo.appVerInfo.hasNewVersion()
                                && GlobalInfo.appVerInfo.newVerCode != ignorVer) {

                            UpgradeDialog.OperationListener operationListener = new UpgradeDialog.OperationListener() {
                                @Override
                                public void onUpgrade() {
                                    // The upgrade only starts from onConfirm. onCancel only logs,
                                    // so that path causes no navigation.
                                    DialogUtil.showLiuLiangDialogIfNeed(activity,
                                            new DialogUtil.LiuliangOperation() {
                                                @Override
                                                public void onConfirm() {
                                                    LogUtil.logTemp(TAG + "开始下载升级APP");
                                                    Intent intent = new Intent(mContext,
                                                            UpgradeActivity.class);
                                                    startActivity4I(intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    LogUtil.logTemp(TAG + "APP 升级 onCancel");
                                                }
                                            });
                                }

                                @Override
                                public void onIgnor() {
                                    // Storing the offered version makes later launches skip the
                                    // dialog until a different newVerCode arrives.
                                    mSp.edit().putFloat("old_ignor_app_version", GlobalInfo.appVerInfo.newVerCode).commit();
                                    LogUtil.logTemp(TAG + "APP 升级 onIgnor");
                                    startActivity(MainActivity2.class);
                                    finish();
                                }

                                @Override
                                public void onClose() {
                                    LogUtil.logTemp(TAG + "APP 升级 onClose");
                                    startActivity(MainActivity2.class);
                                    finish();
                                }
                            };

                            UpgradeDialog upgradeDialog = new UpgradeDialog(
                                    mContext, (short) -1);
                            upgradeDialog.setOperationListener(operationListener);
                            upgradeDialog.show();
                            // The flag is set as soon as the dialog is shown, whichever button is
                            // pressed afterwards.
                            GlobalInfo.mClickedCloseUpdate = true;
                        } else {
                            //在这里跳转
                            mHandler.postDelayed(animTask, 2000);
                        }

                        break;
                    default:
                        // Any other message type falls back to the normal 2000 ms jump, just as
                        // when no newer version is found.
                        mHandler.postDelayed(animTask, 2000);
                        break;
                }
            }

        }

    }

}
