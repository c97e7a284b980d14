/*
 * Base fragment that, on creation, caches the host BaseActivity, the SleepaceApplication and its
 * shared preferences, then calls the init hook that subclasses override. mIsVisible is true only
 * while the fragment is resumed, and it gates showing the loading indicator. The helpers build
 * Intents for WebViewActivity or other activities and mostly route them through startActivity4I,
 * which stamps TAG under EXTRA_FROM. Loading calls are forwarded to the host activity.
 */
package com.renledex.xiangshui.common.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the simple name of the runtime subclass, not of BaseFragment, so each screen
     * identifies itself when it starts another.
     */
    protected String TAG = this.getClass().getSimpleName();

    public static final String EXTRA_FROM = "extra_from";

    public String mFrom;

    protected boolean mIsVisible;

    public SleepaceApplication mApp;

    public SharedPreferences mSp;

    public BaseActivity mActivity;

    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BaseActivity and its application a SleepaceApplication, or these
        // casts throw ClassCastException. The fields are set before init runs so that subclasses
        // can use them there.
        mApp = (SleepaceApplication) getActivity().getApplication();
        mSp = mApp.mSp;
        mActivity = (BaseActivity) getActivity();
        init(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set true here and false in onPause; showLoading(String) does nothing while it is false.
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsVisible = false;
    }

    /**
     * Hook called at the end of onCreate, after mApp, mSp and mActivity are set; empty by default.
     */
    protected void init(Bundle savedInstanceState) {

    }

    protected void exit() {
        mApp.popActivity();
    }

    protected void startWebviewActivity(String url) {
        // Uses the class name as sender, no title, and the host flag set to false.
        startWebviewActivity(url, this.getClass().getSimpleName(), "", false);
    }

    protected void startWebviewActivity(String url, boolean isDesc) {
        startWebviewActivity(url, this.getClass().getSimpleName(), "", isDesc);
    }

    protected void startWebviewActivity(String url, Bundle bundle, String articleId) {
        // The bundle's extras are added first, so the fixed keys written afterwards win on a name
        // clash; the describe and host flags are always false here.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_from", TAG);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", false);
        intent.putExtra("extra_article_id", articleId);
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, Bundle bundle) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_from", TAG);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", false);
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, boolean isDesc, boolean isneebHost) {
        startWebviewActivity(url, this.getClass().getSimpleName(), "", isDesc, isneebHost);
    }

    protected void startWebviewActivity(String url, String title, boolean isDesc) {
        startWebviewActivity(url, this.getClass().getSimpleName(), title, isDesc);
    }

    protected void startWebviewActivity(String url, String from, String title, boolean isDesc) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", isDesc);
        // A null or empty title leaves extra_title out of the Intent entirely.
        if (title != null && !title.equals("")) {
            intent.putExtra("extra_title", title);
        }
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, String from, String title, boolean isDesc, boolean needHost) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_need_host", needHost);
        intent.putExtra("extra_describe_url", isDesc);
        if (title != null && !title.equals("")) {
            intent.putExtra("extra_title", title);
        }
        startActivity4I(intent);
    }

    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        startActivity4I(intent);
    }

    /**
     * Every start helper except the startActivity4Result pair passes through here and gets TAG
     * added under EXTRA_FROM.
     */
    protected void startActivity4I(Intent intent) {
        intent.putExtra(EXTRA_FROM, TAG);
        startActivity(intent);
    }

    protected void startActivity4Result(Class<?> cls, int requestCode) {
        Intent intent = new Intent(mActivity, cls);
        startActivity4Result(intent, requestCode);
    }

    protected void startActivity4Result(Intent intent, int requestCode) {
        // Result starts bypass startActivity4I, so these Intents carry no EXTRA_FROM value.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 页面动画效果            在startActivity4I或者startActivity4Result之后调用才有用。
     *
     * @param animType
     * @see android.app.Activity#overridePendingTransition
     */
    protected void animActivity(int animType) {
        // Type 1 uses push_right_out as the enter animation and push_left_in as the exit; any
        // other value swaps the two.
        if (animType == 1) {
            mActivity.overridePendingTransition(R.anim.push_right_out, R.anim.push_left_in);
        } else {
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    public void startActivityWithBundle(Class<? extends BaseActivity> clazz, Bundle bundle) {
        Intent in = new Intent(mActivity, clazz);
        // A null bundle is allowed and simply adds no extras.
        if (null != bundle) {
            in.putExtras(bundle);
        }
        startActivity4I(in);
    }

    @Override
    public void onClick(View v) {
    }

    public void refreshUI() {
        // do nothing
    }

    //----------------------------------UI方法-----------------------------------------------------------
    public void showLoading() {
        // Empty tips still pass through the resume check in showLoading(String).
        String tips = "";
        showLoading(tips);
    }

    public void showLoading(int tips) {
        // getString needs an attached fragment, so the resource is resolved only after isAdded
        // passes.
        if (isAdded()) {
            String msg = getString(tips);
            showLoading(msg);
        }
    }

    public void showLoading(String tips) {
        // Skipped when detached or paused, so a fragment in the background never shows the host's
        // loading UI.
        if (isAdded() && mIsVisible) {
            mActivity.showLoading(tips);
        }
    }

    public void hideLoading() {
        // Hiding is not gated on mIsVisible, so a loader shown before onPause can still be
        // dismissed.
        if (isAdded()) {
            mActivity.hideLoading();
        }
    }
}
