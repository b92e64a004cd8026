/*
 * Buffers feature log entries in a shared copy-on-write list and sends them to the server as a
 * text request. Entries come in through addFeatureLog, which starts an upload when the list
 * reaches fifty entries. scheduleLogFlush starts uploads on a timer, and flushFeatureLogs forces
 * one. Each upload snapshots the list, builds a form-style body from the optional email, the
 * snapshot's JSON and the uid, and removes the snapshot entries when the request returns. A
 * separate method posts device and OS details and reports the result through a callback.
 */
package com.allania.lvs.connect.util;

import android.os.Build;
import android.util.Log;

import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.LogsFeatureHistroy;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogsByFeature {

    /**
     * Added to the upload body as an email= field only when WearUtils.isEmpty reports it as
     * non-empty.
     */
    public static String userEmail = "";

    /**
     * Copy-on-write, so the timer thread, callers and network callbacks can iterate and remove
     * without concurrent-modification errors; the list also serves as the lock object.
     */
    public static List<LogsFeatureHistroy> featureLogs = new CopyOnWriteArrayList<>();

    /**
     * 强制上传
     */
    public static void flushFeatureLogs() {
        uploadFeatureLogs();
    }

    public static List getFeatureLogs() {
        return featureLogs;
    }

    /**
     * 定时上传
     */
    public static void scheduleLogFlush() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                flushFeatureLogs();
            }
        };
        // The first flush runs after 5 seconds, then every 30 seconds on the Timer's background
        // thread; each call creates a new Timer with its own schedule.
        timer.schedule(task, 5000L, 30000L);
    }

    public static void addFeatureLog(LogsFeatureBean bean) {
        if (bean == null) return;
        // Any exception from building the entry or starting the upload is swallowed, so the caller
        // never sees a logging failure.
        try {
            synchronized (featureLogs) {
                featureLogs.add(new LogsFeatureHistroy(bean));
                // 达到50条时上传一次
                if (featureLogs.size() == 50) {
                    uploadFeatureLogs();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the list lock, the same list lock addFeatureLog takes.
     */
    public static void uploadFeatureLogs() {
        synchronized (featureLogs) {
            if (featureLogs != null && featureLogs.size() > 0) {
                // The snapshot is copied under the lock, and both callbacks remove exactly these
                // entries, so entries added while the request is in flight stay queued.
                final List<LogsFeatureHistroy> sent = new ArrayList<>(featureLogs);
                StringBuilder sb = new StringBuilder();
                if (!WearUtils.isEmpty(userEmail)) {
                    sb.append("email=").append(userEmail).append("&");
                }
                // For example, email "e" and uid 7 give "email=e&text= [json]&uid=7".
                sb.append("text= ").append(WearUtils.gson.toJson(sent));
                sb.append("&uid=" + WearUtils.app.uid);

                NetworkNewUtils.getInstance(WearUtils.app).requestWithText("/app/log/appFeatureLog", sb.toString(), new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("Logs", "onRequestComplete: " + response);
                        getFeatureLogs().removeAll(sent);
                        WearUtils.isEmpty(response);
                    }

                    @Override
                    public void onError(NetException e) {
                        // A failed upload also drops the sent entries, so those entries are not retried.
                        getFeatureLogs().removeAll(sent);
                    }
                });
            }
        }
    }

    /**
     * The callback's onFinish runs only for a non-empty response; an empty response or a network
     * error calls error(), and a null callback is skipped.
     */
    public static void uploadDeviceInfo(LogUtils.FinishCallBack callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", WearUtils.app.uid);
        map.put("device", Build.MODEL);
        map.put("brand", SystemUtil.getBrand());
        map.put("os", "android");
        map.put("osv", Build.VERSION.RELEASE);
        map.put("apv", LogUtils.appVersion);
        map.put("appType", "connect");
        NetworkNewUtils.getInstance(WearUtils.app).requestWithMap("/app/log/appDeviceInfo", map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if (!WearUtils.isEmpty(s)) {
                    if (callback != null) callback.onFinish();
                } else {
                    if (callback != null) callback.error();
                }
            }

            @Override
            public void onError(NetException e) {
                if (callback != null) callback.error();
            }
        });
    }

}
