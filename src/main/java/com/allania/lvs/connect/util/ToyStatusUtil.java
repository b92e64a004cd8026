/*
 * Connects toy-status JSON messages to the app's toy manager; they arrive over a local WebSocket
 * server (onLocalMessage) or a remote WebSocket client (onClientMessage). Query events are
 * answered with JSON built by buildResponseJson. Control orders are unpacked into query-string
 * parameters and passed to dispatchLocalCommand or dispatchCommand, which validate and build the
 * command through WebWorks, send it to toys and reply with a send-order result code. Connect and
 * disconnect events update toy selection, and every event that is not a query or order is posted
 * on EventBus. broadcastStatus pushes state changes outward. The singleton shares targetId and the
 * collaborators injected by setters, so webWorks and webSocketClient must be set before
 * dispatching or remote sending.
 */
package com.allania.lvs.connect.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyStatusBean;
import com.allania.lvs.connect.bean.ToyStatusDataBean;
import com.allania.lvs.connect.bean.ToyStatusEvent;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.llong.ServerManager;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;
import com.allania.lvs.connect.works.plugins.WebWorks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessed through getInstance; all mutable state is held in public instance fields, and the
 * command strings are public static non-final fields compared with equals.
 */
public class ToyStatusUtil {

    /**
     * Remote connection. It is used only when targetId is non-empty, and only after isConnected()
     * returns true.
     */
    public WebSocketClient webSocketClient;
    /**
     * Stored by its setter only; the shown code reads WebSocketLocalServer's static useDxServer
     * and activeSocket rather than this field.
     */
    public WebSocketLocalServer webSocketLocalServer;
    /**
     * Called without a null check by both dispatch methods for checkCommand and buildCommand, so
     * it must be injected before any send-order arrives.
     */
    public WebWorks webWorks;
    /**
     * When non-empty, every outgoing bean is addressed with setTo(targetId), and broadcasts and
     * client replies are also sent to the remote client; onLocalMessage overwrites it with each
     * message's non-empty "from".
     */
    public String targetId;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    public static volatile ToyStatusUtil instance;

    // 发送
    public static String getVersionCommand = "get-version";  //获取 APP 版本
    public static String getAdapterStateCommand = "get-adapter-state";   //获取蓝牙状态(蓝牙是否打开，gps 是否打开，是否有定位权限)
    public static String startSearchToyCommand = "start-search-toy";   //开始搜索蓝牙设备
    /**
     * Has no branch of its own here; onLocalMessage and onClientMessage treat it like any other
     * unlisted event and post it on EventBus.
     */
    public static String switchSearchToyCommand = "switch-search-toy";
    public static String stopSearchToyCommand = "stop-search-toy";  //停止搜索蓝牙设备
    public static String getToyListCommand = "get-toy-list";  //获取已连接的玩具列表
    public static String connectToyCommand = "connect-toy";   //连接指定 ID 的玩具
    public static String disconnectToyCommand = "disconnect-toy";  //断开指定 ID 的玩具
    public static String deleteToyCommand = "delete-toy";  //删除玩具记录
    public static String editToyNameCommand = "edit-toy-name";  //编辑玩具的昵称
    public static String sendOrderCommand = "send-order"; //给连接的玩具发送控制指令
    public static String sendHeartbeatCommand = "send-heartbeat";    //发送心跳包
    // 接收
    public static String receiveHeartbeatCommand = "receive-heartbeat";  //接收心跳包
    /**
     * These four event names are only produced by broadcastStatus, never answered as requests.
     */
    public static String adapterStateChangeEvent = "adapter-state-change";  //蓝牙状态改变事件
    public static String updateToyListEvent = "update-toy-list";  //玩具列表改变事件
    public static String updateSearchListEvent = "update-search-list";  //搜索列表发生改变事件
    public static String updateSearchingStateEvent = "update-searching-state";  //搜索状态发生改变事件

    // 将 query 字符串解析为 map
    public static Map<String, String> parseQueryString(String query) {
        // Splits on '&', then on the first '=' only: "t=abc&v=5&x" gives {t=abc, v=5}, the "x"
        // without '=' is dropped, "a=b=c" gives a="b=c", and a repeated key keeps its last value.
        // Values are not URL-decoded, an empty query gives an empty map, and a null query throws.
        Map<String, String> queryMap = new HashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                queryMap.put(keyValue[0], keyValue[1]);
            }
        }
        return queryMap;
    }

    /**
     * 获取单例
     */
    public static ToyStatusUtil getInstance() {
        // The first check avoids locking once created; the second, inside the lock, stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ToyStatusUtil.class) {
                if (instance == null) {
                    instance = new ToyStatusUtil();
                }
            }

        }
        return instance;
    }

    /**
     * 构建返回的 json
     */
    public final String buildResponseJson(String command, int resultCode) {
        // Builds a bean for the command, addressed to targetId if set, then fills it through
        // independent if blocks. A command matching none of the five returns null (and logs "send:
        // null"). resultCode is only read by the send-order and heartbeat branches.
        ToyStatusBean toyStatusBean = new ToyStatusBean(command);
        if (!WearUtils.isEmpty(targetId)) {
            toyStatusBean.setTo(targetId);
        }
        // The payload goes in the innermost data bean, two getData levels below the envelope.
        ToyStatusDataBean toyStatusData = toyStatusBean.getData().getData();
        String response = null;

        // 1、APP version
        if (command.equals(getVersionCommand)) {
            toyStatusData.setData(LogUtils.getAppVersion());
            response = WearUtils.gson.toJson(toyStatusBean);
        }

        // 2、adapter state
        if (command.equals(getAdapterStateCommand)) {
            Map map = new HashMap();
            boolean blueTooth = WearUtils.app.isBluetoothEnabled();
            boolean gps = BtWork.isLocationEnabled(WearUtils.app);
            boolean permission = ContextCompat.checkSelfPermission(WearUtils.app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // state is the integer 1 only when Bluetooth, location and fine-location permission
            // are all on; e.g. Bluetooth on, GPS off, permission granted gives state 0,
            // blueToothStatus "1", gpsStatus "0". The sub-statuses here are strings, unlike the
            // integers broadcastStatus sends.
            map.put("state", blueTooth && gps && permission ? 1 : 0);
            map.put("blueToothStatus", blueTooth ? "1" : "0");
            map.put("gpsStatus", gps ? "1" : "0");
            map.put("permissionStatus", permission ? "1" : "0");
            map.put("type", "bluetooth");
            toyStatusData.setData(map);
            response = WearUtils.gson.toJson(toyStatusBean);
        }

        // 3、toy list
        if (command.equals(getToyListCommand)) {
            // The toy map is keyed by device id, so JSON clients receive an object of toys, not an
            // array.
            toyStatusData.setData(getToyMap());
            response = WearUtils.gson.toJson(toyStatusBean);
        }

        // 4、toy order
        if (command.equals(sendOrderCommand)) {
            Map map = new HashMap();
            // 200 is the only success code. For e.g. 404 the map becomes type "error", data =
            // WebWorks.errorMessages.get(404), code "404" as a string.
            map.put("type", resultCode == 200 ? "ok" : "error");
            if (resultCode != 200) {
                map.put("data", WebWorks.errorMessages.get(resultCode));
            }
            map.put("code", "" + resultCode);
            toyStatusData.setData(map);
            response = WearUtils.gson.toJson(toyStatusBean);
        }

        // 5、heartbeat
        if (command.equals(receiveHeartbeatCommand)) {
            // Same ok/error shape as send-order, but labelled with the receive-heartbeat command.
            Map map = new HashMap();
            map.put("type", resultCode == 200 ? "ok" : "error");
            if (resultCode != 200) {
                map.put("data", WebWorks.errorMessages.get(resultCode));
            }
            map.put("code", "" + resultCode);
            toyStatusData.setData(map);
            response = WearUtils.gson.toJson(toyStatusBean);
        }

        // Logged at error level on every call, success or not.
        Log.e("toyStatus", "send: " + response);
        return response;
    }

    /**
     * Describes every toy the toy manager knows, keyed by an id cut from deviceType. With
     * deviceType "A:B:C1D2;" the split gives three parts, the third lower-cased is "c1d2;", and
     * the trailing ';' is removed, giving "c1d2". Any deviceType that is empty or not exactly
     * three ':' parts gets id "", so such toys all share key "" and only the last survives.
     */
    public Map getToyMap() {
        List<Toy> toyList = WearUtils.app.getToyManager().getToys();
        Map toyListMap = new HashMap();
        for (Toy toyItem : toyList) {
            Map map = new HashMap();
            //从 deviceType 中解析设备 ID
            String id;
            String idMac = "";
            if (!WearUtils.isEmpty(toyItem.getDeviceType()) && toyItem.getDeviceType().split(":").length == 3) {
                idMac = toyItem.getDeviceType().split(":")[2].toLowerCase();
                if (idMac.endsWith(";")) {
                    idMac = idMac.substring(0, idMac.length() - 1);
                }
            }
            id = idMac;
            map.put("id", id);  //获取设备 ID
            map.put("name", toyItem.getRealType());  //设备真正的名称
            // A missing nickname is sent as "" rather than null.
            map.put("nickName", WearUtils.isEmpty(toyItem.getReName()) ? "" : toyItem.getReName());  //设备昵称
            map.put("version", toyItem.getGenerationVersion());
            // fVersion is the stringified version or "" when null; version is passed through as
            // returned.
            map.put("fVersion", toyItem.getVersion() == null ? "" : String.valueOf(toyItem.getVersion()));  //设备版本
            int status = -1;  //连接状态
            boolean isConnecting = false; //是否正在连接
            // A selected toy whose getSimpleToy() is 1 counts as connected without asking the toy
            // manager; all others are checked by address. connecting is true for a toy that is
            // selected but not connected; e.g. selected, not simple, not connected gives status 0,
            // connecting true.
            if (toyItem.getSimpleToy() == 1 && toyItem.isSelect()) {
                status = 1;
            }
            if (status == -1) {  //根据连接设备判断
                status = WearUtils.app.getToyManager().isToyConnected(toyItem.getAddress()) ? 1 : 0;
            }
            if (status != 1 && toyItem.isSelect()) {
                isConnecting = true;
            }
            map.put("status", status);
            map.put("connecting", isConnecting);
            // Any non-positive battery reading is reported as -1.
            map.put("battery", toyItem.getBattery() > 0 ? toyItem.getBattery() : -1);
            toyListMap.put(id, map);
        }
        return toyListMap;
    }

    /**
     * Same id parsing and keying as getToyMap, but over the toys found by searching; status is
     * only the selection flag, with no connection check and no "connecting" field.
     */
    public Map getSearchToyMap() {
        List<Toy> toyList = WearUtils.app.getToyManager().getFoundToys();
        Map toyListMap = new HashMap();
        for (Toy toyItem : toyList) {
            Map map = new HashMap();
            //从 deviceType 中解析设备 ID
            String id;
            String idMac = "";
            if (!WearUtils.isEmpty(toyItem.getDeviceType()) && toyItem.getDeviceType().split(":").length == 3) {
                idMac = toyItem.getDeviceType().split(":")[2].toLowerCase();
                if (idMac.endsWith(";")) {
                    idMac = idMac.substring(0, idMac.length() - 1);
                }
            }
            id = idMac;
            map.put("id", id);  //获取设备 ID
            map.put("name", toyItem.getRealType());  //设备真正的名称
            map.put("nickName", WearUtils.isEmpty(toyItem.getReName()) ? "" : toyItem.getReName());  //设备昵称
            map.put("version", toyItem.getGenerationVersion());
            map.put("fVersion", toyItem.getVersion() == null ? "" : String.valueOf(toyItem.getVersion()));  //设备版本
            int status = toyItem.isSelect() ? 1 : 0;  //设备状态
            map.put("status", status);
            // Written inversely to getToyMap but equivalent: any battery <= 0 becomes -1.
            map.put("battery", toyItem.getBattery() <= 0 ? -1 : toyItem.getBattery());
            toyListMap.put(id, map);
        }
        return toyListMap;
    }

    /**
     * obj is the reply target: with useDxServer a java_websocket WebSocket is answered through
     * ServerManager.send, otherwise an AndroidAsync WebSocket is answered directly; any other or
     * null obj gets no reply. A "favicon.ico" type is ignored with no reply.
     */
    public final void dispatchLocalCommand(String type, Map<String, String> params, Object obj) {
        if (type.equals("favicon.ico")) {
            return;
        }
        // Parameter keys are single letters from the order's query string: t is the toy id, v, r
        // and a the values, sec a duration value passed on unchanged apart from slash removal.
        String toyId = params.get("t");
        String v = params.get("v");
        String r = params.get("r");
        String a = params.get("a");
        String sec = params.get("sec");
        // Removes every '/' from the toy id, e.g. "abc/" becomes "abc"; a missing id stays null,
        // which checkCommand and the send step treat as "all matching connected toys".
        toyId = !WearUtils.isEmpty(toyId) ? toyId.replace("/", "") : toyId;
        Log.d("ToyStatusCommand", "responseCommand http.service.-----toyId:" + toyId + " value:" + v + " rotate:" + r + "   air:" + a + "  sec:" + sec);


        String valueDes = "";

        //将对应的命令转换为对应的值
        if (!WearUtils.isEmpty(v)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "v=" + v;
            } else {
                valueDes = valueDes + " ,v=" + v;
            }
            v = v.replace("/", "");

        } else {
            v = "";
        }

        if (!WearUtils.isEmpty(r)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "r=" + r;
            } else {
                valueDes = valueDes + " ,r=" + r;
            }
            r = r.replace("/", "");

        } else {
            r = "";
        }
        if (!WearUtils.isEmpty(a)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "a=" + a;
            } else {
                valueDes = valueDes + " ,a=" + a;
            }
            a = a.replace("/", "");
        } else {
            a = "";
        }
        if (!WearUtils.isEmpty(sec)) {
            valueDes = valueDes + ",sec=" + sec;
            sec = sec.replace("/", "");
        } else {
            sec = "";
        }
        Toy oneToy = null;
        String usbData = "";
        if (!WearUtils.isEmpty(toyId)) {
            oneToy = WearUtils.app.getToyManager().getToyByDeviceId(toyId);
            if (oneToy != null) {
                oneToy.getType();
                oneToy.getDeviceTypeMac(oneToy.getDeviceType());
            }
        }
        //确认是否需要指定玩具，该命令对应的类型
        int errorCode = webWorks.checkCommand(type, toyId, v, r, a, sec);
        // checkCommand decides whether the type needs a toy id and whether the values fit;
        // anything other than 200 is returned to the caller as the error code without building a
        // command.
        if (errorCode == 200) {
            //所有检查通过，拼接指令
            usbData = webWorks.buildCommand(type, v, r, a, sec);

            //判断得到的结果是否为有效值
            if (!usbData.contains("xx") && !usbData.contains("vx") && !usbData.contains("rx") && !usbData.contains("ax") && !usbData.contains("tx")) {

                // If the app is unavailable or the built command is empty, nothing is sent but
                // errorCode stays 200, so a success reply still goes out.
                if (WearUtils.app != null && !WearUtils.isEmpty(usbData)) {
                    if (!WearUtils.isEmpty(toyId)) {
                        errorCode = NewCommandChangeUtil.sendCommand(type, v, r, a, sec, usbData, WearUtils.app.getToyManager().getToyByDeviceId(toyId));
                    } else {
                        // With no toy id the command goes to each connected toy whose type appears
                        // in commandConfigs for this type; errorCode keeps only the last toy's
                        // result, and stays 200 if no toy matches.
                        for (Toy toyItem : WearUtils.app.getToyManager().getConnectedToys()) {
                            if (WebWorks.commandConfigs.get(type).getToy().contains(toyItem.getType())) {
                                errorCode = NewCommandChangeUtil.sendCommand(type, v, r, a, sec, usbData, toyItem);
                            }
                        }
                    }
                }
                // Success and failure replies differ only in the code passed to buildResponseJson.
                if (errorCode == 200) {
                    if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                        ServerManager.getInstance().send((WebSocket) obj, buildResponseJson(sendOrderCommand, 200));
                    } else if (obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                        ((com.koushikdutta.async.http.WebSocket) obj).send(buildResponseJson(sendOrderCommand, 200));
                    }
                } else {
                    if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                        ServerManager.getInstance().send((WebSocket) obj, buildResponseJson(sendOrderCommand, errorCode));
                    } else if (obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                        ((com.koushikdutta.async.http.WebSocket) obj).send(buildResponseJson(sendOrderCommand, errorCode));
                    }
                }

            } else {
                // A built command containing any of the marker substrings checked above is not
                // sent and is answered with 404.
                if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                    ServerManager.getInstance().send((WebSocket) obj, buildResponseJson(sendOrderCommand, 404));
                } else if (obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                    ((com.koushikdutta.async.http.WebSocket) obj).send(buildResponseJson(sendOrderCommand, 404));
                }
            }

        } else {
            // Validation failure: the code from checkCommand is returned to the sender.
            if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                ServerManager.getInstance().send((WebSocket) obj, buildResponseJson(sendOrderCommand, errorCode));
            } else if (obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                ((com.koushikdutta.async.http.WebSocket) obj).send(buildResponseJson(sendOrderCommand, errorCode));
            }
        }
    }

    /**
     * 控制单个/多个玩具
     */
    public void dispatchCommand(String type, Map<String, String> params, com.koushikdutta.async.http.WebSocket webSocket) {
        // Same validate, build and send pipeline as dispatchLocalCommand, but the reply goes to
        // the given AndroidAsync socket; with a null socket it is broadcast to all ServerManager
        // clients when useDxServer is on, and dropped otherwise. onClientMessage calls it with
        // null.
        if (type.equals("favicon.ico")) {
            return;
        }
        String toyId = params.get("t");
        String v = params.get("v");
        String r = params.get("r");
        String a = params.get("a");
        String sec = params.get("sec");
        // Slashes are removed from a non-empty toy id; a missing one stays null and selects all
        // matching connected toys later.
        toyId = !WearUtils.isEmpty(toyId) ? toyId.replace("/", "") : toyId;
        Log.d("ToyStatusCommand", "responseCommand http.service.-----toyId:" + toyId + " value:" + v + " rotate:" + r + "   air:" + a + "  sec:" + sec);

        //需要将对应的命令转换为对应的值
        String valueDes = "";
        // As in dispatchLocalCommand, missing values become "" and slashes are stripped before
        // validation.
        if (!WearUtils.isEmpty(v)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "v=" + v;
            } else {
                valueDes = valueDes + " ,v=" + v;
            }
            v = v.replace("/", "");

        } else {
            v = "";
        }

        if (!WearUtils.isEmpty(r)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "r=" + r;
            } else {
                valueDes = valueDes + " ,r=" + r;
            }
            r = r.replace("/", "");

        } else {
            r = "";
        }
        if (!WearUtils.isEmpty(a)) {
            if (WearUtils.isEmpty(valueDes)) {
                valueDes = "a=" + a;
            } else {
                valueDes = valueDes + " ,a=" + a;
            }
            a = a.replace("/", "");
        } else {
            a = "";
        }
        if (!WearUtils.isEmpty(sec)) {
            valueDes = valueDes + ",sec=" + sec;
            sec = sec.replace("/", "");
        } else {
            sec = "";
        }

        Toy oneToy = null;
        String usbData = "";
        if (!WearUtils.isEmpty(toyId)) {
            oneToy = WearUtils.app.getToyManager().getToyByDeviceId(toyId);
            if (oneToy != null) {
                oneToy.getType();
                oneToy.getDeviceTypeMac(oneToy.getDeviceType());
            }
        }
        //确认是否需要指定玩具，该命令对应的类型
        int errorCode = webWorks.checkCommand(type, toyId, v, r, a, sec);
        // Only code 200 lets the command be built; other codes skip straight to the error reply.
        if (errorCode == 200) {
            //所有检查通过，拼接指令
            usbData = webWorks.buildCommand(type, v, r, a, sec);

            //判断得到的结果是否为有效值
            if (!usbData.contains("xx") && !usbData.contains("vx") && !usbData.contains("rx") && !usbData.contains("ax") && !usbData.contains("tx")) {

                // An unavailable app or empty command skips sending while keeping errorCode 200,
                // which is then reported as success.
                if (WearUtils.app != null && !WearUtils.isEmpty(usbData)) {
                    if (!WearUtils.isEmpty(toyId)) {
                        errorCode = NewCommandChangeUtil.sendCommand(type, v, r, a, sec, usbData, WearUtils.app.getToyManager().getToyByDeviceId(toyId));
                    } else {
                        // The loop overwrites errorCode per matching toy, so the reply reflects
                        // only the last send.
                        for (Toy toyItem : WearUtils.app.getToyManager().getConnectedToys()) {
                            if (WebWorks.commandConfigs.get(type).getToy().contains(toyItem.getType())) {
                                errorCode = NewCommandChangeUtil.sendCommand(type, v, r, a, sec, usbData, toyItem);
                            }
                        }
                    }
                }
                // Both the direct send and the broadcast check the socket, so exactly one of them
                // runs when useDxServer is on.
                if (errorCode == 200) {
                    if (webSocket != null) {
                        webSocket.send(buildResponseJson(sendOrderCommand, 200));
                    }
                    if (WebSocketLocalServer.useDxServer && webSocket == null) {
                        ServerManager.getInstance().broadcast(buildResponseJson(sendOrderCommand, 200));
                    }
                } else {
                    if (webSocket != null) {
                        webSocket.send(buildResponseJson(sendOrderCommand, errorCode));
                    }
                    if (WebSocketLocalServer.useDxServer && webSocket == null) {
                        ServerManager.getInstance().broadcast(buildResponseJson(sendOrderCommand, errorCode));
                    }
                }
            } else {
                // Marker substrings in the built command produce a 404 reply without sending.
                if (webSocket != null) {
                    webSocket.send(buildResponseJson(sendOrderCommand, 404));
                }
                if (WebSocketLocalServer.useDxServer && webSocket == null) {
                    ServerManager.getInstance().broadcast(buildResponseJson(sendOrderCommand, 404));
                }
            }
        } else {
            // The checkCommand code is reported unchanged.
            if (webSocket != null) {
                webSocket.send(buildResponseJson(sendOrderCommand, errorCode));
            }
            if (WebSocketLocalServer.useDxServer && webSocket == null) {
                ServerManager.getInstance().broadcast(buildResponseJson(sendOrderCommand, errorCode));
            }
        }
    }

    /**
     * 向本地及远程连接推送状态事件
     */
    public void broadcastStatus(String type, Map params) {
        // Builds a message for one of four event types; any other type leaves msg null and nothing
        // is sent. For the searching-state event params must hold "isSearch" as a Boolean, or the
        // cast throws.
        ToyStatusBean toyStatusBean = new ToyStatusBean(type);
        if (!WearUtils.isEmpty(targetId)) {
            toyStatusBean.setTo(targetId);
        }
        ToyStatusDataBean toyStatusDataBean = toyStatusBean.getData().getData();
        String msg = null;
        if (type.equals(updateSearchingStateEvent) && params != null && params.get("isSearch") != null) {
            boolean isSearch = (boolean) params.get("isSearch");
            // The payload is the bare boolean, not a map.
            toyStatusDataBean.setData(isSearch);
            msg = WearUtils.gson.toJson(toyStatusBean);
        }
        if (type.equals(adapterStateChangeEvent)) {
            Map map = new HashMap();
            // Same three checks as buildResponseJson's adapter branch, but every status is sent as
            // an integer here.
            int blueToothStatus = WearUtils.app.isBluetoothEnabled() ? 1 : 0;
            int gpsStatus = BtWork.isLocationEnabled(WearUtils.app) ? 1 : 0;
            int permissionStatus = ContextCompat.checkSelfPermission(WearUtils.app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            int state = 1;
            if (blueToothStatus == 0 || gpsStatus == 0 || permissionStatus == 0) {
                state = 0;
            }
            map.put("state", state);
            map.put("blueToothStatus", blueToothStatus);
            map.put("gpsStatus", gpsStatus);
            map.put("permissionStatus", permissionStatus);
            map.put("type", "bluetooth");
            toyStatusDataBean.setData(map);
            msg = WearUtils.gson.toJson(toyStatusBean);
        }
        if (type.equals(updateToyListEvent)) {
            // The toy-list event carries the same map that get-toy-list returns.
            toyStatusDataBean.setData(getToyMap());
            msg = WearUtils.gson.toJson(toyStatusBean);
        }
        if (type.equals(updateSearchListEvent)) {
            toyStatusDataBean.setData(getSearchToyMap());
            msg = WearUtils.gson.toJson(toyStatusBean);
        }
        Log.e("toyStatus", "send: " + msg);
        // Local delivery goes to every ServerManager client under useDxServer, otherwise only to
        // the single activeSocket if one exists; remote delivery follows independently.
        if (!WearUtils.isEmpty(msg)) {
            if (WebSocketLocalServer.useDxServer) {
                ServerManager.getInstance().broadcast(msg);
            } else {
                com.koushikdutta.async.http.WebSocket activeSocket = WebSocketLocalServer.activeSocket;
                if (activeSocket != null) {
                    activeSocket.send(msg);
                }
            }
            if (!WearUtils.isEmpty(targetId)) {
                // Requires webSocketClient to be set whenever targetId is non-empty.
                if (webSocketClient.isConnected()) {
                    webSocketClient.sendText(msg);
                }
            }
        }
    }

    /**
     * 设置 websocket 消息的目标 ID
     */
    public void setTargetId(String targetId) {
        // A null or empty id stops both the setTo addressing and remote forwarding in later
        // messages.
        this.targetId = targetId;
    }

    public void setWebSocketClient(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    public void setWebSocketLocalServer(WebSocketLocalServer webSocketLocalServer) {
        this.webSocketLocalServer = webSocketLocalServer;
    }

    public void setWebWorks(WebWorks webWorks) {
        this.webWorks = webWorks;
    }

    /**
     * 更新玩具选择状态
     */
    public final void updateToySelectState(String type, ToyStatusEvent event) {
        // Connecting only marks the toy selected; disconnecting asks the toy manager to disconnect
        // by address and then clears selection. A toy not found, or already in the target state,
        // is left alone.
        if (type.equals(connectToyCommand)) {
            Toy connectToy = WearUtils.app.getToyManager().getToyByDeviceId(event.getId());
            if (connectToy != null && !connectToy.isSelect()) {
                connectToy.setIsSelect(1);
            }
        } else if (type.equals(disconnectToyCommand)) {
            Toy disconnectToy = WearUtils.app.getToyManager().getToyByDeviceId(event.getId());
            disconnectToy = WearUtils.app.getToyManager().getToyByDeviceId(event.getId());
            if (disconnectToy != null && disconnectToy.isSelect()) { //disconnect
                WearUtils.app.getToyManager().disconnectDevice(disconnectToy.getAddress());
                disconnectToy.setIsSelect(0);
            }
        }
    }

    /**
     * 接收本地 websocket 消息
     */
    public void onLocalMessage(Object obj, String command) {
        // Only envelopes of type "101" whose data type is "toyStatus" and whose inner data is
        // present are handled; the rest are silently ignored. command must be a JSON object
        // string, since Gson returns null for empty input and the next line dereferences it.
        ToyStatusBean toyStatusBean = WearUtils.gson.fromJson(command, ToyStatusBean.class);
        if (toyStatusBean.getType().equals("101")) {
            ToyStatusBean.DataBeanX toyStatusData = toyStatusBean.getData();
            if (toyStatusData.getType().equals("toyStatus") && toyStatusData.getData() != null) {
                if (!WearUtils.isEmpty(toyStatusBean.getFrom())) {
                    // Each non-empty sender replaces targetId, redirecting all later addressing
                    // and remote forwarding to it.
                    targetId = toyStatusBean.getFrom();
                }
                String response = null;
                ToyStatusDataBean toyStatusDataBean = toyStatusData.getData();
                String event = toyStatusDataBean.getEvent();
                if (!WearUtils.isEmpty(event)) {
                    if (event.equals(sendHeartbeatCommand)) {
                        // Heartbeats are always answered with code 200, to the sender only.
                        response = buildResponseJson(receiveHeartbeatCommand, 200);
                        if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                            ServerManager.getInstance().send((WebSocket) obj, response);
                        } else if (!WearUtils.isEmpty(response) && obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                            ((com.koushikdutta.async.http.WebSocket) obj).send(response);
                        }
                    } else if (event.equals(getVersionCommand) || event.equals(getAdapterStateCommand) || event.equals(getToyListCommand)) {
                        // resultCode is unused for these three queries, so 0 is passed.
                        response = buildResponseJson(event, 0);
                        if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                            ServerManager.getInstance().send((WebSocket) obj, response);
                        } else if (!WearUtils.isEmpty(response) && obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                            ((com.koushikdutta.async.http.WebSocket) obj).send(response);
                        }
                    } else if (event.equals(sendOrderCommand)) {
                        Object data = toyStatusDataBean.getData();
                        // The order payload is re-serialized with Gson and read back with
                        // org.json; orderContent is a query string such as "t=abc&v=5" that
                        // parseQueryString turns into dispatch parameters.
                        String sendData = WearUtils.gson.toJson(data);
                        try {
                            JSONObject jsonObject = new JSONObject(sendData);
                            String id = jsonObject.optString("id");
                            String name = jsonObject.optString("name");
                            boolean select = jsonObject.optBoolean("select", false);
                            String orderType = jsonObject.optString("orderType");
                            String orderContent = jsonObject.optString("orderContent");

                            dispatchLocalCommand(orderType, parseQueryString(orderContent), obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable order data, including null data serialized as "null", is
                            // answered with 404.
                            if (WebSocketLocalServer.useDxServer && obj instanceof WebSocket) {
                                ServerManager.getInstance().send((WebSocket) obj, buildResponseJson(sendOrderCommand, 404));
                            } else if (obj != null && obj instanceof com.koushikdutta.async.http.WebSocket) {
                                ((com.koushikdutta.async.http.WebSocket) obj).send(buildResponseJson(sendOrderCommand, 404));
                            }
                        }
                    } else {
                        // Every other event is copied into a ToyStatusEvent and posted on
                        // EventBus; when the data is absent the event is posted with only its name
                        // set and no selection update.
                        Object data = toyStatusDataBean.getData();
                        String sendData = WearUtils.gson.toJson(data);
                        ToyStatusEvent toyStatusEvent = new ToyStatusEvent(event);
                        if (!TextUtils.isEmpty(sendData) && !"null".equals(sendData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(sendData);
                                String id = jsonObject.optString("id");
                                String name = jsonObject.optString("name");
                                boolean select = jsonObject.optBoolean("select", false);
                                String orderType = jsonObject.optString("orderType");
                                String orderContent = jsonObject.optString("orderContent");
                                toyStatusEvent.setId(id);
                                toyStatusEvent.setName(name);
                                toyStatusEvent.setSelect(select);
                                toyStatusEvent.setOrderType(orderType);
                                toyStatusEvent.setOrderContent(orderContent);
                            } catch (JSONException e) {
                                // On a parse failure the event still carries whatever setters ran
                                // before the exception.
                                e.printStackTrace();
                            }
                            if (event.equals(connectToyCommand) || event.equals(disconnectToyCommand)) {
                                // Selection is updated before posting, so subscribers see the new
                                // selection state.
                                updateToySelectState(event, toyStatusEvent);
                            }
                        }
                        EventBus.getDefault().post(toyStatusEvent);
                    }
                }
            }
        }
    }

    /**
     * 接收服务器 websocket 消息
     */
    public void onClientMessage(String command) {
        // Remote messages are parsed directly as the inner data bean, with no envelope type check
        // and no targetId update. Query and heartbeat replies go back only when targetId is set
        // and the client is connected.
        ToyStatusDataBean toyStatusDataBean = WearUtils.gson.fromJson(command, ToyStatusDataBean.class);
        String event = toyStatusDataBean.getEvent();
        String response = null;
        if (!WearUtils.isEmpty(event)) {
            if (event.equals(sendHeartbeatCommand)) {
                response = buildResponseJson(receiveHeartbeatCommand, 200);
                if (!WearUtils.isEmpty(response) && !WearUtils.isEmpty(targetId)) {
                    if (webSocketClient.isConnected()) {
                        webSocketClient.sendText(response);
                    }
                }
            } else if (event.equals(getVersionCommand) || event.equals(getAdapterStateCommand) || event.equals(getToyListCommand)) {
                response = buildResponseJson(event, 0);
                if (!WearUtils.isEmpty(response) && !WearUtils.isEmpty(targetId)) {
                    if (webSocketClient.isConnected()) {
                        webSocketClient.sendText(response);
                    }
                }
            } else if (event.equals(sendOrderCommand)) {
                Object data = toyStatusDataBean.getData();
                String sendData = WearUtils.gson.toJson(data);
                try {
                    JSONObject jsonObject = new JSONObject(sendData);
                    String orderType = jsonObject.optString("orderType");
                    String orderContent = jsonObject.optString("orderContent");
                    // The null socket makes dispatchCommand report the result to local
                    // ServerManager clients under useDxServer, not back to the remote client.
                    dispatchCommand(orderType, parseQueryString(orderContent), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without useDxServer a malformed order gets no reply at all.
                    if (WebSocketLocalServer.useDxServer) {
                        ServerManager.getInstance().broadcast(buildResponseJson(sendOrderCommand, 404));
                    }
                }
            } else {
                Object data = toyStatusDataBean.getData();
                String sendData = WearUtils.gson.toJson(data);
                ToyStatusEvent toyStatusEvent = new ToyStatusEvent(event);
                // No "null" guard here: absent data makes the JSONObject constructor throw, which
                // is caught, and the event is still handled with unset fields.
                try {
                    JSONObject jsonObject = new JSONObject(sendData);
                    String id = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    boolean select = jsonObject.optBoolean("select", false);
                    String orderType = jsonObject.optString("orderType");
                    String orderContent = jsonObject.optString("orderContent");
                    toyStatusEvent.setId(id);
                    toyStatusEvent.setName(name);
                    toyStatusEvent.setSelect(select);
                    toyStatusEvent.setOrderType(orderType);
                    toyStatusEvent.setOrderContent(orderContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (event.equals(connectToyCommand) || event.equals(disconnectToyCommand)) {
                    // Connect and disconnect update selection before the event is posted, as in
                    // onLocalMessage.
                    updateToySelectState(event, toyStatusEvent);
                }
                EventBus.getDefault().post(toyStatusEvent);
            }
        }
    }
}
