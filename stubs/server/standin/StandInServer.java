package standin;

import com.renledex.xiangshui.utils.NetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's web server, which is not here: a small HTTP server on 127.0.0.1 and a
 * free port that answers what the app asks. It holds its own data (the published app versions with
 * their package files, and the pages with their description keys) and computes each answer from
 * the request and that data:
 * <ul>
 * <li>POST /pro/other/description: the description list, one entry per page it serves;</li>
 * <li>POST /pro/version/update/v2: the newest published version, when it is newer than the
 * appVer sent, else no data; an appVer that is not a number is refused with a non-zero status;</li>
 * <li>GET /apk/&lt;name&gt;: the bytes of that package, with an exact Content-Length; 404 if none
 * (a test may hold the rest of a package back after some bytes, to see a download in progress);</li>
 * <li>GET of a page path: its HTML.</li>
 * </ul>
 * The app reaches it through the server setting: the system property {@link NetUtils#PROPERTY_SERVER_HOST}.
 */
public class StandInServer implements AutoCloseable {

    private static final class Version {
        final int code;
        final String name;
        final String notes;
        final int upgradeType;
        final String file;

        Version(int code, String name, String notes, int upgradeType, String file) {
            this.code = code;
            this.name = name;
            this.notes = notes;
            this.upgradeType = upgradeType;
            this.file = file;
        }
    }

    private final HttpServer server;
    private final List<Version> versions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** description key -> page path */
    private final Map<String, String> descriptions = new LinkedHashMap<>();
    /** page path -> HTML */
    private final Map<String, String> pages = new HashMap<>();
    private volatile int failStatus;
    private volatile int holdAt = -1;
    private volatile boolean nextWithoutLength;
    private final Semaphore resume = new Semaphore(0);

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        addPage("terms", "/other/terms.html", "Licence agreement",
                "These are the terms of use of the app and its devices.");
        addPage("sa1001_4_connect_fail", "/help/sa1001_4_connect_fail.html", "Aroma lamp does not connect",
                "Turn the lamp on, keep the phone near it and turn Bluetooth off and on again.");
        addPage("wakeup_ew1b_connect_fail", "/help/ew1b_connect_fail.html", "Wake-up light does not connect",
                "Plug the light in, keep the phone near it and turn Bluetooth off and on again.");
    }

    /** Starts a server on 127.0.0.1 and a free port, and points the app's server setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        System.setProperty(NetUtils.PROPERTY_SERVER_HOST, s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a version whose package is a file of {@code size} bytes under /apk/. */
    public synchronized void publishVersion(int code, String name, String notes, int upgradeType, int size) {
        String file = "app-" + name + ".apk";
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + code);
        }
        files.put(file, bytes);
        versions.add(new Version(code, name, notes, upgradeType, file));
    }

    /** Withdraws every published version and its package. */
    public synchronized void withdrawVersions() {
        versions.clear();
        files.clear();
    }

    /** Makes package downloads stop after this many bytes until {@link #resumeDownloads()}. */
    public void holdDownloadsAt(int bytes) {
        holdAt = bytes;
    }

    /** Sends the next package download chunked, without a Content-Length. */
    public void sendNextDownloadWithoutLength() {
        nextWithoutLength = true;
    }

    public void resumeDownloads() {
        holdAt = -1;
        resume.release();
    }

    /** Removes a published version's package file, so that its download fails. */
    public synchronized void removeFile(String name) {
        files.remove(name);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Makes every API call answer with this non-zero status (0 answers normally again). */
    public void failWithStatus(int status) {
        failStatus = status;
    }


    private synchronized void addPage(String key, String path, String title, String text) {
        descriptions.put(key, path);
        pages.put(path, "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(NetUtils.PROPERTY_SERVER_HOST);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        if (ex.getRequestURI().getRawQuery() != null) {
            form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        }
        try {
            if (path.startsWith("/pro/")) {
                JSONObject answer = failStatus != 0 ? status(failStatus) : api(path, form);
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                byte[] bytes = file(path.substring("/apk/".length()));
                int hold = holdAt;
                if (bytes != null && nextWithoutLength) {
                    nextWithoutLength = false;
                    ex.sendResponseHeaders(200, 0);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
                    return;
                }
                if (bytes != null && hold >= 0 && hold < bytes.length) {
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes, 0, hold);
                        os.flush();
                        resume.tryAcquire(60, TimeUnit.SECONDS);
                        os.write(bytes, hold, bytes.length - hold);
                    }
                    return;
                }
                send(ex, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
            } else {
                String page;
                synchronized (this) {
                    page = pages.get(path);
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject api(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/pro/other/description": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> d : descriptions.entrySet()) {
                    list.put(new JSONObject().put("type", d.getKey()).put("content", baseUrl() + d.getValue()));
                }
                return status(0).put("data", new JSONObject().put("descriptions", list));
            }
            case "/pro/version/update/v2": {
                int appVer;
                try {
                    appVer = Integer.parseInt(form.get("appVer"));
                } catch (NumberFormatException e) {
                    return status(1).put("msg", "appVer is not a number");
                }
                Version newest = null;
                for (Version v : versions) {
                    if (newest == null || v.code > newest.code) {
                        newest = v;
                    }
                }
                if (newest == null || newest.code <= appVer) {
                    return status(0).put("data", JSONObject.NULL);
                }
                JSONObject app = new JSONObject()
                        .put("appVerCode", newest.code)
                        .put("appVerName", newest.name)
                        .put("descr", newest.notes)
                        .put("url", baseUrl() + "/apk/" + newest.file)
                        .put("fileLen", files.containsKey(newest.file) ? files.get(newest.file).length : 0);
                return status(0).put("data", new JSONObject().put("upgradeType", newest.upgradeType).put("newestApp", app));
            }
            default:
                return status(404).put("msg", "no such API: " + path);
        }
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
