package com.allania.lvs.connect.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ConnectConfig;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.IpBean;
import com.allania.lvs.connect.bean.XYBean;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide holder: the application instance, Gson, server settings, tokens, device info and small
 * predicates.
 *
 * <p>Server settings. Every vendor host the app contacts is read from the static fields below at
 * the moment it is used; {@link #initSettings()} fills them at start:
 * <ul>
 * <li>{@code apiDomain} – base URL of the vendor HTTP API (setting {@code apiDomain},
 * default {@code R.string.app_server});</li>
 * <li>{@code wsDomain} – base URL of the cloud WebSocket relay (setting {@code wsDomain},
 * default {@code R.string.ws_domain}; "wss://" is put in front when it has no scheme);</li>
 * <li>{@code logDomain} – base URL of the log/upload service (setting {@code logDomain},
 * default {@code R.string.log_server});</li>
 * <li>{@code domainSuffix} – host-name suffix of the phone's own TLS server on the LAN (setting
 * {@code domainSuffix}, default "." + the certificate domain the code names).</li>
 * <li>{@code browserHome} - start and home page of the Browser tab (setting {@code browserHome},
 * default {@link #DEFAULT_BROWSER_HOME}).</li>
 * </ul>
 * The derived URLs follow them: {@code appServer}, {@code serverUrl} = apiDomain;
 * {@code baseUrl}, {@code webBaseUrl}, {@code reportBaseUrl}, {@code d} = apiDomain + "/";
 * {@code APP_SERVER_HTTPS} = logDomain; {@code defaultWsServerUrl} = wsDomain.
 *
 * <p>How to override (runs and tests point these at 127.0.0.1): a Java system property
 * {@code connect.<setting>} (for example {@code -Dconnect.apiDomain=http://127.0.0.1:18080}),
 * set before the application starts, wins over the SharedPreferences key {@code <setting>} of
 * {@link SPUtils} (the switch the debug DomainSheet writes), which wins over the default.
 */
public class WearUtils {
    // ---- application references (all set by setApp) ----
    public static MyApplication app;
    public static MyApplication application;
    public static MyApplication instance;
    public static Context appContext;

    public static final Gson gson = new Gson();
    /** Short name of {@link #gson} used by Kotlin callers. */
    public static final Gson k = gson;

    // ---- server settings ----
    public static final String SETTING_API_DOMAIN = "apiDomain";
    public static final String SETTING_WS_DOMAIN = "wsDomain";
    public static final String SETTING_LOG_DOMAIN = "logDomain";
    public static final String SETTING_DOMAIN_SUFFIX = "domainSuffix";
    public static final String SETTING_BROWSER_HOME = "browserHome";
    /** Start page the Browser tab names (a public search page). */
    public static final String DEFAULT_BROWSER_HOME = "https://www.google.com/webhp";
    /** Certificate domain the local TLS server is named under (the domainUrl of the renewal). */
    public static final String DEFAULT_DOMAIN_SUFFIX = ".toyhub.example";

    public static String apiDomain = "";
    public static String appServer = "";
    public static String wsDomain = "";
    public static String logDomain = "";
    public static String domainSuffix = DEFAULT_DOMAIN_SUFFIX;
    public static String browserHome = DEFAULT_BROWSER_HOME;
    public static String serverUrl = "";
    public static String baseUrl = "";
    public static String webBaseUrl = "";
    public static String reportBaseUrl = "";
    /** Base URL prefix (with trailing '/') used by Kotlin callers. */
    public static String d = "";
    public static String APP_SERVER_HTTPS = "";
    public static String defaultWsServerUrl = "";
    /** Relay URL handed out by the server (ws_server_url_new); empty until then. */
    public static String wsServerUrl = "";

    // ---- tokens ----
    public static String gToken = "";
    public static String rToken = "";

    // ---- app / device info ----
    public static String version = "";
    public static String versionName = "";
    public static String appVersion = "";
    public static boolean isDebug = false;
    public static String deviceInfo = "";
    public static String lastIpv6 = null;
    public static ConnectConfig config;

    private static XYBean xyBean;
    private static final String XY_KEY = "xy_bean";
    private static final SecureRandom random = new SecureRandom();

    public static void setApp(MyApplication myApplication) {
        app = myApplication;
        application = myApplication;
        instance = myApplication;
        appContext = myApplication.getApplicationContext();
    }

    /** Takes the application from MyApplication when setApp has not run yet. */
    public static void ensureInitialized() {
        if (app == null && MyApplication.getInstance() != null) {
            setApp(MyApplication.getInstance());
        }
    }

    // ---------------------------------------------------------------- settings

    /**
     * Reads the server settings (system property, then SharedPreferences, then the default) and
     * the stored token/key state.
     */
    public static void initSettings() {
        apiDomain = readSetting(SETTING_API_DOMAIN, app.getString(R.string.app_server));
        wsDomain = readSetting(SETTING_WS_DOMAIN, app.getString(R.string.ws_domain));
        logDomain = readSetting(SETTING_LOG_DOMAIN, app.getString(R.string.log_server));
        domainSuffix = readSetting(SETTING_DOMAIN_SUFFIX, DEFAULT_DOMAIN_SUFFIX);
        browserHome = readSetting(SETTING_BROWSER_HOME, DEFAULT_BROWSER_HOME);
        applyServers();
        // The stored key of AESUtil.*WithStoredKey (tokens and socket.io URLs at rest): made once
        // per install and kept in the preferences.
        String storedKey = SPUtils.get(app, key("stored_key"), "");
        if (storedKey == null || storedKey.length() != 32) {
            storedKey = getRandomString(32);
            SPUtils.put(app, key("stored_key"), storedKey);
        }
        AESUtil.keyValues.put("KEY", storedKey.substring(0, 16));
        AESUtil.keyValues.put("IVY", storedKey.substring(16));
        gToken = SPUtils.get(app, "gen_token_Key", "");
        rToken = SPUtils.get(app, "r_token_Key", "");
        String xy = SPUtils.get(app, key(XY_KEY), "");
        if (!isEmpty(xy)) {
            try {
                xyBean = gson.fromJson(xy, XYBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String readSetting(String name, String defaultValue) {
        String value = System.getProperty("connect." + name);
        if (isEmpty(value)) {
            value = SPUtils.get(app, name, defaultValue);
        }
        return isEmpty(value) ? defaultValue : value;
    }

    private static void applyServers() {
        String api = trimSlash(apiDomain);
        appServer = api;
        serverUrl = api;
        baseUrl = api + "/";
        webBaseUrl = baseUrl;
        reportBaseUrl = baseUrl;
        d = baseUrl;
        APP_SERVER_HTTPS = trimSlash(logDomain);
        defaultWsServerUrl = wsBase(wsDomain);
    }

    private static String trimSlash(String url) {
        if (url == null) {
            return "";
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String wsBase(String domain) {
        if (isEmpty(domain)) {
            return "";
        }
        return trimSlash(domain.contains("://") ? domain : "wss://" + domain);
    }

    public static void setConfig(ConnectConfig connectConfig) {
        config = connectConfig;
    }

    /**
     * Relay URL: the server-given wsServerUrl while wsDomain is the one set at start, else wsDomain
     * (switched by relay message L0009 or DomainSheet), with the device's query. Every
     * connection carries uid, pf, ver, sid (the device name the server gave) and wtoken; with
     * anonymous false it also carries the stored gtoken of the signed-in website.
     */
    public static String getWsUrl(boolean anonymous) {
        String base = !isEmpty(wsServerUrl) && wsBase(wsDomain).equals(defaultWsServerUrl) ? wsServerUrl : wsBase(wsDomain);
        StringBuilder url = new StringBuilder(base);
        url.append(base.contains("?") ? "&" : "?");
        url.append("uid=").append(Uri.encode(app != null ? app.uid : ""));
        url.append("&pf=").append(Uri.encode(TokenUtils.getPlatformName()));
        url.append("&ver=").append(Uri.encode(version));
        if (app != null && !isEmpty(app.deviceName)) {
            url.append("&sid=").append(Uri.encode(app.deviceName));
        }
        if (app != null && !isEmpty(app.wtoken)) {
            url.append("&wtoken=").append(Uri.encode(app.wtoken));
        }
        if (!anonymous && !isEmpty(gToken)) {
            url.append("&gtoken=").append(Uri.encode(gToken));
        }
        return url.toString();
    }

    public static String getWebSocketUrl(boolean anonymous) {
        return getWsUrl(anonymous);
    }

    /** Parameters of a relay config request (passed to WebSocketClient.requestConnectConfig). */
    public static Map<String, Object> connectParams(boolean withSites) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", app.uid);
        map.put("pf", TokenUtils.getPlatformName());
        map.put("ver", version);
        map.put("deviceName", getDeviceName());
        if (withSites) {
            map.put("cv", app.configVersion);
        }
        return map;
    }

    /** Device description sent to the relay: name, uid, versions and, if asked, address and ports. */
    public static Map<String, Object> buildDeviceInfo(boolean withNetwork) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", app.uid);
        data.put("deviceName", app.deviceName);
        data.put("model", getDeviceName());
        data.put("platform", "android");
        data.put("appVersion", appVersion);
        data.put("sys", SystemUtil.getReleaseVersion());
        if (withNetwork) {
            data.put("ip", getLocalIp());
            if (MyApplication.localServer != null) {
                data.put("httpPort", MyApplication.localServer.lanHttpPort + "");
                data.put("httpsPort", MyApplication.localServer.lanHttpsPort + "");
            }
        }
        Map<String, Object> message = new HashMap<>();
        message.put("type", "deviceInfo");
        message.put("from", app.uid);
        message.put("data", data);
        return message;
    }

    // ---------------------------------------------------------------- keys / encodings

    /**
     * The one name function for SharedPreferences keys (key, encode and buildKey are the same):
     * the lower-case hex MD5 of the name.
     */
    public static String key(String name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return StringUtils.toHexString(md5.digest(name.getBytes(StandardCharsets.UTF_8)), false);
        } catch (Exception e) {
            return name;
        }
    }

    public static String encode(String name) {
        return key(name);
    }

    public static String buildKey(String name) {
        return key(name);
    }

    /** True when the host of url is the host of one of the given URLs (case aside; null ones match nothing). */
    public static boolean isSameHost(String url, String... others) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String other : others) {
            if (other != null && host.equalsIgnoreCase(Uri.parse(other).getHost())) {
                return true;
            }
        }
        return false;
    }

    /** The {@code data} parameter of a local request: Base64 (standard or URL-safe) UTF-8 text. */
    public static String decodeData(String data) {
        String text = data.trim();
        int flags = text.contains("-") || text.contains("_") ? Base64.URL_SAFE : Base64.DEFAULT;
        return new String(Base64.decode(text, flags), StandardCharsets.UTF_8);
    }

    /** Stores the x/y pair of /ws/connect/init (the key pair of AESUtil.*WithBean). */
    public static void saveKeyPair(String x, String y) {
        if (isEmpty(x) || isEmpty(y)) {
            return;
        }
        xyBean = new XYBean(x, y);
        SPUtils.put(app, key(XY_KEY), gson.toJson(xyBean));
    }

    public static XYBean getXYBean() {
        return xyBean != null ? xyBean : new XYBean(null, null);
    }

    public static String createMessageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    // ---------------------------------------------------------------- device

    public static String getDeviceInfo(MyApplication context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** Version and debug flag of the installed package. */
    public static void initDevice(MyApplication context) {
        PackageInfo info = MyApplication.getPackageInfo(context);
        if (info != null && info.versionName != null) {
            versionName = info.versionName;
            version = info.versionName;
        }
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** True when the API is pointed at another server than the built-in default. */
    public static boolean isTestEnv() {
        return app != null && !TextUtils.equals(trimSlash(apiDomain), trimSlash(app.getString(R.string.app_server)));
    }

    public static boolean isPad(Activity activity) {
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getUserId() {
        return app.uid;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** Display name of a toy type: the catalogue name, else the type with a capital first letter. */
    public static String getDisplayName(String type) {
        String name = com.allania.lvs.connect.bean.Toy.NAME_MAP.get(type);
        if (!isEmpty(name)) {
            return name;
        }
        return type.substring(0, 1).toUpperCase() + type.substring(1);
    }

    // ---------------------------------------------------------------- network

    /** The phone's LAN address: the first IPv4 one, else IPv6 (with all its IPv6 addresses). */
    public static DomainBean getDomainBean() {
        DomainBean v4 = getLocalIpDomain();
        if (v4 != null) {
            return v4;
        }
        List<IpBean> v6List = new ArrayList<>();
        String v6 = null;
        for (InetAddress address : addresses()) {
            if (address instanceof Inet6Address) {
                String ip = address.getHostAddress();
                int scope = ip.indexOf('%');
                if (scope > 0) {
                    ip = ip.substring(0, scope);
                }
                v6List.add(new IpBean(ip, true, address.isLoopbackAddress(), address.isLinkLocalAddress()));
                if (v6 == null && !address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                    v6 = ip;
                }
            }
        }
        return v6 == null ? null : new DomainBean(v6, true, v6List);
    }

    public static DomainBean getLocalIpDomain() {
        String ip = getLocalIp();
        return isEmpty(ip) ? null : new DomainBean(ip);
    }

    public static String getDomainSuffix() {
        return domainSuffix;
    }

    /** First non-loopback IPv4 address of the phone, or "" when there is none. */
    public static String getLocalIp() {
        for (InetAddress address : addresses()) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address.getHostAddress();
            }
        }
        return "";
    }

    public static String getIpAddress() {
        return getLocalIp();
    }

    public static String getLocalIpAddress() {
        return getLocalIp();
    }

    private static List<InetAddress> addresses() {
        List<InetAddress> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                list.addAll(Collections.list(ni.getInetAddresses()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // ---------------------------------------------------------------- files

    public static File getCacheDir() {
        File dir = app.getExternalCacheDir();
        return dir != null ? dir : app.getCacheDir();
    }

    public static File getFile(String name) {
        return new File(getCacheDir(), name);
    }

    public static File getStorageFile(String name) {
        return FilesKit.getAppFile(name);
    }

    public static File getLogDir() {
        File base = app.getExternalFilesDir(null);
        File dir = new File(base != null ? base : app.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---------------------------------------------------------------- texts / dialogs

    public static String getString(int resId) {
        return app.getString(resId);
    }

    public static String getDefaultErrorMessage() {
        return app.getString(R.string.internet_connect_error);
    }

    public static String getErrorHeader() {
        return String.format(app.getString(R.string.app_request_config_error), "").replace(" ()", "");
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /** Bottom-sheet window: transparent background so the sheet's own shape shows. */
    public static void setupDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void prepareDialog(Dialog dialog) {
        setupDialog(dialog);
    }

    // ---------------------------------------------------------------- predicates

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isArrayEmpty(Object[] array) {
        return isEmptyArray(array);
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(List<?> list) {
        return isEmptyList(list);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** A number (integer or decimal, optional sign). */
    public static boolean isNumeric(String s) {
        return !isEmpty(s) && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
    }

    public static boolean isInteger(double value) {
        return value == Math.floor(value) && !Double.isInfinite(value);
    }

    /** "1" or "true" (any case). */
    public static boolean toBoolean(String s) {
        return !isEmpty(s) && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    public static boolean isTrue(Boolean b) {
        return b != null && b;
    }

    public static boolean isTrue(String s) {
        return toBoolean(s);
    }

    /** A negative value means "not set". */
    public static boolean isUnset(int value) {
        return value < 0;
    }

    /** The text of a number, "0" when empty. */
    public static String numberTextOrZero(String s) {
        return isEmpty(s) ? "0" : s.trim();
    }

    /** Integer value of the leading digits of a text ("8.1.0" gives 8), 0 when there are none. */
    public static int toInt(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([-+]?\\d+)").matcher(s);
        try {
            return m.find() ? Integer.parseInt(m.group(1).replace("+", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
