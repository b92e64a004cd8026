/*
 * Manages the app's login tokens and WebSocket address. genToken requests a gtoken/rtoken pair for
 * one account, stores both encrypted in shared preferences and in WearUtils statics, and points
 * the socket.io and WebSocket clients at the addresses the server returns. fetchWebSocketUrl
 * fetches the WebSocket server, uid and key pair, and retries five seconds after a failure through
 * the shared main-thread handler. When that uid has changed it calls checkUidMismatch, which
 * re-runs genToken for the stored websites. The clear and logout methods undo this state;
 * logoutAndShowDialog also sends a logout message per website and shows one logout popup at a
 * time.
 */
package com.allania.lvs.connect.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.allania.lvs.connect.bean.GenTokenBean;
import com.allania.lvs.connect.bean.RTokenEndReflashEvent;
import com.allania.lvs.connect.bean.SocketIoPathBean;
import com.allania.lvs.connect.bean.WSTokenBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.socketio.SocketIoLogClient;
import com.allania.lvs.connect.widget.LoginOutPop;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TokenUtils {

    /**
     * Holds the popup shown by logoutAndShowDialog across calls, so a call made while it is still
     * showing does not open a second one.
     */
    public static LoginOutPop loginOutPop;
    /**
     * Bound to the main looper, so popups and the delayed WebSocket URL retries run on the UI
     * thread whatever thread queued them.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static LoginOutPop getLoginOutPop() {
        return loginOutPop;
    }

    public static LoginOutPop setLoginOutPop(LoginOutPop loginOutPop) {
        TokenUtils.loginOutPop = loginOutPop;
        return loginOutPop;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Callback for genToken: isSuccess is true with an empty message on success, otherwise false
     * with a server or error message.
     */
    public interface TokenInitListen {
        void onResult(boolean isSuccess, String msg);
    }

    public interface WsTokenInitListen {

    }

    /**
     * genToken calls this after it stores socket.io addresses for userType "0"; it posts an empty
     * parameter map.
     */
    public static void checkAccountInfo() {
        NetworkNewUtils.getInstance(WearUtils.application).post("/connect/account/checkAccountInfo", new HashMap<>(), new ResponseSimpleCallBack<String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(NetException exception) {

            }
        });
    }


    /**
     * Builds the "signature" field of genToken: the platform name, app version and ver are joined
     * with "-#-" and encoded, then "-#-" and the current time in milliseconds are appended and the
     * whole string is AES-encrypted with the fixed key and IV below. For ver "u1##2" the plain
     * text is encode("connect-android-#-<version>-#-u1##2") + "-#-" + millis.
     */
    public static String buildSignature(String ver) {// signature for the gtoken request
        long time = System.currentTimeMillis();
        String sign_pre = WearUtils.encode(getPlatformName() + "-#-" + WearUtils.version + "-#-" + ver);
        // The timestamp is added after encoding, outside the encoded part, so the signature
        // changes on each call.
        sign_pre += "-#-" + time;
        String deKey = "your-aes-key-16b";
        String deviv = "your-aes-iv--16b";

        return AESUtil.encryptWithKeysEncoded(sign_pre, deKey, deviv);
    }


    /**
     * Keeps the stored tokens while at least one website is enabled; a null list, an empty list or
     * a list with only disabled websites clears both tokens and the scan name key.
     */
    public static void clearTokenIfNoWebsite() {
        List<Website> all = DaoUtils.getWebsiteDao().findAllWebsite();

        if (all != null && all.size() > 0) {
            for (Website w : all) {
                if (w.isEnable()) {
                    return;
                }
            }
        }
        Log.d("RequestInterceptor", "isEmptyRemoveToken: ");
        // Both the stored copy and the in-memory WearUtils copy are cleared, so neither is used
        // again after this call.
        SPUtils.remove(WearUtils.application, "gen_token_Key");
        SPUtils.remove(WearUtils.application, "r_token_Key");
        WearUtils.gToken = "";
        WearUtils.rToken = "";
        SPUtils.remove(WearUtils.application, InitUtils.scanNameKey);
    }

    /**
     * Validates the account, posts it with a signature to the gtoken endpoint and, on a successful
     * result, stores the tokens, updates socket and WebSocket addresses, then connects the
     * WebSocket client. Each outcome is reported through listener, which may be null.
     */
    public static void genToken(String userName, String userType, String platform,Map wsSyncMap, TokenInitListen listener) {
        // An empty userName or userType fails before any request is sent, with the app data error
        // code in the message.
        if (WearUtils.isEmpty(userName) || WearUtils.isEmpty(userType)) {
            if (listener != null) {
                listener.onResult(false, "user account is empty[" + NetException.APP_DATA_ERROR + "]");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userName", userName);
        map.put("userType", userType);
        map.put("platform", platform);
        map.put("pf", getPlatformName());
        map.put("ver", WearUtils.version);
        // The signed value is userName and userType joined by "##", e.g. "u1##2" for uid u1 and
        // userType "2".
        String ver = userName + "##" + userType;
        map.put("signature", buildSignature(ver));
        // Uses the uid held by the application; fetchWebSocketUrl updates it before it triggers
        // checkUidMismatch, so those requests carry the new uid.
        map.put("uid", WearUtils.application.uid);
        NetworkNewUtils.getInstance(WearUtils.application).post("/api/connect/genGtoken", map, new ResponseSimpleCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                if (WearUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onResult(false, WearUtils.getErrorHeader() + " [" + NetException.SERVICE_DATA_ERROR + "]");
                    }
                    return;
                }
                Log.d("RequestInterceptor", "onRequestComplete");
                Gson gson = new Gson();
                // A body that parses to null is handled below like an empty body, as a service
                // data error.
                GenTokenBean tokenBean = gson.fromJson(data, GenTokenBean.class);
                if (tokenBean == null) {
                    if (listener != null) {
                        listener.onResult(false, WearUtils.getErrorHeader() + " [" + NetException.SERVICE_DATA_ERROR + "]");
                    }
                    return;
                }
                GenTokenBean.DataBean dataBean = tokenBean.getData();
                // Both a true result flag and a data object are needed; otherwise the server
                // message is passed to the listener.
                if (tokenBean.isResult() && dataBean != null) {
                    // The tokens are encrypted with the stored key before they are saved, and the
                    // same encrypted strings are kept in WearUtils.gToken and rToken.
                    String gToken = AESUtil.encryptWithStoredKey(dataBean.getGtoken());
                    String rToken = AESUtil.encryptWithStoredKey(dataBean.getRtoken());
                    SPUtils.put(WearUtils.application, "gen_token_Key", gToken);
                    SPUtils.put(WearUtils.application, "r_token_Key", rToken);
                    WearUtils.gToken = gToken;
                    WearUtils.rToken = rToken;
                    // wtoken and the WebSocket server URL are only replaced when the response
                    // carries a non-empty value; otherwise the previous values stay.
                    if (!WearUtils.isEmpty(dataBean.getWtoken())) {
                        WearUtils.application.wtoken = dataBean.getWtoken();
                    }
                    if (!WearUtils.isEmpty(dataBean.getWs_server_url_new())) {
                        WearUtils.wsServerUrl = dataBean.getWs_server_url_new();
                    }
                    // socket.io log client settings are taken only for userType "0", and only when
                    // both URL and path are present; they are persisted encrypted under encoded
                    // keys and then applied to the running client.
                    if (userType.equals("0") && !WearUtils.isEmpty(dataBean.getConnect_socktio_url()) && !WearUtils.isEmpty(dataBean.getSocketIoPath())) {
                        SPUtils.put(WearUtils.application, WearUtils.encode("socket_io_url_key"), AESUtil.encryptWithStoredKey(dataBean.getConnect_socktio_url()));
                        SPUtils.put(WearUtils.application, WearUtils.encode("socket_io_path_key"), AESUtil.encryptWithStoredKey(dataBean.getSocketIoPath()));
                        SocketIoLogClient.getInstance().setPath(new SocketIoPathBean(dataBean.getConnect_socktio_url(), dataBean.getSocketIoPath()));
                        checkAccountInfo();
                    }

                    // The uid socket.io address applies to every user type, again only when both
                    // path and URL are non-empty.
                    if (!WearUtils.isEmpty(dataBean.getUid_socketio_path()) && !WearUtils.isEmpty(dataBean.getUid_socketio_url())) {
                        SPUtils.put(WearUtils.application, WearUtils.encode("uid_socket_io_url_key"), AESUtil.encryptWithStoredKey(dataBean.getUid_socketio_url()));
                        SPUtils.put(WearUtils.application, WearUtils.encode("uid_socket_io_path_key"), AESUtil.encryptWithStoredKey(dataBean.getUid_socketio_path()));
                        SocketIoClient.getInstance().setPath(new SocketIoPathBean(dataBean.getUid_socketio_url(), dataBean.getUid_socketio_path()));
                    }
                    // Only userType "2" and "13" hand wsSyncMap to the WebSocket client. For every
                    // other type the map is ignored.
                    if(userType.equals("2") || userType.equals("13")){
                        if(wsSyncMap != null && !WearUtils.isEmptyMap(wsSyncMap)){
                            MyApplication.webSocketClient.setPendingSyncProtocol(wsSyncMap);
                        }
                    }
                    // The pending sync map is set above before this connect, so it is already in
                    // place when the connection is opened.
                    MyApplication.webSocketClient.connect(WearUtils.getWsUrl(false), true);
                    if (listener != null) {
                        listener.onResult(true, "");
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false, tokenBean.getMessage());
                    }
                }

            }

            @Override
            public void onError(NetException exception) {
                // Network failures are logged under S0003 with the exception message and code
                // before the listener gets the message.
                LogUtils.error("S0003", exception.message + "[" + exception.getCode() + "]");
                if (listener != null) {
                    listener.onResult(false, exception.getMessage());
                }
            }
        });
    }

    /**
     * Re-issues tokens for the stored websites after the uid has changed; returns at once if no
     * website is enabled.
     */
    public static void checkUidMismatch() {
        try {
            List<Website> all = DaoUtils.getWebsiteDao().findAllWebsite();
            boolean enable = false;
            if (all != null && all.size() > 0) {
                for (Website w : all) {
                    if (w.isEnable()) {
                        enable = true;
                    }
                }
            }

            // This check also covers a null list, so the loop below only runs on a non-null list
            // with an enabled website.
            if (!enable) {
                return;
            }

            // Runs for each stored website. A disabled website, or a scan type other than 0, 2, 13
            // or 4, leaves userName empty, so genToken fails before sending and the listener only
            // logs that failure.
            for (Website w : all) {
                String userName = "";
                String userType = "0";
                Map wsSyncMap = null;
                boolean enable1 = w.isEnable();
                if (enable1) {
                    int scan_type = w.getScanType();
                    switch (scan_type) {
                        case 0:
                            userName = w.getUid();
                            userType = "0";
                            break;
                        case 2:
                            userName = w.getUid();
                            userType = "2";
                            break;
                        case 13:
                            userName = w.getUid();
                            userType = "13";
                            // Type 13 builds a sync map with one dataInfo entry holding this
                            // website's uid and platform, and source "1"; genToken hands it to the
                            // WebSocket client for types "2" and "13".
                            wsSyncMap = new HashMap();
                            List dataInfoList = new ArrayList();
                            Map dataInfoMap = new HashMap();
                            dataInfoMap.put("uid", w.getUid());
                            dataInfoMap.put("platform", w.getPlatform());
                            dataInfoList.add(dataInfoMap);
                            wsSyncMap.put("dataInfo", dataInfoList);
                            wsSyncMap.put("source", "1");
                            break;
                        case 4:
                            // Type 4 signs in with the model id instead of the uid.
                            userName = w.getModelId();
                            userType = "4";
                            break;
                    }
                }

                String finalUserName = userName;
                String finalUserType = userType;
                // The platform sent to genToken is always empty on this path.
                String finalPlatform = "";
                genToken(userName, userType, finalPlatform,wsSyncMap,new TokenInitListen() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        LogUtils.error("S0003", "uid 不一致 isSuccess = " + isSuccess +"  message = " + msg + "   userName = " + finalUserName + " platform = " + finalPlatform + "  userType = " + finalUserType);
                    }
                });

            }
        } catch (Exception e) {
            // Any exception stops the loop, so websites after the failing one get no new token.
            e.printStackTrace();
            LogUtils.error("S0003", "uid 不一致 error = " + e.getMessage());
        }


    }

    /**
     * Unlike clearTokenIfNoWebsite, this always clears the tokens, deletes every stored website
     * and stops DxLiveUtil, whatever websites are enabled.
     */
    public static void clearAllTokens(Context context) {
        SPUtils.remove(context, "gen_token_Key");
        SPUtils.remove(context, "r_token_Key");
        WearUtils.gToken = "";
        WearUtils.rToken = "";
        DaoUtils.getWebsiteDao().delWebsiteAll();
        DxLiveUtil.getInstance().stop();
        SPUtils.remove(WearUtils.application, InitUtils.scanNameKey);
    }

    /**
     * Clears the tokens, sends a logout message for each stored website, stops DxLiveUtil, deletes
     * the websites, posts RTokenEndReflashEvent and then shows the logout popup with msg. The
     * website list must be read before delWebsiteAll, since the logout messages need each
     * website's fields.
     */
    public static void logoutAndShowDialog(Context context, String msg) {
        try {
            SPUtils.remove(context, "gen_token_Key");
            SPUtils.remove(context, "r_token_Key");
            WearUtils.gToken = "";
            WearUtils.rToken = "";
            List<Website> all = DaoUtils.getWebsiteDao().findAllWebsite();
            for (int i = 0; i < all.size(); i++) {
                Website website = all.get(i);
                // The last argument depends on the scan type: model id for 4, uid for 2 and 13,
                // empty for 0; other scan types send no logout message.
                switch (website.getScanType()) {

                    case 4:
                        LoginUtil.sendLogoutMsg(website.getScanType() + "", website.getUserName(), website.getPlatform(), website.getModelId());
                        break;
                    case 2:
                        LoginUtil.sendLogoutMsg(website.getScanType() + "", website.getUserName(), website.getPlatform(), website.getUid());
                        break;
                    case 13:
                        LoginUtil.sendLogoutMsg(website.getScanType() + "", website.getUserName(), website.getPlatform(), website.getUid());
                        break;
                    case 0:
                        LoginUtil.sendLogoutMsg(website.getScanType() + "", website.getUserName(), website.getPlatform(), "");
                        break;
                }
            }

            DxLiveUtil.getInstance().stop();
            DaoUtils.getWebsiteDao().delWebsiteAll();
            EventBus.getDefault().post(new RTokenEndReflashEvent());
            // The popup is created on the main thread through the handler, so this method can be
            // called from any thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // If a popup from an earlier call is still showing, no new one is made and
                    // this msg is not shown.
                    if (getLoginOutPop() != null && getLoginOutPop().isShowing()) {
                        return;
                    }
                    setLoginOutPop(new LoginOutPop(context));
                    getLoginOutPop().show(msg);

                }
            });
        } catch (Exception e) {
            // Any exception skips every later step, including the event and the popup.
            e.printStackTrace();
        }
    }

    /**
     * Set to true on the first successful fetch; the retry task only fetches again while it is
     * false.
     */
    public static boolean webSocketUrlFetched = false;

    /**
     * Posts uid, platform, version and device name to the WebSocket init endpoint; on success it
     * updates the WebSocket URL, wtoken, device name, uid and key pair, then connects using the
     * websites in list.
     */
    public static void fetchWebSocketUrl(String uid, String deviceName, List<Website> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("pf", TokenUtils.getPlatformName());
        params.put("ver", WearUtils.version);
        params.put("deviceName", deviceName);
        // Drops any retry already queued, so a direct call and a pending retry do not both send a
        // request.
        handler.removeCallbacks(wsUrlRetryTask);
        NetworkNewUtils.getInstance(WearUtils.application).postWithParams("/ws/connect/init", params, new ResponseSimpleCallBack<WSTokenBean>() {
            @Override
            public void onSuccess(WSTokenBean data) {
                webSocketUrlFetched = true;
                TokenUtils.getHandler().removeCallbacks(wsUrlRetryTask);
                WSTokenBean.DataBean dataBean = data.getData();
                Log.d("getWebSocketUrl", "onSuccess: " + dataBean.getWs_server_url_new() + "  " + dataBean.getUid() + "  " + dataBean.getX() + "   " + dataBean.getY());
                if (!WearUtils.isEmpty(dataBean.getWtoken())) {
                    WearUtils.application.wtoken = dataBean.getWtoken();
                }
                if (!WearUtils.isEmpty(dataBean.getWs_server_url_new())) {
                    // A URL equal to the default WebSocket server URL is not written, so
                    // WearUtils.wsServerUrl keeps its current value.
                    if (!dataBean.getWs_server_url_new().equals(WearUtils.defaultWsServerUrl)) {
                        WearUtils.wsServerUrl = dataBean.getWs_server_url_new();
                    }
                }
                // The device name is always overwritten: with the returned sid, or with an empty
                // string when sid is empty.
                if (!WearUtils.isEmpty(dataBean.getSid())) {
                    WearUtils.application.deviceName = dataBean.getSid();
                } else {
                    WearUtils.application.deviceName = "";
                }
                if (!WearUtils.isEmpty(dataBean.getUid())) {
                    // The new uid is compared with the stored one and stored; a differing uid then
                    // re-issues tokens for every enabled website, so the requests carry the new uid.
                    boolean uidChanged = !WearUtils.application.uid.equals(dataBean.getUid());
                    WearUtils.application.uid = dataBean.getUid();
                    SPUtils.put(WearUtils.application, WearUtils.application.controlLinksUidKey, WearUtils.application.uid);
                    if (uidChanged) {
                        checkUidMismatch();
                    }
                }
                // Stores the returned X and Y values through WearUtils.saveKeyPair.
                WearUtils.saveKeyPair(dataBean.getX(), dataBean.getY());

                // Each website in list becomes one dataInfo entry with uid, platform and its scan
                // type as a string, e.g. scan type 2 gives userType "2".
                List dataInfoList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    Website website = list.get(i);
                    Map dataInfoMap = new HashMap();
                    dataInfoMap.put("uid", website.getUid());
                    dataInfoMap.put("platform", website.getPlatform());
                    dataInfoMap.put("userType",website.getScanType()+"");
                    dataInfoList.add(dataInfoMap);
                }
                // With websites, the client reconnects with the sync map; with an empty list it
                // just connects using getWsUrl(true), skipped when the client is null.
                if(dataInfoList.size() > 0){
                    Map wsSyncMap = new HashMap();
                    wsSyncMap.put("dataInfo", dataInfoList);
                    wsSyncMap.put("source", "1");
                    WebSocketClient webSocketClient = MyApplication.webSocketClient;
                    webSocketClient.reconnectWithSync(wsSyncMap);
                }else {
                    WebSocketClient client = MyApplication.webSocketClient;
                    if (client != null) {
                        client.connect(WearUtils.getWsUrl(true),true);
                    }
                }

            }

            @Override
            public void onError(NetException exception) {
                // Failures are logged under S0003 with the message and code, then a retry is
                // queued on the handler after 5000 ms.
                Log.d("getWebSocketUrl", "onSuccess: " + exception.getMessage());
                LogUtils.error("S0003", "wToken: " + exception.message + "[" + exception.getCode() + "]");
                // retry after 5 seconds
                TokenUtils.getHandler().postDelayed(wsUrlRetryTask,5000);
            }
        });
    }

    /**
     * Retries the fetch while no fetch has succeeded, reading the current uid, device name and
     * findWebsiteAllType2 list each time, not the arguments of the failed call.
     */
    public static Runnable wsUrlRetryTask = new Runnable() {
        @Override
        public void run() {
            if (!webSocketUrlFetched) {
                Log.d("getWebSocketUrl", "run: " + webSocketUrlFetched);
                fetchWebSocketUrl(WearUtils.application.uid, WearUtils.getDeviceName(), DaoUtils.getWebsiteDao().findWebsiteAllType2());
            }

        }
    };

    /**
     * The same platform name goes into the pf parameters and into the signature built by
     * buildSignature.
     */
    public static String getPlatformName() {
        return "connect-android";
    }
}
