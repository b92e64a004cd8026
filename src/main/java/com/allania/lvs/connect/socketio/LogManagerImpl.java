/*
 * Builds structured log records and sends them through SocketIoLogClient, gated by a logging mode
 * that incoming config events set. Those events change logMode and filterTypes; sendLog checks
 * both, stamps the common header fields and routes by code to the app-info, toy-info or content
 * builder, each of which adds its payload and picks the log type. logToyEvent and
 * reportOrderFailure turn toy actions and order errors into content strings for sendLog.
 */
package com.allania.lvs.connect.socketio;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;

import com.allania.lvs.connect.bean.ChangeEmailEvent;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.EarWakeConnectLogNoticeBean;
import com.allania.lvs.connect.bean.EndControlEvent;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.IntenetUtil;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.ChangeEmailDialog;
import com.cylalia.lib.SocketIoAnnotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LogManagerImpl implements ISocketIoManager, SocketConnectListener {
    public static final String TAG = "LogManagerImpl";
    public static volatile LogManagerImpl instance;

    public static LogManagerImpl getInstance() {
        if (instance == null) {
            synchronized (LogManagerImpl.class) {
                if (instance == null) {
                    instance = new LogManagerImpl();
                }
            }
        }
        return instance;
    }

    @SocketIoAnnotionEvent
    public void onEndControl(String json) {
        EventBus.getDefault().post(new EndControlEvent());
        // The dialog is shown 800 ms later on the application handler, after EndControlEvent has
        // already been posted to subscribers.
        WearUtils.application.handler.postDelayed(() -> showChangeEmailDialog(), 800);
    }

    @SocketIoAnnotionEvent
    public void onInitLogs(String json) {
        Log.e(SocketIoLogClient.TAG, "initStartLogListener: " + json + "   " + logMode);
        // logMode is left as it is, so these app-info and toy-info logs go out only if an earlier
        // update enabled logging, and in filtration mode only for listed codes.
        logEvent(SocketIoUtil.socketCodeOne);
        logEvent(SocketIoUtil.socketCodeTwo);
    }

    @SocketIoAnnotionEvent
    public void onLogConfigUpdate(String json) {
        Log.e(SocketIoLogClient.TAG, "initStartLogListener: " + json);
        // Gson returns null for empty input, which falls through to the all-logs branch below.
        EarWakeConnectLogNoticeBean earWakeConnectLogNoticeBean = WearUtils.gson.fromJson(json, EarWakeConnectLogNoticeBean.class);
        // Cleared before the new config is read, so types from an earlier filtration config do not
        // linger.
        filterTypes.clear();
        if (earWakeConnectLogNoticeBean != null) {
            if (earWakeConnectLogNoticeBean.isIsAll()) {
                logMode = MODE_ALL;
            } else {
                logMode = MODE_FILTRATION;
                // filterTypes is used as a set: each listed type is stored as both key and value,
                // so a duplicate type leaves a single entry.
                for (String type : earWakeConnectLogNoticeBean.getTypes()) {
                    filterTypes.put(type, type);
                }
            }
        } else {
            logMode = MODE_ALL;
        }
        logEvent(SocketIoUtil.socketCodeOne);
        logEvent(SocketIoUtil.socketCodeTwo);
    }

    @SocketIoAnnotionEvent
    public void onLogDisabled(String json) {
        Log.e(SocketIoLogClient.TAG, "initStartLogListener: " + json);
        // Stops all sends until the next config update; filterTypes is kept but not consulted
        // while disabled.
        logMode = MODE_DISABLE;
    }

    private static final int MODE_ALL = 1;
    private static final int MODE_FILTRATION = 2;
    /**
     * MODE_DISABLE is 0, which is also the default of the static logMode, so nothing is sent until
     * onLogConfigUpdate sets a mode.
     */
    private static final int MODE_DISABLE = 0;
    public String version = "1";
    public static String baseLogType = "EarConnectBaseLogDTO", toyBaseLogType = "EarConnectToyBaseLogDTO", processInfoType = "EarConnectProcessInfoDTO";
    public static int logMode;
    public String creator = "connect";
    public String platform = "android";
    public Map<String, String> filterTypes = new HashMap<>();

    /**
     * Double-brace initialization: an anonymous HashMap subclass filled in its instance
     * initializer; codes not listed map to null.
     */
    public static Map<Integer, String> errorMessages = new HashMap<Integer, String>() {
        {
            put(400, "Invalid Command");
            put(401, "Toy Not Found");
            put(402, "Toy Not Connect");
            put(403, "Toy Not Support This Command");
            put(404, "Order Error");
            put(505, "Parameter Errors");
            put(506, "Server Error Please restart the app");
        }
    };

    public void reportOrderFailure(String strOrder, String toyName, int errorCode) {
        // 200 counts as success and is not logged.
        if (errorCode == 200) return;
        // A code missing from errorMessages appends the text null; for example, 402 gives "failed,
        // reason: Toy Not Connect".
        String content = "send order:" + strOrder + " to: " + toyName + " failed, reason: " + errorMessages.get(errorCode);
        getInstance().sendLog(SocketIoUtil.socketCodeTwentyTwo, content);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Payload for socketCodeOne: app and OS versions, the states of both sockets, network type,
     * local service details and stored account names, sent as baseLogType on top of the header
     * sendLog built.
     */
    public void addAppInfo(Map<String, Object> params) {
        //socketCodeOne
        params.put("aversion", WearUtils.appVersion);
        params.put("platform", platform);
        params.put("pversion", Build.VERSION.RELEASE);
        params.put("websocketStatus", MyApplication.webSocketClient.isConnected() ? "1" : "0");
        params.put("socketIOStatus", SocketIoLogClient.getInstance().isConnected() ? "1" : "0");
        params.put("nettype", IntenetUtil.getNetworkType(WearUtils.application));
        DomainBean domainBean = WearUtils.getDomainBean();
        if (domainBean != null) {
            String ip = domainBean.getIp();
            boolean ipv6 = domainBean.isIpv6();
            // The IP becomes a host label: dots or colons turn into hyphens and the domain suffix
            // is appended, with a v6- prefix for IPv6, so a.b.c.d becomes a-b-c-d plus the suffix.
            if (ipv6) {
                ip = ip.replace(":", "-");
                ip = "v6-" + ip + WearUtils.getDomainSuffix();
            } else {
                ip = ip.replace(".", "-");
                ip = ip + WearUtils.getDomainSuffix();
            }
            params.put("localServiceStatus", "1");
            params.put("localServiceAdress", "https://" + ip + ":" + MyApplication.localServer.lanHttpsPort);
        } else {
            // Without a DomainBean only status 0 is sent, and localServiceAdress is left out.
            params.put("localServiceStatus", "0");
        }

        List<Website> webs = DaoUtils.getWebsiteDao().findAllWebsite();
        List<String> emailSuffix = new ArrayList();
        for (Website web : webs) {
            if (!WearUtils.isEmpty(web.getUserName()))
                emailSuffix.add(web.getUserName());
        }
        params.put("connectEmails", emailSuffix);
        SocketIoLogClient.getInstance().sendLog(baseLogType, params);
    }

    /**
     * code is already in params, put there by sendLog.
     */
    public void addContentLog(Map<String, Object> params, String code, String content) {
        // content is null when reached through logEvent with any code other than the two snapshot
        // codes.
        params.put("content", content);
        SocketIoLogClient.getInstance().sendLog(processInfoType, params);
    }

    /**
     * Payload for socketCodeTwo: one map per toy from getBtWork().getToys(), sent as
     * toyBaseLogType.
     */
    public void addToysInfo(Map<String, Object> params) {
        List toyInfoList = new ArrayList();
        ArrayList<Toy> toyList = WearUtils.application.getBtWork().getToys();
        for (int i = 0; i < toyList.size(); i++) {
            Toy toy = toyList.get(i);
            Map toyInfo = new HashMap();
            toyInfo.put("toyType", toy.getType().toLowerCase());
            toyInfo.put("mac", toy.getDeviceTypeMac(toy.getDeviceType()));
            // A battery of 0 or below is reported as -1, and so is fVersion for toys that are not
            // a real device type; flags are sent as 1 or 0.
            toyInfo.put("battery", toy.getBattery() <= 0 ? -1 : toy.getBattery());
            toyInfo.put("fVersion", toy.isRealDeviceType() ? toy.getVersion() : -1);
            toyInfo.put("status", toy.isConnected() ? 1 : 0);
            toyInfo.put("isSelect", toy.isSelect() ? 1 : 0);
            toyInfoList.add(toyInfo);
        }
        params.put("toys", toyInfoList);
        SocketIoLogClient.getInstance().sendLog(toyBaseLogType, params);
    }

    public void logEvent(String code) {
        sendLog(code, null);
    }

    public void sendLog(String code, String content) {
        // Checks run in order: disabled mode, then filtration mode with WearUtils.isEmpty
        // reporting this code's filterTypes entry empty, then a disconnected log socket; any one
        // of them drops the log silently.
        if (logMode == MODE_DISABLE) return;
        if (logMode == MODE_FILTRATION && WearUtils.isEmpty(filterTypes.get(code)))
            return;
        if (!SocketIoLogClient.getInstance().isConnected()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("v", version);
        params.put("id", WearUtils.getRandomString(16));
        params.put("code", code);
        params.put("level", "normal");
        params.put("creator", creator);
        params.put("timestamp", System.currentTimeMillis());
        params.put("timezone", WearUtils.getTimeZone());
        params.put("clientId", LogUtils.clientId);
        // Routing by code: socketCodeOne and socketCodeTwo carry snapshots, and every other code
        // carries the content string.
        if (code.equals(SocketIoUtil.socketCodeOne)) {
            //socketCodeOne
            addAppInfo(params);
        } else if (code.equals(SocketIoUtil.socketCodeTwo)) {
            //socketCodeTwo
            addToysInfo(params);
        } else {
            addContentLog(params, code, content);
        }
    }

    public void logToyEvent(String code, String type, String mac, int fVersion, int battery, Integer status, String rssi, Integer errorCode, String reason, String is_poweroff) {
        // Same battery rule as the toy snapshot, so a battery of 0 is logged as -1.
        battery = (battery <= 0 ? -1 : battery);
        String content = "";
        if (code.equals(SocketIoUtil.socketCodeSix)) {
            //addToy
            content = "addToy: toyType:" + type + ",mac:" + mac + ",fVersion:" + fVersion + ",battery:" + battery;
        } else if (code.equals(SocketIoUtil.socketCodeSeven)) {
            //deleteToy
            content = "deleteToy: toyType:" + type + ",mac:" + mac + ",fVersion:" + fVersion + ",battery:" + battery;
        } else if (code.equals(SocketIoUtil.socketCodeEight)) {
            // toyDisconnected
            content = "toyDisconnected: toyType:" + type + ",mac:" + mac + ",fVersion:" + fVersion + ",battery:" + battery + ",status:" + status + ",rssi:" + rssi + ",code:" + errorCode + ",reason:" + reason + ",is_poweroff:" + is_poweroff;
        } else if (code.equals(SocketIoUtil.socketCodeNine)) {
            //toyConnected
            content = "toyConnected: toyType:" + type + ",mac:" + mac + ",fVersion:" + fVersion + ",battery:" + battery;
        } else if (code.equals(SocketIoUtil.socketCodeSeventeen)) {
            //selectToy / deselectToy
            String tmp = status != null && status == 1 ? "selectToy" : "deselectToy";
            // status 1 gives selectToy; null or any other value gives deselectToy.
            content = tmp + ": toyType:" + type + ",mac:" + mac + ",fVersion:" + fVersion + ",battery:" + battery;
        }
        // A code outside the five handled above is sent with empty content.
        sendLog(code, content);
    }

    public final void showChangeEmailDialog() {
        Activity activity = MyApplication.getCurrentActivity();
        // Without a current activity, neither the dialog nor ChangeEmailEvent is produced.
        if (activity == null) return;
        Log.d(TAG, "currentActivity = " + activity.getClass().getSimpleName());
        Dialog eapDialog = new ChangeEmailDialog(activity);
        eapDialog.setCancelable(false);
        eapDialog.setCanceledOnTouchOutside(false);
        eapDialog.show();
        EventBus.getDefault().post(new ChangeEmailEvent());
        Log.d("GeneralManager", "socket event :this_account_change_email_tc");
    }
}
