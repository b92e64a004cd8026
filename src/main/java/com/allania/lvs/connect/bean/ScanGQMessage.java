/*
 * Holds one scanned message: an int kind and an encrypted JSON payload, which the typed getters
 * decrypt with AESUtil.decryptAuto and parse with Gson into one of the inner bean classes.
 * reportToService reads the type-1 or type-2 bean for a callback URL, busiType and user fields. It
 * then adds the local server domain, ports, app details and the selected toys, using one of two
 * layouts chosen by busiType, and posts the result as JSON. createAutoReportToService repeats that
 * report on reportTimer, and onCancelReportToService stops it. A new schedule always cancels the
 * previous timer first.
 */
package com.allania.lvs.connect.bean;

import android.util.Log;

import com.google.gson.JsonElement;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.HttpUtils;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanGQMessage {

    /**
     * Timer driving the periodic report, or null when none is scheduled; set by
     * createAutoReportToService, cleared by onCancelReportToService, and read by reportToService
     * only to tag its log line.
     */
    private Timer reportTimer;

    /**
     * Message kind; reportToService only acts on 1 and 2, and any other value leaves the URL empty
     * so nothing is posted.
     */
    public int type;

    /**
     * Encrypted payload; the getters decrypt its toString() form, not a string value taken out of
     * the element.
     */
    public JsonElement data;

    public ScanGQMessage(int type) {
        this.type = type;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JsonElement getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null when data is null or empty, or when decryption or parsing throws, because the
     * exception is swallowed; the other typed getters repeat these steps for their own class.
     */
    public Type0Bean getType0Bean() {
        if (getData() != null && !WearUtils.isEmpty(getData().toString())) {
            try {
                String ss = AESUtil.decryptAuto(getData().toString());
                return WearUtils.gson.fromJson(ss, Type0Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Type1Bean getType1Bean() {
        if (getData() != null && !WearUtils.isEmpty(getData().toString())) {
            try {
                String ss = AESUtil.decryptAuto(getData().toString());
                return WearUtils.gson.fromJson(ss, Type1Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }


    public Type2Bean getType2Bean() {
        if (getData() != null && !WearUtils.isEmpty(getData().toString())) {
            try {
                String ss = AESUtil.decryptAuto(getData().toString());
                return WearUtils.gson.fromJson(ss, Type2Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Type4Bean getType4Bean() {
        if (getData() != null && !WearUtils.isEmpty(getData().toString())) {
            try {
                String ss = AESUtil.decryptAuto(getData().toString());
                return WearUtils.gson.fromJson(ss, Type4Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Type13Bean getType13Bean() {
        if (getData() != null && !WearUtils.isEmpty(getData().toString())) {
            try {
                String ss = AESUtil.decryptAuto(getData().toString());
                return WearUtils.gson.fromJson(ss, Type13Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same steps as getType4Bean(), but decrypts the given string instead of this message's data.
     */
    public Type4Bean getType4Bean(String data) {
        if (!WearUtils.isEmpty(data)) {
            try {
                String ss = AESUtil.decryptAuto(data);
                return WearUtils.gson.fromJson(ss, Type4Bean.class);
            } catch (Exception e) {
            }
        }
        return null;
    }


    /**
     * Builds the legacy callback layout, used whenever busiType is not "3"; every value is a
     * string, including the ports.
     */
    private void getCallBackJson(Map<String, Object> params) {

        String domain = "";
        //域名
        DomainBean domainBean = WearUtils.getDomainBean();
        if (domainBean != null) {
            String ip = domainBean.getIp();
            if (domainBean.isIpv6()) {
                domain = "v6-" + ip.replace(":", "-") + WearUtils.getDomainSuffix();
            } else {
                domain = ip.replace(".", "-") + WearUtils.getDomainSuffix();
            }
        }
        params.put("domain", domain);
        params.put("httpPort", MyApplication.localServer.lanHttpPort + "");
        // The ws ports first copy the HTTP and HTTPS ports and are overwritten below when the
        // separate WebSocket server is in use.
        params.put("wsPort", MyApplication.localServer.lanHttpPort + "");
        params.put("httpsPort", MyApplication.localServer.lanHttpsPort + "");
        params.put("wssPort", MyApplication.localServer.lanHttpsPort + "");


        // With the separate server, both ws and wss report its single wsPort.
        if (WebSocketLocalServer.useDxServer) {
            params.put("wsPort", WebSocketLocalServer.wsPort + "");
            params.put("wssPort", WebSocketLocalServer.wsPort + "");
        }
        params.put("platform", "android");
        params.put("appType", "connect");
        params.put("version", "101");
        params.put("appVersion", WearUtils.appVersion);
        // Toys are keyed by id, so two selected toys with the same id, including the empty id,
        // leave only the later one.
        Map toysP = new HashMap();
        BtWork btWork = WearUtils.app.getBtWork();
        for (Toy toy : btWork.getToys()) {
            if (!toy.isSelect()) {
                continue;
            }
            Map t = new HashMap();
            String type = toy.getDeviceType();
            String id = "";
            // Only a device type with exactly three colon-separated parts yields an id:
            // "X:Y:ABC12;" gives "ABC12;", then "abc12;", then "abc12". Any other shape keeps the
            // id empty.
            if (!WearUtils.isEmpty(type) && type.split(":").length == 3) {
                String[] types = type.split(":");
                String typeId = types[2];
                id = typeId.toLowerCase();
                if (id.endsWith(";")) {
                    id = id.substring(0, id.length() - 1);
                }
                t.put("id", id);
            } else {
                t.put("id", id);
            }
            t.put("name", toy.getType());
            t.put("nickName", WearUtils.isEmpty(toy.getReName()) ? "" : toy.getReName());
            int toyType = toy.getSimpleToy();
            // Unselected toys were skipped above, so isSelect() is always true here; toys with
            // simple type 1 report 1, and the rest report 1 or 0 from BtWork's connection check
            // for their address.
            int status = toyType == 1 && toy.isSelect() ? 1 : -1;
            if (status == -1) {
                status = btWork.isToyConnected(toy.getAddress()) ? 1 : 0;
            }
            t.put("status", status);
            toysP.put(id, t);
        }
        params.put("toys", toysP);
    }

    /**
     * Builds the layout used when busiType is "3": ports are numbers rather than strings, toys go
     * into a list so equal ids are kept, and each toy adds versions, battery and a connected flag.
     * Any exception is printed, leaving params with whatever was added before it.
     */
    private void getNewCallBackJson(Map<String, Object> params) {
        try {
            // A device id shorter than six characters makes substring throw, so this method then
            // adds nothing.
            params.put("deviceCode", LogUtils.getDeviceId().substring(LogUtils.getDeviceId().length() - 6));
            params.put("online", WebSocketClient.connected);
            String domain = "";
            //域名
            DomainBean domainBean = WearUtils.getDomainBean();
            if (domainBean != null) {
                String ip = domainBean.getIp();
                if (domainBean.isIpv6()) {
                    domain = "v6-" + ip.replace(":", "-") + WearUtils.getDomainSuffix();
                } else {
                    domain = ip.replace(".", "-") + WearUtils.getDomainSuffix();
                }
            }
            params.put("domain", domain);
            params.put("httpsPort", MyApplication.localServer.lanHttpsPort);
            params.put("wssPort", MyApplication.localServer.lanHttpsPort);
            params.put("appVersion", WearUtils.appVersion);
            params.put("platform", "android");
            params.put("appType", "connect");
            List<Map> toysP = new ArrayList<>();
            BtWork btWork = WearUtils.app.getBtWork();
            for (Toy toy : btWork.getToys()) {
                if (!toy.isSelect()) {
                    continue;
                }
                Map t = new HashMap();
                String type = toy.getDeviceType();
                String id = "";
                if (!WearUtils.isEmpty(type) && type.split(":").length == 3) {
                    String[] types = type.split(":");
                    String typeId = types[2];
                    id = typeId.toLowerCase();
                    if (id.endsWith(";")) {
                        id = id.substring(0, id.length() - 1);
                    }
                    t.put("id", id);
                } else {
                    t.put("id", id);
                }
                t.put("name", toy.getSimpleName());
                t.put("toyType", toy.getType());
                t.put("nickname", WearUtils.isEmpty(toy.getReName()) ? "" : toy.getReName());
                t.put("hVersion", toy.getGenerationVersion());
                t.put("fVersion", toy.getVersion());
                // A battery of zero or below is sent as -1.
                int battery = toy.getBattery() > 0 ? toy.getBattery() : -1;
                t.put("battery", battery);
                t.put("connected", toy.isConnected());
                toysP.add(t);
            }
            params.put("toyList", toysP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels any earlier timer, then runs reportToService at once and every sec seconds on the
     * timer's thread; sec 30 gives a 30000 ms period. A sec of zero or less gives a non-positive
     * period, which Timer.schedule rejects by throwing.
     */
    public void createAutoReportToService(int sec) {
        onCancelReportToService();
        reportTimer = new Timer();
        reportTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportToService();
            }
        }, 0, sec * 1000);
    }

    /**
     * Does nothing when no timer is scheduled, so it can run before any schedule or twice in a
     * row.
     */
    public void onCancelReportToService() {
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
    }

    /**
     * Type 1 sends its sid as uid with an empty utoken. Type 2 takes its URL from the callback and
     * sends uid and utoken unless busiType is "3". The params are then completed by one of the two
     * builders and posted.
     */
    public  void reportToService() {
        String busiType = null;
        String url = "";
        Map params = new HashMap();
        try {
            // Each getter call decrypts and parses the payload again; a null bean throws here, the
            // catch below absorbs it, and the URL stays at whatever was set before.
            if (getType() == 1) {
                params.put("uid", getType1Bean().getSid());
                params.put("utoken", "");
                url = getType1Bean().getUrl();
                busiType = getType1Bean().getBusiType();
            } else if (getType() == 2) {
                url = getType2Bean().getCallback();
                busiType = getType2Bean().getBusiType();
                if (WearUtils.isEmpty(busiType) || !busiType.equals("3")) {
                    params.put("uid", getType2Bean().getUid());
                    params.put("utoken", getType2Bean().getUtoken());
                }
            }

            // Only busiType "3" selects the new layout; null, empty and any other value use the
            // legacy one.
            if (WearUtils.isEmpty(busiType) || !busiType.equals("3")) {
                getCallBackJson(params);
            } else {
                getNewCallBackJson(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // the user token is left out of the logged copy
        Map logParams = new HashMap(params);
        logParams.remove("utoken");
        // Reading the field once into a local keeps a concurrent cancel, which sets it to null,
        // from clearing it between the null check and toString().
        Timer timer = reportTimer;
        Log.d("report", (timer != null ? timer.toString() : "") + " " + logParams.toString());
        // No request is made when the URL is empty; this happens for types other than 1 and 2, for
        // a null callback, or when decoding failed early.
        if (!WearUtils.isEmpty(url)) {
            Log.d("newCommand", "回调数据给开发者：data=" + WearUtils.gson.toJson(logParams));
            // The body is built from params, not logParams, so the posted JSON still carries
            // utoken.
            HttpUtils.doPost(url, WearUtils.gson.toJson(params), busiType, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    Log.d("report", "" + result);
                }

                @Override
                public void onFail(Exception he) {

                }
            });
        }
    }


    /**
     * Payload bean for type-0 messages, filled by Gson in getType0Bean.
     */
    public class Type0Bean {
        public String platform; // 应用名称
        public String token; // 接入码

        public String getPlatform() {
            return platform;
        }

        public String getToken() {
            return token;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Payload bean for type-1 messages; reportToService takes its sid, url and busiType.
     */
    public class Type1Bean {
        private String busiType;
        public String heart; // 心跳延长
        public String sid; // 会话id
        public String url; // 回调地址

        public String getBusiType() {
            return busiType;
        }

        public String getHeart() {
            return heart;
        }

        public String getSid() {
            return sid;
        }

        public String getUrl() {
            return url;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public void setHeart(String heart) {
            this.heart = heart;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    //扫码码扫码方式
    public class Type2Bean {
        /**
         * Fields stay as decoded strings; the flag-like ones become booleans only in their getters
         * through WearUtils.toBoolean.
         */
        public String platform; // 应用名称
        public String isDebug; // 是否debug
        public String uid; // uid
        public String uname; // uname
        public String callback; // 回调地址
        public String baseLevel; // 是否基础等级
        public String heart; // 心跳延长
        public String autoCreateWS; // 自动创建ws
        public String utoken;
        public String busiType;

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public String getUtoken() {
            return utoken;
        }

        public void setUtoken(String utoken) {
            this.utoken = utoken;
        }

        public void setAutoCreateWS(String autoCreateWS) {
            this.autoCreateWS = autoCreateWS;
        }

        /**
         * Returns the baseLevel string converted by WearUtils.toBoolean.
         */
        public boolean getBaseLevel() {
            return WearUtils.toBoolean(this.baseLevel);
        }


        public boolean isAutoCreateWS() {
            return WearUtils.toBoolean(this.autoCreateWS);
        }

        public boolean isDebug() {
            return WearUtils.toBoolean(this.isDebug);
        }

        public void setBaseLevel(String baseLevel) {
            this.baseLevel = baseLevel;
        }

        public void setIsDebug(String isDebug) {
            this.isDebug = isDebug;
        }

        public String getPlatform() {
            return platform;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getHeart() {
            return heart;
        }

        /**
         * "15" gives 15; null, an empty string or a non-numeric value such as "abc" gives 0.
         */
        public int getHeartToInt() {
            if (!WearUtils.isEmpty(heart) && WearUtils.isNumeric(heart)) {
                return Integer.valueOf(heart);
            } else {
                return 0;
            }
        }

        /**
         * Serialises this bean with Gson and encrypts it with encryptLegacy. Newlines are stripped
         * from the ciphertext so it stays on one line inside the JSON string literal, which is
         * wrapped with type 2.
         */
        public String getScanMessage() {
            String data = WearUtils.gson.toJson(this);
            String s = "{\"type\":2,\"data\":\"" + AESUtil.encryptLegacy(data).replace("\n", "") + "\"}";
            return s;

        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setHeart(String heart) {
            this.heart = heart;
        }

        /**
         * Never returns null: a missing callback becomes "", which reportToService treats as no
         * URL and so skips the post.
         */
        public String getCallback() {
            if (this.callback == null) {
                return "";

            } else {
                return this.callback;

            }
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }
    }

    /**
     * Payload bean filled by getType13Bean, holding platform, uid and uname.
     */
    public class Type13Bean {
        public String platform;
        public String uid;
        public String uname;

        public String getPlatform() {
            return platform;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }
    }

    //扫码码扫码方式
    public class Type4Bean {
        /**
         * Fields are filled by Gson in either getType4Bean overload.
         */
        public String platform; // 应用名称
        public String modelToken;
        public String modelId;
        public String modelName;

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelToken() {
            return modelToken;
        }

        public void setModelToken(String modelToken) {
            this.modelToken = modelToken;
        }

        public String getPlatform() {
            return platform;
        }
        public void setPlatform(String platform) {
            this.platform = platform;
        }
    }
}
