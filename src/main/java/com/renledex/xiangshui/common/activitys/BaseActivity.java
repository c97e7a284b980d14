/*
 * Base for the app's activities. onCreate fills in the application, its shared preferences and the
 * caller tag, then calls the subclass's init, then gives any header that has no left listener one
 * that calls finish, and registers the activity with the application. Launch helpers go through
 * startActivity4I or startActivity4Result, which stamp EXTRA_FROM so the started activity knows
 * its caller. One lazily built loading dialog is shared by the showLoading variants and
 * hideLoading. finish and onDestroy both close that dialog and call popActivity.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.InjectView;
import butterknife.Optional;

import com.renledex.xiangshui.CommonHeadView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.LogUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener  {
    /**
     * Resolved at runtime to the concrete subclass's simple name, so it also serves as the default
     * caller tag sent to launched activities.
     */
    public String TAG = getClass().getSimpleName();

    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_DEVICE_TYPE = "extra_device_type";

    /**
     * Caller tag read from the launching intent; null when the launcher set no EXTRA_FROM.
     */
    public String mFrom;
    public SleepaceApplication mApp;
    public SharedPreferences mSp;
    public BaseActivity mContext;

    /**
     * With Optional, a layout without this id leaves the field null instead of making injection
     * throw.
     */
    @InjectView(R.id.header)
    @Optional
    public HeaderView mHeaderView;

    @InjectView(R.id.common_header)
    @Optional
    public CommonHeadView mCommonHeadView;

    private LoadingDialog mLoadingDialog;
    /**
     * Marker values that getAPM returns together.
     */
    public static final int AM = 10000;
    public static final int PM = 10001;

    /**
     * Sub class should initialize the data this method
     */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (SleepaceApplication) getApplication();
        mSp = mApp.mSp;

        mContext=this;
        mFrom = getIntent().getStringExtra(EXTRA_FROM);
        // init runs before the header checks, so the header fields are non-null at that point only
        // if init has set them, for example by injecting views.
        init(savedInstanceState);

        // A left listener the subclass installed in init is kept; only a header without one gets
        // the default that closes the activity.
        if (mHeaderView != null && mHeaderView.getLeftListener() == null) {//对headerView左键监听
            mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {

                @Override
                public void onLeftClick(View v) {
                    finish();
                }
            });
        }
        if (mCommonHeadView != null && mCommonHeadView.getLeftListener() == null) {
            // 对headerView左键监听
            mCommonHeadView.setLeftListener(new CommonHeadView.onClickLeftListener() {

                @Override
                public void onLeftClick(View v) {
                    finish();
                }
            });
        }
        // Registered on every create; removed in finish() or, for an activity that ends without
        // finish(), in onDestroy().
        mApp.pushActivity(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);//媒体按钮
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still on screen does not outlive its activity's window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mApp.popActivity(this);
    }

    /**
     * start to webviewActivity also init extra_show data
     *
     * @param url
     * @param title
     * @param from
     */
    protected void startWebviewActivity(String url, String from, String title, boolean needHost) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // url must be non-null. Any url without .sleepace.net gets extra_outside_url=1; a
        // .sleepace.net url carries no such extra.
        if(!url.contains(".sleepace.net")){//加载非服务器返回url时，需要设置为不用host
            intent.putExtra("extra_outside_url", 1);
        }
        // With a null or empty title, neither extra_title nor extra_show is set.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
            intent.putExtra("extra_show", true);
        }
        intent.putExtra("extra_need_host", needHost);
        intent.putExtra("extra_url", url);
        intent.putExtra(EXTRA_FROM, from);
        // startActivity4I keeps a non-empty from, replaces a null or empty one with TAG, and adds
        // the task flags.
        startActivity4I(intent);
    }



    /**
     * 跳转某个activity
     *
     * @param targetClass
     */
    protected void startActivity(Class<?> targetClass) {
        Intent mIntent = new Intent(this, targetClass);
        startActivity4I(mIntent);
    }

    /**
     * 跳转某个activity，可以设置flag
     *
     * @param targetClass

     * @param flag
     */
    protected void startActivity(Class<?> targetClass, int flag) {
        Intent mIntent = new Intent(this, targetClass);
        // setFlags replaces all flags on the new intent, and the flags from startActivity4I are
        // then ORed on top.
        mIntent.setFlags(flag);
        startActivity4I(mIntent);
    }

    /**
     * 网络不可用
     */
    protected void onNetworkDisconnect() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    public void startActivity4I(Intent intent) {
        // Example: an intent without a caller tag, started from a subclass whose simple name is X,
        // leaves with EXTRA_FROM set to "X"; a tag set by the caller stays.
        String from = intent.getStringExtra(EXTRA_FROM);
        if (TextUtils.isEmpty(from)) {
            from = TAG;
        }
        intent.putExtra(EXTRA_FROM, from);
        // Added to any flag set before this call, such as the one from startActivity(Class, int).
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // rather than a second copy being stacked.
        startActivity(intent);
    }

    /**
     * 通过Intent启动可等待返回的Activity
     *
     * @param intent
     * @param requestCode
     */
    public void startActivity4Result(Intent intent, int requestCode) {
        // Unlike startActivity4I, this always overwrites the caller tag with TAG and adds no
        // flags.
        intent.putExtra(EXTRA_FROM, TAG);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityWithBundle4Result(Class<? extends BaseActivity> cls, Bundle bundle, int requestCode) {
        Intent in = new Intent(this, cls);
        // A null bundle is allowed and adds no extras.
        if(bundle!=null){
            in.putExtras(bundle);
        }
        startActivity4Result(in, requestCode);
    }

    public void startActivityWithBundle(Class<? extends BaseActivity> cls, Bundle bundle) {
        Intent in = new Intent(this, cls);
        if(bundle!=null){
            in.putExtras(bundle);
        }
        startActivity4I(in);
    }


    @Override
    public void finish() {
        // Done before super.finish(), while the activity is still treated as running by the alive
        // check in hideLoading.
        hideLoading();
        mApp.popActivity(this);
        super.finish();
    }

    public void showLoading() {
        String msg="";
        showLoading(msg);
    }

    public void showLoading(int resource) {
        String msg=getString(resource);
        showLoading(msg);
    }

    public void showLoading(String msg) {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        if (mLoadingDialog != null) {
            // A second call while visible only logs and keeps the old message; the dialog is
            // reused and never stacked.
            if (isLoadingDialogShowing()) {
                LogUtil.eThrowable(TAG, "Attention ! You have not called   hideLoading(),please go and ");
            } else {
                mLoadingDialog.setMessage(msg);
                mLoadingDialog.show();
            }
        }else {
            // The first call builds the dialog. It can be closed neither by back nor by an outside
            // touch, so only hideLoading, finish or onDestroy closes it.
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(msg);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShowing() {
        return mLoadingDialog!=null&&mLoadingDialog.isShowing();
    }
    /**
     * 返回上午和下午的标识 {AM, PM}
     */
      public static int[]  getAPM(){
    	  // A new array on each call, {10000, 10001}, so a caller may change it without affecting
    	  // others.
    	  return new int[]{AM,PM};
      }

    public void hideLoading() {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        // With no dialog, or one already hidden, this does nothing, so repeated calls are
        // harmless.
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
