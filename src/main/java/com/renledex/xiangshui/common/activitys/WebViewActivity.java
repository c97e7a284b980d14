/*
 * Hosts one WebView page whose address is assembled from intent extras. initData appends time
 * zone, session, platform, language, channel and optional category and params. setWebView then
 * adds the host prefix and device, and loadWebView either loads the result or, when contentStatus
 * equals MSG_STATE_H5, passes the raw extra URL to openPlat to open an installed shopping app. The
 * WebViewClient drives the loading dialog, a 20-second timeout runnable and the loadErr/loadOver
 * flags, and the Handler switches between the page and the failure panel. SSL errors go through a
 * dialog, Js2Android lets page script close the activity, and onPause/onDestroy report viewing
 * time measured from initData.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ImageUtil;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.ReWebViewClient;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * Also receives file-chooser requests through ReWebViewClient.OpenFileChooserCallBack and stores
 * the callback until onActivityResult or ReOnCancelListener answers it.
 */
public class WebViewActivity extends BaseActivity implements ReWebViewClient.OpenFileChooserCallBack {

    /**
     * Read with a default of true, so the HTML5 host prefix is added unless a caller passes false.
     */
    public static final String EXTRA_NEED_HOST = "extra_need_host";
    public static final String EXTRA_URL_OUTSIDE = "extra_outside_url";

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SHOW_HEAD = "extra_show";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_DESCRIBE_URL = "extra_describe_url";
    public static final String EXTRA_LINK_TYPE = "extra_link_type";
    public static final String EXTRA_TUTORIAL_ID = "extra_tutorial_id";
    /**
     * Read first as an int extra; initData falls back to the raw Bundle value when that yields -1.
     */
    public static final String EXTRA_CONTENTSTATUS = "extra_contentStatus";

    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    /**
     * Of these states, only MSG_STATE_H5 is compared in this class, in loadWebView.
     */
    public static final int MSG_STATE_NONE = 1;
    public static final int MSG_STATE_TXT = 2;
    public static final int MSG_STATE_HTTP = 3;
    public static final int MSG_STATE_H5 = 4;
    public static final int MSG_STATE_APP = 5;
    public static final int MSG_STATE_HEAD_H5 = 6;

    public static final int MSG_STATUS_DEFAILT = -1;
    /**
     * Both request codes are handled by the same branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * Delay in milliseconds before LOAD_ERROR is posted from onPageFinished and onReceivedError.
     */
    private static final int POST_DELAY_TIME = 200;
    private static final int MSG_WHAT_TO_FRIEND_REOPRT = 12345;
    private static final int MSG_WHAT_SHOW_LOADING = 12346;
    public static final String NET_CONNECTED = "NETWORKCONNECTED";
    private static final int NET_CONNECT = 1000;
    private static final int LOAD_ERROR = 1002;
    private static final int NO_NET_WORK = 999;
    /**
     * 20000 ms, so a page that has not reached onPageFinished within 20 seconds of onPageStarted
     * is shown as failed.
     */
    private static final int LOADING_TIME_OUT = 20000;
    private static final int MSG_DISMISS_DIALOG = 0x1003;

    private String mTitle;
    private String mUrl;
    private String category;
    private String articleId;
    private String extraParams;
    private String device;
    private String tutorialId;
    /**
     * Keeps the extra URL exactly as passed, before any parameters are appended, for use by
     * openPlat.
     */
    private String mThirdAppUrl;
    /**
     * Both start values are taken once in initData, so every statistics report measures from
     * activity creation, not from the last resume.
     */
    private String tempStartTime;

    private long tempCurrentMillis;

    private LoadingDialog mLoadingDialog;
    private LinearLayout webui_title_bar;
    private NetConnectReceiver netConnectReceiver;
    private ImageView iv_left_webview;
    private TextView tv_title_webview;
    private Js2Android js;
    private RelativeLayout mWebFialed;
    private WebView webView;
    /**
     * Limits the pre-M error handler to one automatic reload; the retry button sets it back to
     * false.
     */
    private boolean mHasRetryed = false;
    private boolean mShowHead = false;
    /**
     * loadErr and loadOver are reset on each onPageStarted and read by onPageFinished and the
     * timeout runnable.
     */
    private boolean loadErr = false;
    private boolean loadOver = false;
    /**
     * Set when the first SSL dialog is shown; together with sslProceedConfirmed it decides whether
     * later SSL errors show a dialog, proceed or cancel.
     */
    private boolean hasShowedSSlDialog;
    private boolean sslProceedConfirmed;
    private boolean discribeBoolean;
    private boolean mNeedHost;
    private int contentStatus;
    private int linkType;

    /**
     * Order matters: initData must run before initView, which reads mShowHead and mTitle, and
     * initView before setWebView, which uses webView. A LOAD_ERROR posted from initData with zero
     * delay is only handled after init returns, once the views exist.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        showLoading();
        initData();
        setContentView(R.layout.activity_webview);
        initView();
        setWebView();
        netConnectReceiver = new NetConnectReceiver();
    }

    /**
     * Reads all extras and builds the query part of mUrl. The host prefix and device parameter are
     * added later in setWebView.
     */
    private void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_URL);
        mThirdAppUrl = mUrl;

        // With no URL the failure panel is queued at once. mUrl still gets the parameters below,
        // so it is never empty afterwards.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "";
            hideLoading();
            LogUtil.eThrowable(TAG, "loadError=======111111111111111111");
            handler.sendEmptyMessageDelayed(LOAD_ERROR, 0);
        }
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        category = intent.getStringExtra(EXTRA_CATEGORY);
        extraParams = intent.getStringExtra(EXTRA_PARAMS);
        device = intent.getStringExtra(EXTRA_DEVICE);
        discribeBoolean = intent.getBooleanExtra(EXTRA_DESCRIBE_URL, false);
        linkType = intent.getIntExtra(EXTRA_LINK_TYPE, -1);
        tutorialId = intent.getStringExtra(EXTRA_TUTORIAL_ID);
        articleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        contentStatus = intent.getIntExtra(EXTRA_CONTENTSTATUS, -1);
        // When the int read gives -1 but the intent has extras, a missing key becomes 0 and a
        // present one is unboxed from the Bundle. With no extras at all the value stays -1.
        if (contentStatus == -1) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.get(EXTRA_CONTENTSTATUS) != null) {
                    contentStatus = (int) bundle.get(EXTRA_CONTENTSTATUS);
                } else {
                    contentStatus = 0;
                }
            }
        }
        LogUtil.e(TAG, "------initData--------mUrl:  " + mUrl);
        LogUtil.e(TAG, "------initData--------mTitle:  " + mTitle);
        LogUtil.e(TAG, "------initData--------category:  " + category);
        LogUtil.e(TAG, "------initData--------extraParams:  " + extraParams);
        LogUtil.e(TAG, "------initData--------device:  " + device);
        LogUtil.e(TAG, "------initData--------discribeBoolean:  " + discribeBoolean);
        LogUtil.e(TAG, "------linkType-----:" + linkType + "--------tutorialId-------:" + tutorialId);
        LogUtil.e(TAG, "-----articleId----:" + articleId);
        // Ensures a query separator exists. Each parameter below is added with a leading '&', so
        // an address without '?' ends up as 'page?&timezone=...'.
        if (!mUrl.contains("?")) {
            mUrl += "?";
        }
        // The time zone is sent in seconds: if getTimeZone returns 8, the value is 8*60*60 =
        // 28800. The session part is the text of SESSION_ID before its first ';'.
        mUrl += "&timezone=" + (int) (TimeUtill.getTimeZone() * 60f * 60f) + "&" + NetUtils.SESSION_ID.split(";")[0] + "&plat=android&lang=" + LanguageUtil.getLanguageFromAssign(this) +
                "&channelId=10700&channelName=sa1001-4";
        if (category != null) {
            mUrl += "&category=" + category;
        }
        // extraParams is appended verbatim with no separator added, so any '&' must come from the
        // caller.
        if (extraParams != null) {
            mUrl += extraParams;
        }
        mFrom = intent.getStringExtra("extra_from");
        mShowHead = intent.getBooleanExtra(EXTRA_SHOW_HEAD, false);
        mNeedHost = intent.getBooleanExtra(EXTRA_NEED_HOST, true);
        LogUtil.e(TAG, "------initData--------mFrom:  " + mFrom);
        LogUtil.e(TAG, "------initData--------mShowHead:  " + mShowHead);
        LogUtil.e(TAG, "------initData--------mNeedHost:  " + mNeedHost);

        // tempStartTime is the formatted visit time and tempCurrentMillis the base from which
        // durationTime is computed in both statistics methods.
        tempStartTime = StringUtil.DATE_FORMAT.format(new Date());
        tempCurrentMillis = System.currentTimeMillis();
    }

    /**
     * Applies the WebView settings and finishes the URL before loading it. checkNet runs first so
     * the failure panel is already visible when offline.
     */
    private void setWebView() {
        checkNet();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        js = new Js2Android();
        // Exposes Js2Android to page script under the name 'sleepace'. Only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(js, "sleepace");
        webView.setBackgroundColor(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // 开启并尝试支持GPU加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Creates the image directory before any page can trigger the file-chooser flow that
        // writes there.
        fixDirPath();
        // The host prefix goes in front of the path and query built in initData.
        if (mNeedHost) {
            mUrl = WebUrlConfig.HTML5_WEB + mUrl;
        }
        // A describe URL replaces everything built so far with the bare extra, dropping host and
        // parameters. The device parameter below is still appended to either form.
        if (discribeBoolean) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        if (device != null) {
            mUrl += "&device=" + device;
        }
        LogUtil.logE("WebView加载Url:" + mUrl);
        LogUtil.d("WebView加载Url:" + mUrl + "      contentStatus==" + contentStatus);
        loadWebView(mUrl);
    }

    /**
     * Shows the failure panel and title bar when offline. Otherwise it shows the WebView and hides
     * the title bar unless mShowHead is set.
     */
    private void checkNet() {
        if (!NetUtils.isNetworkConnected(mContext)) {
            webView.setVisibility(View.GONE);
            webui_title_bar.setVisibility(View.VISIBLE);
            mWebFialed.setVisibility(View.VISIBLE);
        } else {
            if (!mShowHead) {
                webui_title_bar.setVisibility(View.GONE);
            }
            mWebFialed.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The package is chosen from the full built URL, but openPlat receives mThirdAppUrl, the
     * address as it arrived in the extra.
     */
    private void loadWebView(String url) {
        String packageName = getPacageName(url);
        if (contentStatus == MSG_STATE_H5) {
            openPlat(packageName, mThirdAppUrl);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 得到包名
     *
     * @param url
     * @return
     */
    private String getPacageName(String url) {
        // Keywords are tested in order, so a URL matching more than one maps to the first match.
        // No match gives an empty string, which checkPackage treats as not installed.
        String packageName = "";
        if (url.contains(".jd")) {
            packageName = "com.jingdong.app.mall";
        } else if (url.contains("taobao")) {
            packageName = "com.taobao.taobao";
        } else if (url.contains("tmall")) {
            packageName = "com.tmall.wireless";
        }
        return packageName;
    }

    //打开第三方平台
    public void openPlat(String packageName, String Url) {
        // In every path the WebView ends up loading Url. When the app is installed and the intent
        // resolves, the app is also started first.
        Intent intent;
        // 判断是否安装APP，安装了则通过URL启动APP，没有安装则显示页面
        if (checkPackage(packageName)) {
            // 包名为京东，打开京东应用
            if (packageName.equals("com.jingdong.app.mall")) {
                // The original URL is embedded unescaped as the url field of the JSON params in
                // the app's deep-link.
                Uri uri = Uri.parse("openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"m\",\"sourceValue\":\"sourceValue_gtDQ\",\"sourceType\":\"sourceType_gtDQ\",\"url\":\"" + Url + "\"}");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 验证是否有打开该页面的应用
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (packageName.equals("com.taobao.taobao")) {// 包名为淘宝，打开淘宝应用
                // 'shop' is tested before 'search' and 'detail', so a URL containing both goes to
                // the shop branch.
                if (Url.contains("shop")) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    LogUtil.logTemp("打开淘宝店铺====链接=======Url=======" + Url);
                    String[] split = Url.split(":");
                    String[] ps = split[1].split("\\.");
                    String[] split1 = ps[0].split("p");
                    String newUrl = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + split1[1];
                    LogUtil.logTemp("打开淘宝店铺====链接=======newUrl=======" + newUrl);
                    Uri uri = Uri.parse(newUrl);
                    intent.setData(uri);
                } else if (Url.contains("search")) {
                    // Starts from the package's launch intent, then replaces action and data and
                    // sets an explicit activity class, so the URL opens on that screen rather than
                    // the home screen.
                    intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    Uri uri = Uri.parse(Url);
                    intent.setData(uri);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    intent.setClassName("com.taobao.taobao", "com.taobao.search.searchdoor.SearchDoorActivity");
                } else if (Url.contains("detail")) {
                    intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    Uri uri = Uri.parse(Url);
                    intent.setData(uri);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                } else if (Url.equals("https://m.taobao.com")) {//打开淘宝首页
                    intent = getPackageManager().getLaunchIntentForPackage(packageName);
                } else {
                    intent = new Intent();
                    String[] split = Url.split(":");
                    Url = "taobao:" + split[1];
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse(Url);
                    intent.setData(uri);
                }
                // 验证是否有打开该页面的应用
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (packageName.equals("com.tmall.wireless")) {  // 包名为天猫，打开天猫应用
                intent = getPackageManager().getLaunchIntentForPackage(packageName);
                Uri uri = Uri.parse(Url);
                intent.setData(uri);
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                // 验证是否有打开该页面的应用
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                LogUtil.logTemp("HZL====" + packageName + "******* Url        " + Url);
                webView.loadUrl(Url);
                return;
            }

            // Reached after any of the three app branches, so the page also loads behind the
            // launched app.
            LogUtil.logTemp("打开第三方时APP的URL====链接=======1111111=======" + Url);
            webView.loadUrl(Url);
        } else {
            // 没有安装APP
            LogUtil.logTemp("打开第三方时APP的URL====链接=======2222222=======" + Url);
            webView.loadUrl(Url);
        }

    }

    /**
     * 判断是否安装了该APP
     *
     * @param packagename
     * @return
     */
    public boolean checkPackage(String packagename) {
        // Returns false for null or empty names without querying PackageManager.
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            // This flag lets the lookup also match packages uninstalled with their data kept, so
            // those count as installed here.
            getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Finds the views, sets the error text and wires the back icon and retry button to onClick.
     * The title bar starts hidden unless mShowHead.
     */
    private void initView() {
        tv_title_webview = (TextView) findViewById(R.id.tv_title);
        iv_left_webview = (ImageView) findViewById(R.id.iv_left_webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webui_title_bar = (LinearLayout) findViewById(R.id.webui_title_bar);
        mWebFialed = (RelativeLayout) findViewById(R.id.web_no_net);
        TextView mErrorTips = (TextView) findViewById(R.id.syn_data_tv_error);
        mErrorTips.setText(getString(R.string.net_failed_try_layter));
        findViewById(R.id.syn_data_next).setVisibility(View.GONE);

        iv_left_webview.setOnClickListener(this);
        if (!mShowHead) {
            webui_title_bar.setVisibility(View.GONE);
        }
        findViewById(R.id.syn_data_next).setVisibility(View.GONE);
        // The retry button sits inside the mWebFialed panel and is handled in onClick.
        findViewById(R.id.syn_data_bt_retry).setOnClickListener(this);
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title_webview.setText(mTitle);
        }

    }

    /**
     * The back icon steps back in WebView history before finishing. Retry only acts when mUrl
     * contains 'http' and the network is up.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_webview:
                finishActivity();

                break;
            case R.id.syn_data_bt_retry:
                if (!TextUtils.isEmpty(mUrl) && mUrl.contains("http")) {
                    if (NetUtils.NetWorkConnect(this)) {
                        webui_title_bar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        mWebFialed.setVisibility(View.GONE);
                        // Re-arms the single automatic reload in the pre-M onReceivedError.
                        mHasRetryed = false;
                        if (webView != null) {
                            // clearHistory is called before reload, so the reloaded page becomes
                            // the only history entry.
                            webView.clearHistory();
                            webView.reload();
                        }
                    } else {
                        webui_title_bar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Paired with webView.onPause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Created as a field during construction, so it is bound to the main thread's Looper. View
     * changes posted from the bridge and from callbacks therefore run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage=============== msg.what = " + msg.what);
            switch (msg.what) {

                case WebViewActivity.LOAD_ERROR:// 加载错误停止加载
                    // LOAD_ERROR may arrive after a delay, so it is ignored once the activity is
                    // no longer alive.
                    if (ActivityUtil.isActivityAlive(WebViewActivity.this)) {
                        webui_title_bar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        mWebFialed.setVisibility(View.VISIBLE);
                        tv_title_webview.setText(mTitle);
                        tv_title_webview.setVisibility(View.VISIBLE);
                        tv_title_webview.setTextColor(getResources().getColor(R.color.COLOR_3));
                    }
                    break;
                case WebViewActivity.NET_CONNECT:// 网络连接上时
                    mWebFialed.setVisibility(View.GONE);
                    if (!mShowHead) {
                        webui_title_bar.setVisibility(View.GONE);
                        tv_title_webview.setText("");
                        tv_title_webview.setVisibility(View.GONE);
                        tv_title_webview.setTextColor(getResources().getColor(R.color.COLOR_3));
                    }
                    // The net result of reload, goBack and loadUrl is a fresh load of mUrl.
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    webView.goBack();
                    webView.loadUrl(mUrl);
                    break;
                case WebViewActivity.NO_NET_WORK: // 无网络连接
                    webui_title_bar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    break;
                case MSG_DISMISS_DIALOG:
                    hideLoading();
                    break;
                case MSG_WHAT_SHOW_LOADING://显示加载框
                    showLoading();
                    break;
            }
        }

        ;
    };
    /**
     * Timeout watchdog posted by onPageStarted. If it fires when no page has finished or an error
     * was flagged, the failure panel is shown. Otherwise it only closes the loading dialog.
     */
    private Runnable mHideLoadingDialogRunnable = new Runnable() {

        @Override
        public void run() {
            hideLoading();
            if (loadErr || !loadOver) {
                handler.sendEmptyMessageDelayed(LOAD_ERROR, 0);
            }
        }
    };

    /**
     * Tracks each page load through the loadErr/loadOver flags and shows the loading dialog from
     * start to finish.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
            loadErr = false;
            loadOver = false;
            // Removing the pending runnable first restarts the 20-second window for each new page
            // instead of stacking timers.
            handler.removeCallbacks(mHideLoadingDialogRunnable);
            handler.postDelayed(mHideLoadingDialogRunnable, LOADING_TIME_OUT);
            LogUtil.log("onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished does not cancel the timeout runnable, so it still runs later and only
            // hides the dialog when loadOver is true and loadErr false.
            hideLoading();
            loadOver = true;
            if (loadErr) {
                LogUtil.eThrowable(TAG, "loadError=======333333333333333");
                handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
            }
            LogUtil.log("onPageFinished:" + url + "loadErr:" + loadErr);
        }

        // Legacy error callback. On API 23 and above its body is skipped, leaving loadErr and
        // mHasRetryed unchanged.
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The first error reloads mUrl through loadWebView, which may route to openPlat
                // again. A second error sets loadErr and queues the failure panel.
                if (!mHasRetryed) {
                    mHasRetryed = true;
                    loadWebView(mUrl);
                } else {
                    handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
                    loadErr = true;
                }
                LogUtil.log("onReceivedError code:" + errorCode + ",url:" + failingUrl);
            }
        }

        // Overrides the newer overload with only the super call.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        // Asks the user whether to continue after a certificate error. Go-on calls proceed;
        // give-up or dismissing the dialog cancels the load and finishes the activity.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            if (ActivityUtil.isActivityAlive(WebViewActivity.this)) {
                // The user's go-on covers only the error shown; a later one is asked again.
                if (!hasShowedSSlDialog || sslProceedConfirmed) {
                    hasShowedSSlDialog = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            WebViewActivity.this);
                    builder.setMessage(R.string.ssl_error);
                    builder.setPositiveButton(R.string.go_on,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Setting this makes the next SSL error show the dialog again
                                    // instead of being cancelled silently.
                                    sslProceedConfirmed = true;
                                    handler.proceed();
                                }
                            });
                    builder.setNegativeButton(R.string.give_up,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    handler.cancel();
                                    finish();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    // Back-key dismissal is treated like give-up, so the SslErrorHandler always
                    // gets an answer once the dialog is shown.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                            finish();
                        }
                    });
                    dialog.show();
                } else if (sslProceedConfirmed) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.logTemp("shouldOverrideUrlLoading==============" + url);
            // Returning false lets the WebView load http/https URLs and URLs containing either
            // shop keyword. Any other scheme returns true, so it is neither loaded nor handed to
            // another app here.
            if (url.contains("taobao") || url.contains("tmall") || url.startsWith("http:") || url.startsWith("https:")) {//淘宝 、 天猫 、Url正常的链接返回false
                return false;
            }
            return true;
        }
    };

    /**
     * Overrides onShowCustomView with an empty body, so a page's full-screen request gets no view
     * and its callback is never invoked.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }
    };

    /**
     * Receives NET_CONNECTED broadcasts once initReceiver has registered it. It forwards a
     * NET_CONNECT message to the handler only when the 'connectedInfos' extra is true.
     */
    public class NetConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra("connectedInfos",
                    false);
            Message msg = new Message();
            if (isConnected) {
                msg.what = NET_CONNECT;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Course statistics are sent on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // Because the start time is fixed in initData, a second pause reports the total time since
        // creation. For example, 30 s then 90 s after creation reports 30 and then 90.
        statisticsCourse();
    }

    /**
     * ===发现页面===数据统计
     */
    private void statisticsDiscoveryArticle() {
        if (!TextUtils.isEmpty(articleId)) {
            // Duration is whole seconds by integer division, so 1999 ms counts as 1.
            long durationTime = System.currentTimeMillis() - tempCurrentMillis;
            LogUtil.e(TAG, "System.currentTimeMillis():" + System.currentTimeMillis() + "====tempCurrentMillis==:" + tempCurrentMillis + "===durationTime==:" + durationTime);
            StatisticsLog.statisticsArticleAction(
                    5,
                    StatisticsLog.getUserId(),//用户ID
                    -1,
                    1,
                    tempStartTime,//访问时间
                    articleId,
                    durationTime / 1000);
        }
    }

    /**
     * ====课程===数据统计
     */
    private void statisticsCourse() {
        if (!TextUtils.isEmpty(tutorialId)) {
            // tutorialId must be a decimal integer; any other text makes Integer.valueOf throw
            // NumberFormatException.
            int tutorialIdNum = Integer.valueOf(tutorialId);
            long durationTime = System.currentTimeMillis() - tempCurrentMillis;
            short deviceType = StatisticsLog.getSleepAidDevice();
            int deviceSupportType = StatisticsLog.getSupportDeviceType();
            StatisticsLog.statisticsCourseAction(2,
                    StatisticsLog.getUserId(),//用户ID
                    -1,
                    1,
                    tempStartTime,//访问时间
                    tutorialIdNum,
                    linkType,
                    durationTime / 1000, deviceType, deviceSupportType);
        }
    }

    //初始化广播
    private void initReceiver() {
        // Registers netConnectReceiver for the NET_CONNECTED action; the receiver must already
        // exist, which init ensures.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NET_CONNECTED);
        registerReceiver(netConnectReceiver, filter);
    }

    /**
     * mUploadMsg holds the page's pending chooser callback. mSourceIntent is passed with the
     * result data to ImageUtil.retrievePath.
     */
    private ValueCallback<Uri> mUploadMsg;
    private Intent mSourceIntent;

    /**
     * Stores the callback before showOptions, so a later result or cancel can answer it.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Empty body, so no picker is started from here.
     */
    public void showOptions() {

    }

    /**
     * Answers the pending chooser with null so the page is not left waiting, and clears the
     * reference so it is answered only once.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**
     * Creates ImageUtil's directory and any missing parents. The mkdirs result is not checked.
     */
    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK skips both the callback and super.onActivityResult.
        if (resultCode == RESULT_OK) {
            String sourcePath;
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                case REQUEST_CODE_IMAGE_CAPTURE:
                    try {
                        if (mUploadMsg != null) {
                            // The path may come from the picked data or from mSourceIntent. An
                            // empty path or missing file breaks out without answering the
                            // callback.
                            sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                            if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                                Log.w(TAG, "sourcePath empty or not exists.");
                                break;
                            }
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            // mUploadMsg is not cleared after delivery.
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            // With no pending callback the method returns before
                            // super.onActivityResult.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Article statistics are sent once, after super.onDestroy, using the duration since initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        statisticsDiscoveryArticle();
    }

    /**
     * Same back rule as onKeyDown: step back in WebView history when possible, otherwise finish.
     */
    private void finishActivity() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // The back key is always consumed here, so super.onKeyDown never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses an X.509 certificate from a raw resource. A parse failure is printed and yields null,
     * and the stream is closed in finally either way.
     */
    public static Certificate getCertificateForRawResource(int resourceId,
                                                           Context context) {
        Certificate ca = null;
        Resources resources = context.getResources();
        InputStream caInput = resources.openRawResource(resourceId);

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            try {
                caInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ca;
    }

    /**
     * Reads the DER bytes that SslCertificate.saveState stores under 'x509-certificate' and parses
     * them. Returns null when the key is absent or parsing fails.
     */
    public static Certificate convertSSLCertificateToCertificate(
            SslCertificate sslCertificate) {
        Certificate certificate = null;
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory
                        .getInstance("X.509");
                certificate = certFactory
                        .generateCertificate(new ByteArrayInputStream(bytes));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return certificate;
    }

    /**
     * Resolves the string resource and delegates to showLoading(String).
     */
    @Override
    public void showLoading(int resId) {
        String tips = getString(resId);
        showLoading(tips);
    }

    /**
     * Creates the dialog lazily as non-cancelable, then closes any showing instance before setting
     * the new message. Repeated calls from onPageStarted therefore reuse one dialog. The alive
     * check keeps it from showing on a finishing activity.
     */
    @Override
    public void showLoading(String tips) {
        if (ActivityUtil.isActivityAlive(this)) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setCanceledOnTouchOutside(false);
            } else {
                if (isLoadingDialogShowing()) {
                    mLoadingDialog.dismiss();
                }
            }

            hideLoading();
            mLoadingDialog.setMessage(tips);
            mLoadingDialog.show();
        }
    }

    /**
     * False before the dialog has ever been created.
     */
    @Override
    public boolean isLoadingDialogShowing() {
        return (mLoadingDialog != null && mLoadingDialog.isShowing());
    }

    /**
     * Safe to call repeatedly: it does nothing when the activity is not alive or the dialog is not
     * showing.
     */
    @Override
    public void hideLoading() {
        if (ActivityUtil.isActivityAlive(this) && isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Bridge object registered as 'sleepace'. Its methods run on a WebView background thread, not
     * the UI thread.
     */
    public class Js2Android {

        @JavascriptInterface
        public void playVideo() {
            LogUtil.e(TAG, "===关闭音乐===");
        }

        @JavascriptInterface
        public void back2sleepHelper() {
            // Posts finish to the main-thread handler because bridge calls arrive off the UI
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 0);
        }

        /**
         * rankInfo, FriendReport, attentionFriend and popUp are callable from script but have
         * empty bodies.
         */
        @JavascriptInterface
        public void rankInfo(String memberId, String startTime) {
        }

        @JavascriptInterface
        public void FriendReport(int digestId) {

        }

        @JavascriptInterface
        public void attentionFriend() {

        }

        @JavascriptInterface
        public void popUp(String title, String url) {

        }

        @JavascriptInterface
        public void shareArticle(String url, String title, String content) {// 分享文章点击事件
            LogUtil.e(TAG, "==分享文章点击事件===:" + articleId);
        }

    }

}
