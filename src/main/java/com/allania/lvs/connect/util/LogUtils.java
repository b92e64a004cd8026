package com.allania.lvs.connect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.allania.lvs.connect.bean.LogType;
import com.allania.lvs.connect.dxdlog.DXDLogKit;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Event log of the app and the device/app identity it is reported with.
 * <p>
 * Every event has a code (A0007, B0001..B0018, E0001..E0015, S0003, W0002, Z0003...) and a
 * message. It goes to logcat and the local log, and - unless the feature switches from
 * /wear/log/featuresConfig turn that code off (value 0) - to the component log service as a
 * one-element list of LogType records.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static final String PREFS = "log_utils";
    private static final String KEY_APP_ID = "app_id";

    public static String deviceId = "";
    public static String appId = "";
    public static String clientId = "";
    public static String appVersion = "";
    public static String versionName = "";
    public static String buildTag = "";
    /**
     * App version, as written into the forbidden-use report.
     */
    public static String j = "";
    public static String loginEmail;
    public static String userEmail;
    public static String userId;

    private static Context context;
    private static final HashMap<String, Integer> featuresConfig = new HashMap<>();

    public interface FinishCallBack {
        void onFinish();

        void error();
    }

    public static void init() {
        init(context != null ? context : WearUtils.application);
    }

    /**
     * Reads the app version, the device id (ANDROID_ID) and the install id (appId, a random id
     * kept in preferences; also used as clientId and as deviceId when ANDROID_ID is missing).
     */
    public static synchronized void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
            buildTag = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersion = versionName;
        j = versionName;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_APP_ID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_APP_ID, id).apply();
        }
        appId = id;
        clientId = id;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceId = androidId == null || androidId.length() < 6 ? appId : androidId;
    }

    public static void setFeaturesConfig(HashMap config) {
        synchronized (featuresConfig) {
            featuresConfig.clear();
            if (config != null) {
                for (Object key : config.keySet()) {
                    Object value = config.get(key);
                    if (key != null && value instanceof Number) {
                        featuresConfig.put(String.valueOf(key), ((Number) value).intValue());
                    }
                }
            }
        }
    }

    private static boolean isEnabled(String code) {
        synchronized (featuresConfig) {
            Integer value = featuresConfig.get(code);
            return value == null || value != 0;
        }
    }

    private static void record(String code, String msg) {
        Log.i(TAG, code + " " + msg);
        LogLog.write(code, msg);
        if (isEnabled(code)) {
            LogType logType = new LogType(code, msg);
            t(WearUtils.gson.toJson(Collections.singletonList(logType)), code);
        }
    }

    public static void logEvent(String code, String msg) {
        record(code, msg);
    }

    public static void logError(String code, String msg) {
        record(code, msg);
    }

    public static void error(String code, String msg) {
        record(code, msg);
    }

    public static void reportEvent(String code, String msg) {
        record(code, msg);
    }

    public static void log(String code, String msg) {
        record(code, msg);
    }

    public static void logCode(String code, String msg) {
        record(code, msg);
    }

    /**
     * Sends a JSON log (e.g. the periodic diagnostics report, Z0003) to the log service.
     */
    public static void uploadLog(String code, String json) {
        t(json, code);
    }

    /**
     * Sends logs (JSON) under their log number to the component log service.
     */
    public static void t(String json, String logNo) {
        try {
            DXDLogKit.log(logNo + " " + json);
        } catch (Throwable e) {
            Log.e(TAG, "log service unavailable: " + e.getMessage());
        }
    }

    public static void writeLog(String msg) {
        writeLog("log", msg);
    }

    public static void writeLog(String tag, String msg) {
        LogLog.write(tag, msg);
        t(msg, tag);
    }

    /**
     * Device and app description, one "Key=Value" line each.
     */
    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Brand=").append(Build.BRAND).append("\n");
        sb.append("Model=").append(Build.MODEL).append("\n");
        sb.append("Manufacturer=").append(Build.MANUFACTURER).append("\n");
        sb.append("Android=").append(Build.VERSION.RELEASE).append("\n");
        sb.append("SDK=").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("App_Version=").append(versionName).append("\n");
        sb.append("Device_Id=").append(deviceId).append("\n");
        sb.append("App_Id=").append(appId).append("\n");
        return sb.toString();
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Hardware address of the Wi-Fi interface, or the placeholder Android reports when it is
     * hidden.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
