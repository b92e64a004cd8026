/*
 * Keeps this device's website logins in step with the server. checkScanMessageLogin and
 * checkUserIsLogin ask the server whether an account is already signed in elsewhere.
 * handleLoginRequest, handleLoginInfo and saveWebsiteLogin replace the stored Website rows for a
 * platform. The send* methods push JSON messages through MyApplication.webSocketClient, queueing
 * them while it is disconnected. Server removal messages enter through onRemoveLoginMsg or
 * handleRemoveLogin, both serialized on LOCK, and lead to handleAccountConflict, which deletes the
 * websites, posts EventBus refresh events and shows a delayed dialog. Shared static state includes
 * LogUtils.loginEmail, LogsByFeature.userEmail, TipHttpRequest.modelId and the application
 * handler.
 */
package com.allania.lvs.connect.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.CamCodeRefreshEvent;
import com.allania.lvs.connect.bean.ChangeWebsiteEvent;
import com.allania.lvs.connect.bean.CheckLoginRemoveRefreshEvent;
import com.allania.lvs.connect.bean.RemoveLoginDataBean;
import com.allania.lvs.connect.bean.RemoveWebsiteDataBean;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.SignInDataBean;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dao.DatabaseHelper;
import com.allania.lvs.connect.dxdlog.DXDLogKit;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.socketio.SocketIoLogClient;
import com.allania.lvs.connect.widget.CommonAdaptDialog;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.plugins.TipHttpRequest;
import com.allania.lvs.connect.works.website.WebsiteFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Public and mutable; every Log call here and getTag read it at call time, so reassigning it
     * changes later log tags.
     */
    public static String TAG = "LoginUtil";

    /**
     * Monitor held for the whole of onRemoveLoginMsg and handleRemoveLogin, so two removal
     * messages never read and delete Website rows at the same time.
     */
    public static Object LOCK = new Object();

    /**
     * Thin entry point to showCommonDialog, used by the delayed runnables in handleAccountConflict
     * so the dialog is built when the runnable fires, not when it is scheduled.
     */
    public static void showDialog(String message, int dialogType) {
        showCommonDialog(message, dialogType);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * For each request, checkUserIsLogin calls exactly one of these methods. checkScanMessageLogin
     * may call neither, for a message type it does not handle.
     */
    public interface OnCheckUserIsLogin {
        void onNotLogin();

        /**
         * uid is this app's own uid, type is the queried user type as a string, userName is the
         * queried value, and platform is echoed back from the request rather than read from the
         * response.
         */
        void onLoggedIn(String uid, String type, String userName, String deviceName, String showName,
                        String platform, String time);
    }

    /**
     * Receives the email decrypted from a successful QR sign-in response in signInByQr.
     */
    public interface LoginSignCallBack {
        void onSignInSuccess(String email);
    }

    /**
     * Forwards to postQrSignIn unchanged, callback included.
     */
    public static void qrSignIn(String source, LoginSignCallBack signInCallBack) {
        postQrSignIn(source, signInCallBack);
    }

    /**
     * Forwards to saveWebsiteLogin. source ends up stored as the new Website's token.
     */
    public static void saveLoginAccount(String email, String platform, String source, String userInfo) {
        saveWebsiteLogin(email, platform, source, userInfo);
    }

    /**
     * Sends one encrypted check to /api/checkUserIsLogin and maps the answer to the callback.
     * onLoggedIn fires only when the body has result true and data.status equals "1". An empty
     * body, result false, any other status, a parse exception or a network error all lead to
     * onNotLogin. A null callback still sends the request, but the outcome is dropped.
     */
    public static void checkUserIsLogin(int type, String value, String platform, String modelId, int source,
                                        final OnCheckUserIsLogin checkUserIsLogin) {
        Map<String, Object> userInfoMap = new HashMap<>();
        userInfoMap.put("userType", type);
        userInfoMap.put("userName", value);
        userInfoMap.put("source", source);

        // modelId and platform are added only when non-empty, so callers pass "" to leave them out
        // of the payload.
        if (!WearUtils.isEmpty(modelId)) {
            userInfoMap.put("modelId", modelId);
        }

        if (!WearUtils.isEmpty(platform)) {
            userInfoMap.put("platform", platform);
        }

        // The whole user map is serialized to JSON and encrypted as one string, so only uid
        // travels outside the encrypted userInfo field.
        String userInfo = AESUtil.encryptWithBean(WearUtils.gson.toJson(userInfoMap));

        Map<String, Object> map = new HashMap<>();
        map.put("uid", WearUtils.application.uid);
        map.put("userInfo", userInfo);

        NetworkNewUtils.getInstance(WearUtils.application).post("/api/checkUserIsLogin", map,
                new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String str) {
                try {
                    if (!WearUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        // A missing or non-boolean result defaults to false and is treated as not
                        // logged in.
                        boolean result = jsonObject.optBoolean("result", false);

                        if (checkUserIsLogin != null) {
                            if (result) {
                                // If result is true but data is absent, data is null and the next
                                // call throws. The catch below turns that into onNotLogin.
                                JSONObject data = jsonObject.optJSONObject("data");
                                // A missing status defaults to "0", so only an explicit "1" counts
                                // as logged in.
                                String status = data.optString("status", "0");

                                String DeviceName = data.optString("deviceName");
                                String showName = data.optString("showName");
                                String loginTime = data.optString("loginTime");

                                if (status.equals("1")) {
                                    // The int type is turned into a string by concatenation, for
                                    // example 4 becomes "4", before it reaches the callback.
                                    checkUserIsLogin.onLoggedIn(WearUtils.application.uid, "" + type,
                                            value, DeviceName, showName, platform, loginTime);
                                } else {
                                    checkUserIsLogin.onNotLogin();
                                }
                            } else {
                                checkUserIsLogin.onNotLogin();
                            }
                        }
                    } else {
                        if (checkUserIsLogin != null) {
                            checkUserIsLogin.onNotLogin();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure, including a non-JSON body, ends in onNotLogin so the
                    // caller always gets an answer.
                    e.printStackTrace();
                    if (checkUserIsLogin != null) {
                        checkUserIsLogin.onNotLogin();
                    }
                }
            }

            @Override
            public void onError(NetException e) {
                // Network failures are treated the same as "not logged in"; the error itself is
                // not passed on.
                if (checkUserIsLogin != null) {
                    checkUserIsLogin.onNotLogin();
                }
            }
        });
    }

    /**
     * Pulls the account identity out of a scanned message and runs checkUserIsLogin with source 0.
     * The value put in uid is passed as the modelId argument. A null message reports not logged
     * in. Types outside 0, 2, 4 and 13 return without calling the callback at all.
     */
    public static void checkScanMessageLogin(ScanGQMessage toye, final OnCheckUserIsLogin checkUserIsLogin) {
        try {
            if (toye == null) {
                if (checkUserIsLogin != null) {
                    checkUserIsLogin.onNotLogin();
                }
                return;
            }

            String platform = "";
            String uid = "";
            String userName = "";

            // Field mapping per type: 0 uses the token as userName with no uid; 2 and 13 use uid
            // and uname; 4 uses the model name as userName and the model id as uid.
            switch (toye.getType()) {
                case 0:
                    if (toye.getType0Bean() != null && !WearUtils.isEmpty(toye.getType0Bean().getToken())) {
                        userName = toye.getType0Bean().getToken();
                        platform = toye.getType0Bean().getPlatform();
                    } else {
                        if (checkUserIsLogin != null) {
                            // The return sits inside the null check on the callback. With a null
                            // callback the case breaks instead, and the check below still runs
                            // with the empty defaults.
                            checkUserIsLogin.onNotLogin();
                            return;
                        }
                    }
                    break;
                case 2:
                    ScanGQMessage.Type2Bean t2 = toye.getType2Bean();
                    if (t2 != null && !WearUtils.isEmpty(t2.getUid())) {
                        uid = t2.getUid();
                        userName = t2.getUname();
                        platform = t2.getPlatform();
                    } else {
                        if (checkUserIsLogin != null) {
                            checkUserIsLogin.onNotLogin();
                            return;
                        }
                    }
                    break;
                case 4:
                    if (toye.getType4Bean() != null && !WearUtils.isEmpty(toye.getType4Bean().getModelName())) {
                        userName = toye.getType4Bean().getModelName();
                        uid = toye.getType4Bean().getModelId();
                        platform = toye.getType4Bean().getPlatform();
                    } else {
                        if (checkUserIsLogin != null) {
                            checkUserIsLogin.onNotLogin();
                            return;
                        }
                    }
                    break;
                case 13:
                    ScanGQMessage.Type13Bean t13 = toye.getType13Bean();
                    if (t13 != null && !WearUtils.isEmpty(t13.getUid())) {
                        uid = t13.getUid();
                        userName = t13.getUname();
                        platform = t13.getPlatform();
                    } else {
                        if (checkUserIsLogin != null) {
                            checkUserIsLogin.onNotLogin();
                            return;
                        }
                    }
                    break;
                default:
                    // Unhandled types leave silently; no request is sent and the callback is not
                    // called.
                    return;
            }

            // Because uid goes in as modelId, it is sent only when non-empty. Type 0 therefore
            // never includes a modelId.
            checkUserIsLogin(toye.getType(), userName, platform, uid, 0, checkUserIsLogin);
        } catch (Exception e) {
            e.printStackTrace();

            if (checkUserIsLogin != null) {
                checkUserIsLogin.onNotLogin();
            }
        }
    }

    /**
     * Works in one of two modes. With a website w (from onRemoveLoginMsg, type 1) it removes that
     * one site and builds the message from a string resource. With w null and a list (from
     * handleRemoveLogin, type 0) it removes every listed site and builds an English message from
     * each entry. Both modes clear the foreground flag, log one analytics event per removed site,
     * and finish with TokenUtils.clearTokenIfNoWebsite.
     */
    public static void handleAccountConflict(Website w, String deviceName, int type,
                                             List<RemoveWebsiteDataBean> list,
                                             String showName, String time) {
        try {
            String tips = "";
            // Default delay in milliseconds; the switches below override it by scan type.
            int showDelayTime = 1000;

            if (w != null) {
                // Removal happens before the message and refresh event, so listeners already see
                // the site gone from the DAO.
                removeWebsite(w);

                WearUtils.application.setForegrounded(false);

                if (!WearUtils.isEmpty(deviceName)) {
                    // The parentheses are added before URL decoding; URLDecoder leaves them as
                    // they are, so "My%20Phone" becomes "(My Phone)".
                    deviceName = LoginUtil.decodeString("(" + deviceName + ")");
                } else {
                    deviceName = "";
                }

                if (!WearUtils.isEmpty(showName)) {
                    // The leading space lets the resource string join the pieces without its own
                    // spacing; an empty name becomes a single space.
                    showName = " (" + showName + ")";
                } else {
                    showName = " ";
                }

                if (!WearUtils.isEmpty(time)) {
                    // time is the raw server value handed to DateUtils.formatDate. An empty value
                    // drops the " at ..." part entirely.
                    time = " at " + DateUtils.formatDate(time);
                } else {
                    time = "";
                }

                // Dialog delay per scan type in this mode: 0 gives 1000 ms, 2 gives 3500, 4 gives
                // 2000 and 13 gives 4500. Other types keep 1000 ms and log no analytics event.
                // Case 13 is last, so it needs no break.
                switch (w.getScanType()) {
                    case 0:
                        WearUtils.application.logAnalyticsEvent("account_conflict_allania", null);
                        showDelayTime = 1000;
                        break;
                    case 2:
                        WearUtils.application.logAnalyticsEvent("account_conflict_lan", null);
                        showDelayTime = 3500;
                        break;
                    case 4:
                        WearUtils.application.logAnalyticsEvent("account_conflict_cam", null);
                        showDelayTime = 2000;
                        break;
                    case 13:
                        WearUtils.application.logAnalyticsEvent("account_conflict_dxlive", null);
                        showDelayTime = 4500;
                }

                // The resource gets three arguments in the order showName, deviceName, time; where
                // each lands depends on the resource text.
                String message = String.format(WearUtils.application.getString(R.string.received_login_Offline),
                        showName, deviceName, time);

                // Type 0 posts the refresh event at once and shows the dialog after the delay on
                // the application handler; if that handler is null, no dialog appears. Any other
                // type shows the dialog immediately, and showCommonDialog posts the refresh event
                // for type 1 when it is dismissed.
                if (type == 0) {
                    EventBus.getDefault().post(new CheckLoginRemoveRefreshEvent());

                    final String messageContent = message;
                    final int finalType = type;
                    final int finalTime = showDelayTime;

                    if (WearUtils.application.handler != null) {
                        WearUtils.application.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(messageContent, finalType);
                            }
                        }, finalTime);
                    }
                } else {
                    showCommonDialog(message, type);
                }
            } else {
                // A null list skips straight to the token cleanup after the if/else.
                if (list != null) {
                    StringBuilder tipsBuilder = new StringBuilder();
                    // Overwritten on each pass, so after the loop it holds the last entry's scan
                    // type, and only that type picks the delay.
                    int scanType = 0;

                    for (int i = 0; i < list.size(); i++) {
                        RemoveWebsiteDataBean removeWebsiteBean = list.get(i);
                        scanType = removeWebsiteBean.getWebsite().getScanType();
                        removeWebsite(removeWebsiteBean.getWebsite());
                        String deviceNameStr = "";

                        if (!WearUtils.isEmpty(removeWebsiteBean.getDeviceName())) {
                            // Here the device name is decoded first and then wrapped, which gives
                            // the same "(name)" text as the single-site branch.
                            deviceNameStr = "(" + LoginUtil.decodeString(removeWebsiteBean.getDeviceName()) + ")";
                        }

                        // Without a login time the sentence just ends with a period.
                        String timeStr = ".";

                        if (!WearUtils.isEmpty(removeWebsiteBean.getLoginTime())) {
                            timeStr = " at " + DateUtils.formatDate(removeWebsiteBean.getLoginTime()) + ".";
                        }

                        // Each entry adds one clause. With entries a (device X, time T) and b (no
                        // device or time), tips becomes "Your account (a) has logged in to another
                        // device (X) at T. account (b) has logged in to another device . You have
                        // been logged out from this device."
                        tipsBuilder.append(" account (").append(removeWebsiteBean.getWebsite().getUserName()).
                                append(") has logged in to another device ").append(deviceNameStr).append(timeStr);

                        switch (removeWebsiteBean.getWebsite().getScanType()) {
                            case 0:
                                WearUtils.application.logAnalyticsEvent("account_conflict_allania", null);
                                break;
                            case 2:
                                WearUtils.application.logAnalyticsEvent("account_conflict_lan", null);
                                break;
                            case 4:
                                WearUtils.application.logAnalyticsEvent("account_conflict_cam", null);
                                break;
                            case 13:
                                WearUtils.application.logAnalyticsEvent("account_conflict_dxlive", null);
                                break;
                        }
                    }

                    WearUtils.application.setForegrounded(false);

                    tips = "Your" + tipsBuilder + " You have been logged out from this device.";
                    EventBus.getDefault().post(new CheckLoginRemoveRefreshEvent());

                    // Delays in this mode differ from the single-site switch: 4 gives 2000 ms, 2
                    // gives 3000, 13 gives 3500, and anything else gives 1000.
                    switch (scanType) {
                        case 4:
                            showDelayTime = 2000;
                            break;
                        case 2:
                            showDelayTime = 3000;
                            break;
                        case 13:
                            showDelayTime = 3500;
                            break;
                        default:
                            showDelayTime = 1000;
                            break;
                    }

                    final String finalMessage = tips;
                    final int finalTime = showDelayTime;
                    // The caller's type is kept. handleRemoveLogin passes 0, so showCommonDialog
                    // will not post a refresh event on dismiss.
                    final int finalType = type;

                    if (WearUtils.application.handler != null) {
                        WearUtils.application.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(finalMessage, finalType);
                            }
                        }, finalTime);
                    }
                }
            }

            // Runs after either branch, and also when both w and list are null, so the token is
            // dropped once no website is left.
            TokenUtils.clearTokenIfNoWebsite();
        } catch (Exception e) {
            // Any exception is recorded and swallowed. Steps after the throwing line, including
            // the token cleanup, are then skipped.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Removes one Website and everything in memory tied to it. It clears the cached emails, resets
     * the tip website, and notifies listeners. It deletes the DAO row, cancels the platform's
     * scan-message reporting and posts NotifyWebLogin(-1, token). It refreshes the tip config when
     * needed, then runs cleanupConnections for the site's scan type. Exceptions are recorded to
     * Crashlytics and stop the remaining steps.
     */
    public static void removeWebsite(Website w) {
        try {
            // Read before LogUtils.loginEmail may be cleared below, so the tip-config check later
            // still compares against the old value.
            String camName = LogUtils.loginEmail;

            // The email caches are cleared only for scan type 0, and only when the site's user
            // name equals the cached value.
            if (w.getScanType() == 0 && !WearUtils.isEmpty(w.getUserName())) {
                if (!WearUtils.isEmpty(LogsByFeature.userEmail) && w.getUserName().equals(LogsByFeature.userEmail)) {
                    LogsByFeature.userEmail = null;
                }

                if (!WearUtils.isEmpty(camName) && w.getUserName().equals(camName)) {
                    LogUtils.loginEmail = null;
                }
            }

            if (w.getScanType() == 2) {
                // For scan type 2, the current tip website is cleared only when this site's open
                // tip setting is 0.
                if (w.getOpenTipSetting() == 0) {
                    TipsUtil.setCurrentWebsite(null);
                }
            }

            if (w.getScanType() == 2) {
                EventBus.getDefault().post(new ChangeWebsiteEvent(w.getId()));
            }

            if (w.getScanType() == 13) {
                // Scan type 13 sites are also removed from DxLiveUtil by id, before the DAO row is
                // deleted.
                DxLiveUtil.getInstance().removeWebsite(w.getId());
            }

            DaoUtils.getWebsiteDao().delT(w);

            // scanMessages is keyed by platform, so every site sharing this platform loses its
            // reporting, not just this one.
            if (MyApplication.scanMessages != null &&
                    MyApplication.scanMessages.get(w.getPlatform()) != null) {
                MyApplication.scanMessages.get(w.getPlatform()).onCancelReportToService();
            }

            // -1 with the website token tells ControlLinkFragment listeners that this login is
            // gone.
            EventBus.getDefault().post(new ControlLinkFragment.NotifyWebLogin(-1, w.getToken()));

            // refresh cam show tip setting
            if (WearUtils.application.tipSetting != null && !WearUtils.isEmpty(TipHttpRequest.modelId)
                    && !WearUtils.isEmpty(camName) && camName.equals(TipHttpRequest.modelId)) {
                // loadModelConfig(null) runs only when the old login email equals the current tip
                // modelId, followed by a TipSetting event to redraw.
                TipHttpRequest.loadModelConfig(null);
                EventBus.getDefault().post(new TipSetting());
            }

            // The scan type goes in as a string; "0" also clears the socket-io log settings.
            cleanupConnections("" + w.getScanType());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Expects {"data":{"userInfo":..., "token":...}}; userInfo and token are read as plain strings.
     */
    public static void handleLoginInfo(String info) {
        // Decrypts the userInfo in a login push, sets LogsByFeature.userEmail, and, when both
        // email and platform are present, regenerates the token. It then replaces every stored
        // website for that platform with one scan-type-0 row that carries the pushed token. All
        // failures are printed and ignored.
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(info);
            // The data element is turned back into JSON text and parsed again. A missing "data"
            // throws here and is caught below.
            String infoStr = jsonObject.get("data").toString();

            if (WearUtils.isEmpty(infoStr)) {
                return;
            }

            JsonObject dataInfo = (JsonObject) jsonParser.parse(infoStr);
            // The encrypted userInfo is decrypted with decryptAuto. An empty result stops
            // processing before any state changes.
            String decodeInfo = AESUtil.decryptAuto(dataInfo.get("userInfo").getAsString());

            if (WearUtils.isEmpty(decodeInfo)) {
                return;
            }

            // A missing or JSON-null token becomes an empty string rather than a failure.
            String token = dataInfo.has("token") && !dataInfo.get("token").isJsonNull() ? dataInfo.get("token").getAsString() : "";

            // Parsed into a raw HashMap, so email and platform are cast from whatever type Gson
            // produced. A non-string value throws and is caught.
            Map info2Map = WearUtils.gson.fromJson(decodeInfo, HashMap.class);
            if (info2Map != null) {
                String email = (String) info2Map.get("email");
                String pf = (String) info2Map.get("platform");
                // Assigned even when email is null or platform is missing, so the cache may be
                // cleared here.
                LogsByFeature.userEmail = email;

                if (!WearUtils.isEmpty(email) && !WearUtils.isEmpty(pf)) {
                    // The token is generated before the DAO rows are replaced; saveWebsiteLogin
                    // does the same steps in the opposite order.
                    TokenUtils.genToken(email, "0", pf, null, null);

                    // delete
                    List<Website> websiteList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(pf);
                    // Every row found for the platform key is deleted. Rows other than the same
                    // scan-type-0 account first get a logout message, while the matching row is
                    // deleted silently and then re-added below.
                    if (websiteList != null) {
                        for (int i = 0; i < websiteList.size(); i++) {
                            Website w = websiteList.get(i);

                            if (w.getScanType() != 0 || !w.getPlatform().equals(pf) || !w.getUserName().equals(email)) {
                                if (w.getScanType() == 2) {
                                    if (w.getOpenTipSetting() == 0) {
                                        TipsUtil.setCurrentWebsite(null);
                                    }
                                }

                                if (w.getScanType() == 2) {
                                    EventBus.getDefault().post(new ChangeWebsiteEvent(w.getId()));
                                }

                                LoginUtil.sendWebsiteLogout(w);
                            }

                            DaoUtils.getWebsiteDao().delT(w);
                        }
                    }

                    // add
                    Website website = new Website();
                    // The platform is escaped with sqliteEscape before it is stored in the new
                    // row.
                    website.setPlatform(DatabaseHelper.sqliteEscape(pf));
                    website.setUserName(email);
                    // For scan type 0 the uid is the email itself.
                    website.setUid(email);
                    website.setToken(WearUtils.isEmpty(token) ? "" : token);
                    website.setScanType(0);
                    website.setSelected(1);

                    DaoUtils.getWebsiteDao().add(website);

                    // The email is also stored under scanNameKey in shared preferences.
                    SPUtils.putString(WearUtils.application, InitUtils.scanNameKey, email);

                    // Lets listeners rebuild any code that depends on the current login.
                    EventBus.getDefault().post(new CamCodeRefreshEvent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the scanned QR data to /app/qr/signin together with this app's uid, platform name,
     * local IP and the local server's LAN HTTP and HTTPS ports.
     */
    public static void postQrSignIn(String source, final LoginSignCallBack signInCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("qrData", source);
        map.put("uid", WearUtils.application.uid);
        map.put("pf", TokenUtils.getPlatformName());
        map.put("supportToyStatus", 1);
        map.put("ip", WearUtils.getIpAddress());
        map.put("port", MyApplication.localServer.lanHttpPort);
        // The HTTPS port is sent under the key "sslPost".
        map.put("sslPost", MyApplication.localServer.lanHttpsPort);

        NetworkNewUtils.getInstance(WearUtils.application).post("/app/qr/signin", map,
                new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String str) {
                    }

                    @Override
                    public void onError(NetException e) {
                    }
                });
    }

    /**
     * Sends the same request as postQrSignIn and then handles the reply. On a valid result it
     * decrypts the data, stores the email in LogUtils.loginEmail and loads the tip config for it.
     * When a callback is given it also reports success, posts NotifyWebLogin(1, qrData) and
     * connects the WebSocket. Failure paths reset the tip config and log an error.
     */
    public static void signInByQr(final String from, final String qrData, final WebsiteFragment websiteFragment,
                                  final LoginSignCallBack signInCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("qrData", qrData);
        // uid comes from the fragment's activity, so websiteFragment and its mainActivity must be
        // non-null or this throws before any request is sent.
        map.put("uid", websiteFragment.mainActivity.application.uid);
        map.put("pf", TokenUtils.getPlatformName());
        map.put("supportToyStatus", 1);
        map.put("ip", WearUtils.getIpAddress());
        map.put("port", MyApplication.localServer.lanHttpPort);
        map.put("sslPost", MyApplication.localServer.lanHttpsPort);

        NetworkNewUtils.getInstance(WearUtils.application).post("/app/qr/signin", map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                if (!WearUtils.isEmpty(response)) {

                    try {
                        final SignInDataBean signInDataBean = new Gson().fromJson(response, SignInDataBean.class);

                        // Success needs a parsed bean, result true and non-null data; anything
                        // else takes the error branch below.
                        if (signInDataBean != null && signInDataBean.isResult() && signInDataBean.getData() != null) {
                            // The data value is turned into a string and decrypted with
                            // decryptWithBean before being parsed as a map.
                            String decodeData = AESUtil.decryptWithBean(signInDataBean.getData().toString());
                            Map dataMap = WearUtils.gson.fromJson(decodeData, HashMap.class);

                            if (dataMap != null) {
                                String email = (String) dataMap.get("email");
                                // Stored even when no callback is given; later removeWebsite and
                                // tip-config checks compare against it.
                                LogUtils.loginEmail = email;
                                TipHttpRequest.loadModelConfig(email);

                                // The NotifyWebLogin event and the WebSocket connect happen only
                                // when a callback is given.
                                if (signInCallBack != null) {
                                    signInCallBack.onSignInSuccess(email);
                                    EventBus.getDefault().post(new ControlLinkFragment.NotifyWebLogin(1, qrData));
                                    MyApplication.webSocketClient.connect(
                                            WearUtils.getWsUrl(false), false);
                                }
                            }
                        } else {
                            TipHttpRequest.loadModelConfig(null);
                            // A null bean gets the generic config error with code "400"; otherwise
                            // the server's own message is logged.
                            String msg = signInDataBean == null ?
                                    String.format(websiteFragment.mainActivity.getString(R.string.app_request_config_error), "400")
                                    : signInDataBean.getMessage();
                            Log.d("error", msg);
                        }
                    } catch (Exception e) {
                        // Parse or decrypt failures are only logged; the tip config is not reset
                        // on this path.
                        Log.d("error", e.getMessage());
                    }
                } else {
                    TipHttpRequest.loadModelConfig(null);
                    Log.e("error", String.format(websiteFragment.mainActivity.getString(R.string.app_request_config_error), "400"));
                }
            }

            @Override
            public void onError(NetException e) {
                TipHttpRequest.loadModelConfig(null);
                Log.e("error", String.format(websiteFragment.mainActivity.getString(R.string.app_request_config_error), "400"));
            }
        });
    }

    /**
     * info is plain JSON holding email and platform. If the account is not logged in elsewhere, it
     * signs in with the QR data and saves the account. If it is, it asks the user on the current
     * activity, and Confirm sends a login request, signs in and saves. With no current activity it
     * saves the account without signing in.
     */
    public static void handleLoginRequest(final String info, final String qrData) {
        try {
            Map info2Map = WearUtils.gson.fromJson(info, HashMap.class);
            if (info2Map != null) {
                final String email = (String) info2Map.get("email");
                final String platform = (String) info2Map.get("platform");

                checkUserIsLogin(
                        0,
                        email, platform, "", 0, new OnCheckUserIsLogin() {
                            @Override
                            public void onNotLogin() {
                                try {
                                    qrSignIn(qrData, null);
                                    // The assignment inside the argument sets
                                    // LogsByFeature.userEmail to email and passes the same value
                                    // on.
                                    saveLoginAccount(LogsByFeature.userEmail = email, platform, qrData, info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoggedIn(final String uid, final String type, final String userName,
                                                   final String deviceName, final String showName,
                                                   final String platform, final String time) {
                                // The platform parameter here shadows the outer one; both hold the
                                // platform sent to checkUserIsLogin.
                                if (WearUtils.application.getCurrentActivity() != null) {
                                    // The dialog is built inside runOnUiThread because the check's
                                    // callback is not guaranteed to run on the main thread.
                                    WearUtils.application.getCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String deviceNameStr;
                                                String loginTimeStr;
                                                String showNameStr;

                                                // Each piece is either " (value)" or a single space,
                                                // so the formatted sentence keeps its spacing when a
                                                // value is empty.
                                                if (!WearUtils.isEmpty(deviceName)) {
                                                    deviceNameStr = " (" + deviceName + ")";
                                                } else {
                                                    deviceNameStr = " ";
                                                }

                                                if (!WearUtils.isEmpty(time)) {
                                                    loginTimeStr = " at " + DateUtils.formatDate(time);
                                                } else {
                                                    loginTimeStr = " ";
                                                }

                                                if (!WearUtils.isEmpty(showName)) {
                                                    showNameStr = " (" + showName + ")";
                                                } else {
                                                    showNameStr = " ";
                                                }

                                                // The scan_logged_error resource takes showName,
                                                // deviceName and time, in that order.
                                                String message = String.format(WearUtils.application.getString(R.string.scan_logged_error),
                                                        showNameStr, deviceNameStr, loginTimeStr);

                                                Log.d(LoginUtil.getTag(), "run: " + WearUtils.application.getCurrentActivity());
                                                CommonAdaptDialog dialog = new CommonAdaptDialog(WearUtils.application.getCurrentActivity(),
                                                        message, WearUtils.application.getString(R.string.common_ok),
                                                        WearUtils.application.getString(R.string.common_cancel), false,
                                                        new CommonAdaptDialog.ClickListener() {
                                                            @Override
                                                            public void doConfirm() {
                                                                // An empty showPlatform leaves modelId out; uid is
                                                                // this app's uid and goes in the top-level "from"
                                                                // field.
                                                                LoginUtil.sendLoginRequest(uid, type, userName, platform, "");
                                                                qrSignIn(qrData, null);
                                                                saveLoginAccount(LogsByFeature.userEmail = email, platform, qrData, info);
                                                            }

                                                            // Cancel leaves everything unchanged; the existing
                                                            // login elsewhere stays and nothing is saved.
                                                            @Override
                                                            public void doCancel() {
                                                            }
                                                        });

                                                dialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    // Without an activity to ask on, only the local account is
                                    // saved; no sign-in or login request is sent.
                                    saveLoginAccount(LogsByFeature.userEmail = email, platform, qrData, info);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a single-account removal push while holding LOCK. If there is no usable current
     * activity, the app exits instead. Otherwise it finds the first website whose scan type and
     * identifier match the pushed user and passes it to handleAccountConflict with type 1.
     */
    public static void onRemoveLoginMsg(String msg) {
        synchronized (LOCK) {
            try {
                Log.d(TAG, "removeLoginMsgL0003: " + WearUtils.application.getCurrentActivity());

                // exit when there is no usable activity to show the message on
                try {
                    if (WearUtils.application.getCurrentActivity() == null) {
                        Log.d(TAG, "removeLoginMsgL0003 null: " + WearUtils.application.getCurrentActivity());
                        MyApplication.exitApp();
                        return;
                    } else if (WearUtils.application.getCurrentActivity().isFinishing()
                            || WearUtils.application.getCurrentActivity().isDestroyed()) {
                        Log.d(TAG, "removeLoginMsgL0003 isFinishing: " + WearUtils.application.getCurrentActivity()
                                + "  " + WearUtils.application.getMainActivity());
                        MyApplication.exitApp();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A body without "data" leaves dataObj null, and the next line throws into the
                // outer catch.
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String userType = dataObj.optString("userType");
                String userName = dataObj.optString("userName");

                String deviceName = dataObj.optString("deviceName");
                String showName = dataObj.optString("showName");
                String loginTime = dataObj.optString("loginTime");

                // Both the type and the name are required; a message missing either is ignored.
                if (WearUtils.isEmpty(userType) || WearUtils.isEmpty(userName)) {
                    return;
                }

                List<Website> websites = DaoUtils.getWebsiteDao().findAllWebsite();

                for (int i = 0; i < websites.size(); i++) {
                    Website w = websites.get(i);

                    // Types "2" and "13" are matched on uid and every other type on user name; the
                    // site's scan type must also match. For example, userType "4" with userName
                    // "m1" matches a scan-type-4 site named "m1".
                    if (userType.equals("2")) {
                        if (w.getUid().equals(userName) && userType.equals("" + w.getScanType())) {
                            handleAccountConflict(w, deviceName, 1, null, showName, loginTime);
                            // Only the first matching website is handled; any later duplicates
                            // stay stored.
                            break;
                        }
                    } else if (userType.equals("13")) {
                        if (w.getUid().equals(userName) && userType.equals("" + w.getScanType())) {
                            handleAccountConflict(w, deviceName, 1, null, showName, loginTime);
                            break;
                        }
                    } else {
                        if (w.getUserName().equals(userName) && userType.equals("" + w.getScanType())) {
                            handleAccountConflict(w, deviceName, 1, null, showName, loginTime);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a push that may name several accounts, as comma-separated lists of user names,
     * device names and login times paired by index. It finds every stored website matching an
     * entry, on uid for types "2" and "13" and on user name for "4". If any match, it hands the
     * whole list to handleAccountConflict in list mode. Runs under LOCK; exceptions are recorded
     * and swallowed.
     */
    public static void handleRemoveLogin(String msg) {
        synchronized (LOCK) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String userType = dataObj.optString("userType");
                String userName = dataObj.optString("userName");
                String deviceName = dataObj.optString("deviceName");
                String loginTime = dataObj.optString("loginTime");

                if (WearUtils.isEmpty(userType)
                        || WearUtils.isEmpty(userName)) {
                    return;
                }

                // Missing device names or times become "". For example, userName "a,b", deviceName
                // "P1" and loginTime "" give the entries (a, P1, "") and (b, "", "").
                String[] temp = userName.split(",");
                String[] deviceTemp = deviceName.split(",");
                String[] loginTimeTemp = loginTime.split(",");

                List<RemoveLoginDataBean> removeLoginList = new ArrayList<>();

                for (int i = 0; i < temp.length; i++) {
                    String deviceNameStr = "";
                    String timeStr = "";

                    if (i < deviceTemp.length) {
                        if (!WearUtils.isEmpty(deviceTemp[i])) {
                            deviceNameStr = deviceTemp[i];
                        }
                    }

                    if (i < loginTimeTemp.length) {
                        if (!WearUtils.isEmpty(loginTimeTemp[i])) {
                            timeStr = loginTimeTemp[i];
                        }
                    }

                    removeLoginList.add(new RemoveLoginDataBean(userType, temp[i], deviceNameStr, timeStr));
                }

                // Needed because a name like "," splits into an empty array even though the string
                // itself is not empty.
                if (removeLoginList.size() <= 0) {
                    return;
                }

                List<Website> websites = DaoUtils.getWebsiteDao().findAllWebsite();
                List<RemoveWebsiteDataBean> rList = new ArrayList<>();

                for (int i = 0; i < websites.size(); i++) {
                    // Every website is checked against every entry, so one site matching two
                    // entries is added twice.
                    for (int j = 0; j < removeLoginList.size(); j++) {
                        RemoveLoginDataBean removeLoginDataBean = removeLoginList.get(j);
                        Website w = websites.get(i);

                        // All entries were built with this same userType, so the check passes for
                        // each of them.
                        if (userType.equals(removeLoginDataBean.getUserType())) {
                            // Only "2", "13" and "4" have cases; any other type collects nothing
                            // and the method returns below.
                            switch (removeLoginDataBean.getUserType()) {
                                case "2":
                                    if (w.getUid().equals(removeLoginDataBean.getUserName())) {
                                        rList.add(new RemoveWebsiteDataBean(userType, removeLoginDataBean.getDeviceName(),
                                                w, removeLoginDataBean.getLoginTime()));
                                    }
                                    break;
                                case "13":
                                    if (w.getUid().equals(removeLoginDataBean.getUserName())) {
                                        rList.add(new RemoveWebsiteDataBean(userType, removeLoginDataBean.getDeviceName(),
                                                w, removeLoginDataBean.getLoginTime()));
                                    }
                                    break;
                                case "4":
                                    if (w.getUserName().equals(removeLoginDataBean.getUserName())) {
                                        rList.add(new RemoveWebsiteDataBean(userType, removeLoginDataBean.getDeviceName(),
                                                w, removeLoginDataBean.getLoginTime()));
                                    }
                                    break;
                            }
                        }
                    }
                }

                if (rList.size() <= 0) {
                    return;
                }

                // A null website with type 0 selects list mode, with the refresh event posted at
                // once and a delayed dialog.
                handleAccountConflict(null, null, 0, rList, null, null);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down connection state after a logout or removal. Type "0" drops the socket-io path and
     * URL settings and disconnects the log client. When no website remains, the uid socket
     * settings are dropped and the main socket-io client disconnects. platformType must be
     * non-null.
     */
    public static void cleanupConnections(String platformType) {
        if (platformType.equals("0")) {
            SPUtils.remove(WearUtils.application, WearUtils.buildKey("socket_io_path_key"));
            SPUtils.remove(WearUtils.application, WearUtils.buildKey("socket_io_url_key"));
            SocketIoLogClient.getInstance().disconnect();
        }

        // no website left: drop the stored socket settings
        if (DaoUtils.getWebsiteDao().findAllWebsite() == null ||
                DaoUtils.getWebsiteDao().findAllWebsite().size() <= 0) {
            SPUtils.remove(WearUtils.application, WearUtils.buildKey("uid_socket_io_path_key"));
            SPUtils.remove(WearUtils.application, WearUtils.buildKey("uid_socket_io_url_key"));
            SocketIoClient.getInstance().disconnect();
        }

        // DxLiveUtil stops only when the type-13 lookup returns null; a non-null empty result
        // leaves it running.
        if (DaoUtils.getWebsiteDao().findWebsiteAllType13() == null) {
            DxLiveUtil.getInstance().stop();
        }
    }

    /**
     * Builds {"type":"L0001","data":{"userType","userName","platform"}} and hands it to
     * sendScanLoginMsg. The int type is sent as a string.
     */
    public static void sendUserLoginMsg(int type, String userName, String platform) {
        Map mMap = new HashMap();

        try {
            mMap.put("type", "L0001");
            Map dataMap = new HashMap();
            dataMap.put("userType", "" + type);
            dataMap.put("userName", userName);
            dataMap.put("platform", platform);
            mMap.put("data", dataMap);

            sendScanLoginMsg(mMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an L0006 message with the user name under "email" and, when uid is non-empty, a
     * modelId. It then clears connections for the type, resets LanApiCommandUtil and calls
     * DXDLogKit.log(null). The message is handed to the WebSocket client before the cleanup runs.
     */
    public static void sendLogoutMsg(String type, String userName, String platform, String uid) {
        Map mMap = new HashMap();

        try {
            mMap.put("type", "L0006");
            Map dataMap = new HashMap();
            dataMap.put("userType", type);
            dataMap.put("email", userName);
            dataMap.put("platform", platform);

            if (!WearUtils.isEmpty(uid)) {
                dataMap.put("modelId", uid);
            }

            mMap.put("data", dataMap);
            sendScanLoginMsg(mMap);

            cleanupConnections(type);
            LanApiCommandUtil.getInstance().reset();

            DXDLogKit.log(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an L0002 message whose top-level "from" is uid. showPlatform, when non-empty, is sent
     * as modelId.
     */
    public static void sendLoginRequest(String uid, String type, String userName, String platform, String showPlatform) {
        Map mMap = new HashMap();

        try {
            mMap.put("from", uid);
            mMap.put("type", "L0002");
            Map dataMap = new HashMap();
            dataMap.put("userType", type);
            dataMap.put("userName", userName);
            dataMap.put("platform", platform);

            if (!WearUtils.isEmpty(showPlatform)) {
                dataMap.put("modelId", showPlatform);
            }

            mMap.put("data", dataMap);

            sendScanLoginMsg(mMap);

            // Called right after queueing; a failure in building the map skips it along with the
            // send.
            DXDLogKit.log(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the id sent as modelId for each scan type: 0 sends none, 2 and 13 send the uid, and 4
     * sends the model id. Other scan types send nothing and skip the connection cleanup.
     */
    public static void sendWebsiteLogout(Website w) {
        switch (w.getScanType()) {
            case 0:
                sendLogoutMsg("0", w.getUserName(), w.getPlatform(), "");
                break;
            case 2:
                sendLogoutMsg("2", w.getUserName(), w.getPlatform(), w.getUid());
                break;
            case 4:
                sendLogoutMsg("4", w.getUserName(), w.getPlatform(), w.getModelId());
                break;
            case 13:
                sendLogoutMsg("13", w.getUserName(), w.getPlatform(), w.getUid());
                break;
        }
    }

    /**
     * Every outgoing login message goes through here. The map is serialized with the shared Gson
     * and sent at once when the socket is connected, or appended to
     * WebSocketClient.pendingMessages otherwise. When the application or the client is null, the
     * message is dropped without notice.
     */
    public static void sendScanLoginMsg(Map map) {
        if (WearUtils.application == null || MyApplication.webSocketClient == null) {
            return;
        }

        String msg = WearUtils.gson.toJson(map);

        Log.d(TAG, "sendScanLoginMsg: " + msg);

        if (MyApplication.webSocketClient.isConnected()) {
            MyApplication.webSocketClient.sendText(msg);
        } else {
            WebSocketClient.pendingMessages.add(msg);
        }
    }

    /**
     * Sends one L0010 message listing the enabled scan-type-13 websites by uid and platform, with
     * source "1", this app's uid as "from" and the device name as "sid". If no such website
     * exists, nothing is sent.
     */
    public static void sendDxLiveLoginList(List<Website> all) {
        Map mMap = new HashMap();

        try {
            mMap.put("type", "L0010");
            Map dataMap = new HashMap();
            List list = new ArrayList();

            for (int i = 0; i < all.size(); i++) {
                Website w = all.get(i);

                if (w.isEnable() && w.getScanType() == 13) {
                    Map itemMap = new HashMap();
                    itemMap.put("userType", "13");
                    itemMap.put("uid", w.getUid());
                    itemMap.put("platform", w.getPlatform());
                    list.add(itemMap);
                }
            }

            if (list.size() <= 0) {
                return;
            }

            dataMap.put("dataInfo", list);
            dataMap.put("source", "1");
            mMap.put("data", dataMap);
            mMap.put("from", WearUtils.application.uid);
            mMap.put("sid", WearUtils.application.deviceName);

            sendScanLoginMsg(mMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one L0004 message listing the enabled scan-type-4 websites by user name and platform,
     * adding modelId when present. Unlike the type-13 list, it has no from or sid. Nothing is sent
     * when the list is empty.
     */
    public static void sendCamLoginList(List<Website> all) {
        Map mMap = new HashMap();

        try {
            mMap.put("type", "L0004");
            Map dataMap = new HashMap();
            List list = new ArrayList();

            for (int i = 0; i < all.size(); i++) {
                Website w = all.get(i);

                if (w.isEnable() && w.getScanType() == 4) {
                    Map itemMap = new HashMap();
                    itemMap.put("userType", "4");
                    itemMap.put("userName", w.getUserName());
                    itemMap.put("platform", w.getPlatform());

                    if (!WearUtils.isEmpty(w.getModelId())) {
                        itemMap.put("modelId", w.getModelId());
                    }

                    list.add(itemMap);
                }
            }

            if (list.size() <= 0) {
                return;
            }

            dataMap.put("dataInfo", list);
            mMap.put("data", dataMap);

            sendScanLoginMsg(mMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every website stored under the platform key with one scan-type-0 row for email.
     * Rows other than that same account first get a logout message, and type-13 rows are also
     * removed from DxLiveUtil. The QR source becomes the new row's token, and the token is
     * generated last.
     */
    public static void saveWebsiteLogin(String email, String platform, String source, String userInfo) {
        List<Website> websiteList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(platform);
        if (websiteList != null) {
            for (int i = 0; i < websiteList.size(); i++) {
                Website w = websiteList.get(i);

                if (w.getScanType() != 0 || !w.getPlatform().equals(platform) || !w.getUserName().equals(email)) {
                    if (w.getScanType() == 2) {
                        if (w.getOpenTipSetting() == 0) {
                            TipsUtil.setCurrentWebsite(null);
                        }
                    }

                    if (w.getScanType() == 2) {
                        EventBus.getDefault().post(new ChangeWebsiteEvent(w.getId()));
                    }

                    sendWebsiteLogout(w);

                    if (w.getScanType() == 13) {
                        DxLiveUtil.getInstance().removeWebsite(w.getId());
                    }
                }

                // Deleted even when it matches the incoming account; the fresh row added below
                // takes its place.
                DaoUtils.getWebsiteDao().delT(w);
            }
        }

        // add
        Website website = new Website();
        website.setPlatform(DatabaseHelper.sqliteEscape(platform));
        website.setUserName(email);
        website.setUid(email);
        // The QR payload passed in as source is stored as the website token; an empty value
        // becomes "".
        website.setToken(WearUtils.isEmpty(source) ? "" : source);
        website.setScanType(0);
        website.setSelected(1);

        DaoUtils.getWebsiteDao().add(website);

        SPUtils.putString(WearUtils.application, InitUtils.scanNameKey, email);

        EventBus.getDefault().post(new CamCodeRefreshEvent());

        // Runs after the DAO row and preference are written.
        TokenUtils.genToken(email, "0", platform, null, null);
    }

    @SuppressLint({})
    public static void showCommonDialog(String msg, final int type) {
        // With no current activity nothing is shown and no refresh event is posted, whatever the
        // type.
        Activity a = WearUtils.application.getCurrentActivity();

        if (a != null) {
            if (a.isDestroyed()) {
                // For a destroyed activity the dialog is skipped, but type 1 still posts the
                // refresh event so listeners are not left waiting.
                if (type == 1) {
                    EventBus.getDefault().post(new CheckLoginRemoveRefreshEvent());
                }
                return;
            }

            com.allania.lvs.connect.widget.CommonDialog dialog = new CommonDialog(a, msg,
                    WearUtils.application.getString(R.string.common_ok),
                    false, true,
                    new com.allania.lvs.connect.widget.CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {
                        }

                        @Override
                        public void doCancel() {
                        }
                    });

            // The dialog is shown before styling and before the dismiss listener is attached.
            dialog.show();
            dialog.styleConfirmButtonPink();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only type 1 posts the refresh on dismiss; type 0 callers have already posted
                    // it themselves.
                    if (type == 1) {
                        EventBus.getDefault().post(new CheckLoginRemoveRefreshEvent());
                    }
                }
            });
        }
    }

    /**
     * URL-decodes a value as UTF-8, with null or "" giving "". "+" becomes a space and %XX
     * sequences are decoded, so "My+Phone%21" gives "My Phone!". A malformed % sequence throws
     * IllegalArgumentException, which is not caught here and goes up to the caller. The getBytes
     * round trip keeps the text unchanged because Android's default charset is UTF-8.
     */
    public static String decodeString(String uid) {
        if (uid == null || uid.equals("")) {
            return "";
        }

        try {
            return URLDecoder.decode(new String(uid.getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 is reported unsupported.
        return "";
    }
}
