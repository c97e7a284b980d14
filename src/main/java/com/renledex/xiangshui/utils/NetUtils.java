package com.renledex.xiangshui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests to the server and the phone's network state.
 */
public class NetUtils {

    private static final String TAG = NetUtils.class.getSimpleName();

    /**
     * System property that, when set (for example "http://127.0.0.1:8123"), replaces
     * WebUrlConfig.SERVER_HOST as the base put before a relative path.
     */
    public static final String PROPERTY_SERVER_HOST = "xiangshui.server.host";

    /**
     * The connect timeout is 15 s and the read timeout is 20 s.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Session cookie ("name=value; attributes") last set by the server, sent back with every
     * request; empty until the server sets one.
     */
    public static String SESSION_ID = "";

    /**
     * Session id for the device socket login; empty while no account is logged in.
     */
    public static String SID = "";

    public enum NetworkType {
        NETTYPE_NONE, NETTYPE_WIFI, NETTYPE_MOBILE, NETTYPE_OTHER
    }

    /**
     * Base URL put before relative paths.
     */
    private static String getServerHost() {
        // The property is read on every call, so changing it takes effect for the next request.
        String host = System.getProperty(PROPERTY_SERVER_HOST);
        return TextUtils.isEmpty(host) ? WebUrlConfig.SERVER_HOST : host;
    }

    /**
     * An unconnected connection for url, which is used as is when isFullUrl is true and is
     * otherwise a path under the server host. The caller sets the method and connects.
     */
    public static HttpURLConnection getConnection(String url, boolean isFullUrl) throws IOException {
        // Plain concatenation, so exactly one of the host and url must supply the slash between
        // them.
        String fullUrl = isFullUrl ? url : getServerHost() + url;
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (!TextUtils.isEmpty(SESSION_ID)) {
            conn.setRequestProperty("Cookie", SESSION_ID);
        }
        return conn;
    }

    public static String post(String url, HashMap<String, Object> args) {
        return post(url, args, false);
    }

    /**
     * Sends args as a form-urlencoded POST and returns the response body, or null when the request
     * fails or the server does not answer 200.
     */
    public static String post(String url, Map<String, Object> args, boolean isFullUrl) {
        HttpURLConnection conn = null;
        try {
            conn = getConnection(url, isFullUrl);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is taken from the encoded bytes, not the characters, because a UTF-8
            // character can take several bytes.
            byte[] body = encodeParams(args).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            // The body must be fully written and closed before readResponse asks for the status
            // code.
            os.close();
            return readResponse(conn);
        } catch (IOException e) {
            LogUtil.e(TAG, "post " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on failure as well, so no connection stays open after a failed post.
                conn.disconnect();
            }
        }
    }

    /**
     * Sends args as the query string of a GET to a path under the server host and returns the
     * response body, or null on failure. Without a network nothing is sent; a failed request is
     * tried again up to retry more times.
     */
    public static String executGet(Context context, int retry, String url, Map<String, Object> args) {
        // Without a network the method returns null at once and makes no tries.
        if (!isNetworkConnected(context)) {
            return null;
        }
        String query = encodeParams(args);
        // The query is joined with & when url already has a ?, so "a?x=1" with y=2 gives
        // "a?x=1&y=2".
        String path = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        // Up to retry + 1 tries. A non-200 answer is also tried again, because readResponse
        // returns null for it.
        for (int i = 0; i <= retry; i++) {
            HttpURLConnection conn = null;
            try {
                conn = getConnection(path, false);
                String res = readResponse(conn);
                if (res != null) {
                    return res;
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "get " + url + " failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Downloads url into dir/fileName, reporting progress 0..100 while the length is known.
     */
    public static void downloadFile(String url, String fileName, String dir, IProgressListener listener) throws IOException {
        HttpURLConnection conn = getConnection(url, true);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            File folder = new File(dir);
            folder.mkdirs();
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(new File(folder, fileName));
            try {
                byte[] buffer = new byte[8 * 1024];
                long total = 0;
                int lastProgress = -1;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    total += len;
                    // getContentLength is -1 when the length is unknown, and then no progress is
                    // reported. Only changed values are passed on, so there are at most 101 calls.
                    if (length > 0 && listener != null) {
                        // total is a long, so total * 100 cannot overflow for files above about 21
                        // MB, the point where an int would.
                        int progress = (int) (total * 100 / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgressChanged(progress);
                        }
                    }
                }
            } finally {
                // After a failure the partly written file stays in the folder.
                os.close();
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkConnected.
     */
    public static boolean NetWorkConnect(Context context) {
        return isNetworkConnected(context);
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETTYPE_NONE;
        }
        // Ethernet, VPN and other types all give NETTYPE_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETTYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETTYPE_MOBILE;
            default:
                return NetworkType.NETTYPE_OTHER;
        }
    }

    /**
     * Reads the body of a 200 response as UTF-8, or returns null for any other status. A session
     * cookie in the response replaces SESSION_ID.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // With several Set-Cookie headers, getHeaderField returns only the last one.
        String cookie = conn.getHeaderField("Set-Cookie");
        if (cookie != null) {
            // Taken before the status check, so a cookie in an error response also replaces
            // SESSION_ID.
            SESSION_ID = cookie;
        }
        if (code != HttpURLConnection.HTTP_OK) {
            LogUtil.e(TAG, "HTTP " + code + " for " + conn.getURL());
            return null;
        }
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4 * 1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /**
     * "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8; empty for no arguments.
     */
    private static String encodeParams(Map<String, Object> args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            try {
                // Pairs come out in the map's iteration order, which HashMap does not fix.
                for (Map.Entry<String, Object> entry : args.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // A null value gives "key=" with an empty value.
                    if (entry.getValue() != null) {
                        sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this branch is not reached in practice.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
