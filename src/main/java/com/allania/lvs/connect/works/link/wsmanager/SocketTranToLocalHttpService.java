/*
 * Routes relay messages, given as JSON text, to local actions based on their "type" fields.
 * parseMessageType reads the top-level type. dispatchMessage parses the text again and passes the
 * nested "data" object and the "from" sender to the handler for 131, 132 or 133. Each handler then
 * branches on the inner type. The handlers read and change static state shared through
 * MyApplication and WearUtils.application: the websocket client, the local server and its config
 * cache, the controlled toy and the device name. Replies leave through
 * MyApplication.webSocketClient.
 */
package com.allania.lvs.connect.works.link.wsmanager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.koushikdutta.async.http.Multimap;
import com.allania.lvs.connect.bean.SyncWsProtocol;
import com.allania.lvs.connect.bean.WebSockQRCode;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.works.plugins.TipHttpRequest;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SocketTranToLocalHttpService {


    /**
     * Parses msg with Gson into a HashMap and maps its "type" to 131, 132 or 133. Any other type,
     * or a missing "type", "data" or "from", yields null. Malformed JSON is not caught here, so
     * Gson's parse exception reaches the caller.
     */
    public static  Integer parseMessageType(String msg){
        HashMap jsonMap =  WearUtils.gson.fromJson(msg,HashMap.class);
        if (jsonMap == null){
            return null;
        }
        if (jsonMap.get("type") ==null || jsonMap.get("data")==null || jsonMap.get("from") ==null){
            return null;
        }
        // Matches only a JSON string: "type":"131" gives 131. A numeric "type":131 is parsed by
        // Gson as the Double 131.0, so it falls through to null.
        if (jsonMap.get("type").equals("131")){
            return 131;
        }else  if (jsonMap.get("type").equals("132")){
            return 132;
        }else  if (jsonMap.get("type").equals("133")){
            return 133;
        }

        return null;
    }


    /**
     * Exceptions are recorded to Crashlytics and not rethrown. Messages other than createSync are dropped when webSocketClient is
     * null.
     */
    public static void handleType131(String fromTokenId, LinkedTreeMap dataMap) {

        // "createSync" is posted on the event bus; other messages are forwarded as type "101"

        try {
            // toString lets a non-string type still be compared. A createSync payload is
            // round-tripped through JSON into a WebSockQRCode for event bus subscribers.
            if (dataMap.get("type") != null && dataMap.get("type").toString().equals("createSync")) {
                WebSockQRCode webSocQRCode = WearUtils.gson.fromJson(WearUtils.gson.toJson(dataMap), WebSockQRCode.class);
                if (webSocQRCode != null) {
                    EventBus.getDefault().post(webSocQRCode);
                }
            } else {
                // Both branches below require a nested "data" entry and a registered status
                // listener, even the "order" case that does not read that entry.
                if (dataMap.get("data") != null && MyApplication.webSocketClient!=null && MyApplication.webSocketClient.wsStatusListener!=null) {

                    SyncWsProtocol mWsReceived = new SyncWsProtocol();
                    mWsReceived.setType("101");
                    mWsReceived.setFrom(fromTokenId);
                    SyncWsProtocol.DataBean dataBean = null;
                    // For "order" the whole dataMap becomes the DataBean; for any other type only
                    // its inner "data" object does.
                    if(dataMap.get("type")!=null && dataMap.get("type").toString().equals( "order")){
                        dataBean = WearUtils.gson.fromJson(WearUtils.gson.toJson(dataMap),SyncWsProtocol.DataBean.class);
                    }else{
                        dataBean = WearUtils.gson.fromJson(WearUtils.gson.toJson(dataMap.get("data")),SyncWsProtocol.DataBean.class);
                    }
                    if (dataBean != null){
                        mWsReceived.setData(dataBean);
                        // The listener receives the rebuilt message as JSON text, as though a type
                        // "101" frame had arrived from fromTokenId.
                        MyApplication.webSocketClient.wsStatusListener.onMessage(WearUtils.gson.toJson(mWsReceived));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    public static void handleType132(String fromTokenId, LinkedTreeMap dataMap) {

        // Only a "gt" request is answered, by sending the toy list to the sender; other types are
        // ignored.
        if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("type").equals("gt")){
            WearUtils.application.sendToyList(fromTokenId);
        }

    }
    public static void handleType133(String fromTokenId, LinkedTreeMap dataMap) {
        if (dataMap!=null &&  dataMap.get("type")!=null && dataMap.get("type").equals("setToyInfo")){

            if (dataMap.get("data")!=null){
                Multimap requestParams = new Multimap();
                // The data is re-encoded as JSON text under the key "data", the request-parameter
                // form setToyInfo takes, with null for its other two arguments.
                requestParams.put("data",WearUtils.gson.toJson(dataMap.get("data")));
                if (WearUtils.application!=null && MyApplication.localServer!=null && MyApplication.localServer.webWorks!=null){
                    MyApplication.localServer.webWorks.setToyInfo(requestParams,null,null);
                }
            }

        }
        else  if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("type").equals("saveSetting")){
            if (dataMap.get("data")!=null){
                // The inner data is re-read as a flat map. A modelToken or type that is not a
                // string throws ClassCastException, which dispatchMessage's outer catch records.
                HashMap hashMap =(HashMap)WearUtils.gson.fromJson(WearUtils.gson.toJson(dataMap.get("data")),HashMap.class);
                if (hashMap!=null){
                    String modelToken = (String)hashMap.get("modelToken");
                    String typeStr = (String)hashMap.get("type");
                    if (!WearUtils.isEmpty(modelToken) && !WearUtils.isEmpty(typeStr) &&WearUtils.application!=null && MyApplication.localServer!=null){
                        MyApplication.localServer.loadModelConfig(modelToken,typeStr);
                    }
                }
            }
        }
        else  if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("type").equals("loadConfig")){
            if (dataMap.get("data")!=null){
                HashMap hashMap =(HashMap)WearUtils.gson.fromJson(WearUtils.gson.toJson(dataMap.get("data")),HashMap.class);
                if (hashMap!=null){
                    String modelToken = (String)hashMap.get("modelToken");
                    String typeStr = (String)hashMap.get("type");
                    if (!WearUtils.isEmpty(modelToken) && !WearUtils.isEmpty(typeStr) &&WearUtils.application!=null && MyApplication.localServer!=null){
                        Object cachedConfig;
                        // The cache key joins token and type with "#", so token "m1" and type
                        // "speed" look up "m1#speed". The read holds the cache's monitor.
                        synchronized (MyApplication.localServer.configCache) {
                            cachedConfig = MyApplication.localServer.configCache.get(modelToken + "#" + typeStr);
                        }
                        if (!WearUtils.isEmpty(modelToken) && !WearUtils.isEmpty(typeStr)){
                            if (MyApplication.webSocketClient!=null){
                                HashMap mSendMap = new HashMap();
                                mSendMap.put("type", "133");
                                mSendMap.put("to", fromTokenId);
                                HashMap dataReplacMap = new HashMap();
                                dataReplacMap.put("type", "canApiConfig");
                                // A cache hit sends the NormalResponse's data. A miss sends new
                                // Object(), which Gson writes as {}, so the reply carries
                                // {"type":"canApiConfig","data":{}} under outer type "133",
                                // addressed to the sender.
                                if (cachedConfig != null){
                                    dataReplacMap.put("data", ((NormalResponse) cachedConfig).getData());
                                }else{
                                    dataReplacMap.put("data", new Object());
                                }
                                mSendMap.put("data", dataReplacMap);
                                String msg = WearUtils.gson.toJson(mSendMap);
                                MyApplication.webSocketClient.send(msg);
                            }
                        }
                    }
                }
            }
        }
        else  if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("type").equals("107")){
            if (dataMap.get("sid")!=null){
                // Type "107" stores the sid as the device name; without a sid nothing changes.
                WearUtils.application.deviceName = dataMap.get("sid").toString();
            }
        }
        else  if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("type").equals("108")){
            // Type "108" clears the controlled toy, device name, scan message and the persisted
            // choose_control_toy_id. It then sends "endsync" to local clients when a local server
            // exists.
            MyApplication.controlToyId = null;
            MyApplication.reportingStopped =false;
            WearUtils.application.deviceName = "";
            MyApplication.currentScanMessage = null;
            SPUtils.remove(WearUtils.application,"choose_control_toy_id");
            if (WearUtils.application!=null && MyApplication.localServer!=null){
                WebSocketLocalServer.websocketServer.sendSyncProtocol("endsync",null);
            }

        }
        else  if (dataMap!=null && dataMap.get("type")!=null && dataMap.get("data")!=null){
            // Fallback: any other type is forwarded with its data as JSON text. For example, a
            // "foo" message with data {"a":"b"} calls dispatchMessage("foo", "{"a":"b"}").
            String typeFunc = dataMap.get("type").toString();
            String dataRaw = WearUtils.gson.toJson(dataMap.get("data"));
            if (!WearUtils.isEmpty(typeFunc) && !WearUtils.isEmpty(dataRaw)){
                TipHttpRequest.dispatchMessage(typeFunc,dataRaw);
            }
        }
    }


    /**
     * Parses msg again instead of reusing parseMessageType's map, and uses messageType as given. A
     * type other than 131 to 133 matches no case and does nothing.
     */
    public static void dispatchMessage(int messageType ,String msg) {

        try{
            HashMap jsonMap =  WearUtils.gson.fromJson(msg,HashMap.class);
            if (jsonMap == null || jsonMap.get("data") ==null || jsonMap.get("from") ==null){
                return;
            }

            LinkedTreeMap dataMap = null;
            try {
                // Gson decodes a JSON object as LinkedTreeMap. If "data" is an array or a scalar,
                // the cast throws, the error is recorded and the message is dropped.
                dataMap = (LinkedTreeMap) jsonMap.get("data");
            }
            catch(Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (dataMap == null){
                return;
            }
            switch (messageType) {
                case 131:
                    handleType131((String)jsonMap.get("from"),dataMap);
                    break;
                case 132:
                    handleType132((String)jsonMap.get("from"),dataMap);
                    break;
                case 133:
                    handleType133((String)jsonMap.get("from"),dataMap);
                    break;
            }
        }
        catch (Exception e){

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }



}
