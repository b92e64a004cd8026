/*
 * A route handler pulls a verb and its values from the query or the JSON body. runCommand checks
 * them with checkCommand against the static command table, fills in the command string with
 * buildCommand and passes it to NewCommandChangeUtil for one toy or for each matching connected
 * toy; reply then turns the result code into a success or error response. The command and error
 * maps are static and shared by all instances: the static block loads defaults when the class
 * loads, and applyLoadOrder overwrites or adds entries. The nickname, session, cam and LAN API
 * routes answer through the same reply.
 */
package com.allania.lvs.connect.works.plugins;

import android.util.Log;

import com.allania.btservice.SmackConnection;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.LoadOrder;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.LanApiCommandUtil;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NewCommandChangeUtil;
import com.allania.lvs.connect.util.ToyNicknameUtil;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the HTTP requests of the local server (WebSocketLocalServer hands them over) and holds
 * the command table: which toy command verbs exist ("Vibrate", "Rotate", ...), the command string
 * each one sends, the toy types that take it and the allowed value ranges. The table and the
 * error texts come with the toy config (LoadOrder); built-in defaults apply until it arrives.
 */
public class WebWorks {

    /**
     * Command table by verb. One map under the names the callers use; applyLoadOrder fills it in
     * place, so the names never part.
     */
    public static final Map<String, LoadOrder.OrderBean> commands = new ConcurrentHashMap<>();
    public static final Map<String, LoadOrder.OrderBean> actionCommands = commands;
    public static final Map<String, LoadOrder.OrderBean> commandConfigs = commands;
    public static final Map<String, LoadOrder.OrderBean> commandOrders = commands;

    /**
     * Error text by result code.
     */
    public static final Map<Integer, String> errorMessages = new ConcurrentHashMap<>();
    public static final Map<Integer, String> codeMessages = errorMessages;

    /**
     * Toy types every built-in verb accepts (checked with String.contains on the toy type).
     */
    public static final String ALL_TOYS = "lush,hush,ambi,edge,domi,osci,nora,max,quake,dolce,gravity,gush,"
            + "hyphy,lapis,solace,calor,exomoon,xmachine,mini xmachine,mission,toya,toyb,toyc,"
            + "secret,h01,unknown";

    public WebSocketLocalServer server;
    public MyApplication application;
    /**
     * applyLoadOrder reads this field; while it is null that call does nothing.
     */
    public LoadOrder loadOrder;

    static {
        // Errors and commands are filled once when the class loads, so every handler sees the
        // defaults even before any toy config is applied.
        putDefaultErrors();
        putDefaultCommands();
    }

    public WebWorks(WebSocketLocalServer server, MyApplication application) {
        this.server = server;
        this.application = application;
    }

    private static void putDefaultErrors() {
        errorMessages.put(400, "Invalid Parameter");
        errorMessages.put(401, "Toy Not Found");
        errorMessages.put(402, "Toy Not Connected");
        errorMessages.put(403, "Toy Doesn't Support");
        errorMessages.put(404, "Invalid Command");
        errorMessages.put(500, "HTTP server not started or disabled");
        errorMessages.put(506, "Server Error");
        errorMessages.put(601, "Login data could not be read");
        errorMessages.put(602, "Website not found");
        errorMessages.put(603, "Login failed");
        errorMessages.put(604, "Login refused");
        errorMessages.put(1000, "Tip could not be handled");
        errorMessages.put(1001, "Amount missing");
        errorMessages.put(1002, "Amount is not a number");
        errorMessages.put(1003, "Amount out of range");
        errorMessages.put(1004, "Uid missing");
        errorMessages.put(1005, "No tip levels set");
        errorMessages.put(1006, "Platform missing");
        errorMessages.put(1007, "Website not found");
        errorMessages.put(1008, "Tips not active");
        errorMessages.put(1009, "Base level not set");
        errorMessages.put(1010, "Website not connected");
        errorMessages.put(1011, "Invalid request");
    }

    /**
     * Every default accepts the whole ALL_TOYS list and a duration of 0 to 86400 seconds. Range,
     * rotate and air are [min, max] pairs checked by inRange, and null skips that check.
     */
    private static LoadOrder.OrderBean order(String cmd, List<Integer> range, List<Integer> rotate, List<Integer> air) {
        LoadOrder.OrderBean bean = new LoadOrder.OrderBean();
        bean.setCmd(cmd);
        bean.setToy(ALL_TOYS);
        bean.setRange(range);
        bean.setRotate(rotate);
        bean.setAir(air);
        bean.setTime(Arrays.asList(0, 86400));
        return bean;
    }

    private static void putDefaultCommands() {
        List<Integer> v = Arrays.asList(0, 20);
        List<Integer> p = Arrays.asList(0, 3);
        commands.put("Vibrate", order("Vibrate:xx;", v, null, null));
        commands.put("Vibrate1", order("Vibrate1:xx;", v, null, null));
        commands.put("Vibrate2", order("Vibrate2:xx;", v, null, null));
        commands.put("Vibrate3", order("Vibrate3:xx;", v, null, null));
        commands.put("Rotate", order("Rotate:xx;", v, null, null));
        commands.put("RotateAntiClockwise", order("Rotate:False:xx;", v, null, null));
        commands.put("RotateClockwise", order("Rotate:True:xx;", v, null, null));
        commands.put("AirAuto", order("Air:Level:xx;", p, null, null));
        commands.put("Thrusting", order("Thrusting:xx;", v, null, null));
        commands.put("Fingering", order("Fingering:xx;", v, null, null));
        commands.put("Depth", order("Depth:xx;", Arrays.asList(0, 3), null, null));
        // The A-prefixed verbs use "vx" instead of "xx"; buildCommand fills both from v, so the
        // two spellings behave the same here.
        commands.put("AVibrate", order("Vibrate:vx;", v, null, null));
        commands.put("AVibrate1", order("Vibrate1:vx;", v, null, null));
        commands.put("AVibrate2", order("Vibrate2:vx;", v, null, null));
        commands.put("AVibrate3", order("Vibrate3:vx;", v, null, null));
        commands.put("ARotate", order("Rotate:vx;", v, null, null));
        commands.put("AAirLevel", order("Air:Level:vx;", p, null, null));
        // A two-value command: "Vibrate:vx;Rotate:rx;" with v=10 and r=5 becomes
        // "Vibrate:10;Rotate:5;", and each value is checked against its own range.
        commands.put("AVibRotate", order("Vibrate:vx;Rotate:rx;", v, v, null));
        commands.put("AVibAir", order("Vibrate:vx;Air:Level:ax;", v, null, p));
    }

    /**
     * Takes the command table and error texts of the toy config (set into loadOrder).
     */
    public void applyLoadOrder() {
        if (loadOrder == null) {
            return;
        }
        // Config keys are trimmed and parsed as codes, so a key " 402" replaces the default text;
        // a non-numeric key is logged and skipped.
        if (loadOrder.getError() != null) {
            for (Map.Entry<String, String> entry : loadOrder.getError().entrySet()) {
                try {
                    errorMessages.put(Integer.parseInt(entry.getKey().trim()), entry.getValue());
                } catch (NumberFormatException e) {
                    Log.w("WebWorks", "error code " + entry.getKey());
                }
            }
        }
        // Verbs from the config replace or add entries, while defaults the config does not name
        // stay in the table; null keys or values are ignored.
        if (loadOrder.getOrder() != null) {
            for (Map.Entry<String, LoadOrder.OrderBean> entry : loadOrder.getOrder().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    commands.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    // ---- toys ----

    public static Toy findToy(String toyId) {
        // Looked up by device id first, then through BtWork.getToy with the same string; an empty
        // id gives null.
        if (WearUtils.isEmpty(toyId)) {
            return null;
        }
        BtWork work = BtWork.getInstance();
        Toy toy = work.getToyByDeviceId(toyId);
        return toy != null ? toy : work.getToy(toyId);
    }

    /**
     * 200 when the toy is known and connected (a selected simple toy counts), 401 when unknown,
     * 402 when not connected.
     */
    public int checkToyConnected(String toyId) {
        Toy toy = findToy(toyId);
        if (toy == null) {
            return 401;
        }
        // A selected toy whose simple-toy flag is 1 counts as connected without asking BtWork
        // about its address.
        if (toy.getSimpleToy() != null && toy.getSimpleToy() == 1 && toy.isSelect()) {
            return 200;
        }
        return BtWork.getInstance().isToyConnected(toy.getAddress()) ? 200 : 402;
    }

    private static boolean inRange(String value, List<Integer> range) {
        if (WearUtils.isEmpty(value)) {
            return false;
        }
        try {
            int n = Integer.parseInt(value.trim());
            // Values are trimmed and parsed as integers, with both bounds inclusive: with range
            // [0, 20], "20" passes, while "21", "2.5" and "" fail. A range with fewer than two
            // entries accepts any integer.
            return range.size() < 2 || (n >= range.get(0) && n <= range.get(1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks a command request: 404 unknown verb, 401/402 toy unknown or not connected (402 also
     * when no toy is given and none is connected), 403 toy type does not take the verb, 400 a
     * value missing or out of range, 200 fine.
     */
    public int checkCommand(String type, String toyId, String v, String r, String a, String sec) {
        LoadOrder.OrderBean rule = type == null ? null : commands.get(type);
        if (rule == null || WearUtils.isEmpty(rule.getCmd())) {
            return 404;
        }
        // The toy check runs before any value check, so an unknown toy gives 401 even when the
        // values are also bad.
        if (!WearUtils.isEmpty(toyId)) {
            int code = checkToyConnected(toyId);
            if (code != 200) {
                return code;
            }
            Toy toy = findToy(toyId);
            // The type match is String.contains on the rule's toy string; a toy without a type, or
            // a rule without a toy string, passes.
            if (rule.getToy() != null && toy.getType() != null && !rule.getToy().contains(toy.getType())) {
                return 403;
            }
        } else if (BtWork.getInstance().getConnectedToys().isEmpty()) {
            return 402;
        }
        String cmd = rule.getCmd();
        // A placeholder's value is checked only when the command contains it and the rule gives a
        // range: "Vibrate:xx;" with range [0, 20] and v="" returns 400.
        if ((cmd.contains("xx") || cmd.contains("vx")) && rule.getRange() != null && !inRange(v, rule.getRange())) {
            return 400;
        }
        if (cmd.contains("rx") && rule.getRotate() != null && !inRange(r, rule.getRotate())) {
            return 400;
        }
        if (cmd.contains("ax") && rule.getAir() != null && !inRange(a, rule.getAir())) {
            return 400;
        }
        // sec is optional: an empty one skips the check, and otherwise it must lie in the rule's
        // time range, which is 0 to 86400 by default.
        if (!WearUtils.isEmpty(sec) && rule.getTime() != null && !inRange(sec, rule.getTime())) {
            return 400;
        }
        return 200;
    }

    /**
     * The command string of a verb with its values filled in ("xx"/"vx" value, "rx" rotate, "ax"
     * air, "tx" seconds). A placeholder without a value stays, which callers treat as invalid.
     */
    public String buildCommand(String type, String v, String r, String a, String sec) {
        LoadOrder.OrderBean rule = type == null ? null : commands.get(type);
        if (rule == null || rule.getCmd() == null) {
            return "";
        }
        String cmd = rule.getCmd();
        if (!WearUtils.isEmpty(v)) {
            // Both value placeholders take v, so "Vibrate:xx;" with v=" 12 " becomes
            // "Vibrate:12;".
            cmd = cmd.replace("xx", v.trim()).replace("vx", v.trim());
        }
        if (!WearUtils.isEmpty(r)) {
            cmd = cmd.replace("rx", r.trim());
        }
        if (!WearUtils.isEmpty(a)) {
            cmd = cmd.replace("ax", a.trim());
        }
        if (!WearUtils.isEmpty(sec)) {
            cmd = cmd.replace("tx", sec.trim());
        }
        return cmd;
    }

    public String buildSendCommand(String type, String v, String r, String a, String sec) {
        return buildCommand(type, v, r, a, sec);
    }

    /**
     * Any placeholder left after buildCommand means a value was missing; runCommand answers 404
     * for it.
     */
    private static boolean hasPlaceholder(String command) {
        return command.contains("xx") || command.contains("vx") || command.contains("rx")
                || command.contains("ax") || command.contains("tx");
    }

    private static String param(Multimap query, String name) {
        String value = query == null ? null : query.getString(name);
        // Missing or empty values become "", and every slash is removed, so "10/" reads as "10".
        return WearUtils.isEmpty(value) ? "" : value.replace("/", "");
    }

    /**
     * Runs a toy command verb: to the toy "t", or to every connected toy that takes the verb.
     * Returns the result code.
     */
    public int runCommand(String type, String toyId, String v, String r, String a, String sec) {
        int code = checkCommand(type, toyId, v, r, a, sec);
        if (code != 200) {
            return code;
        }
        String command = buildCommand(type, v, r, a, sec);
        // Reached only after checkCommand passed, so a leftover placeholder comes from a value
        // that had no range to check, such as a config command with "tx" and no sec.
        if (WearUtils.isEmpty(command) || hasPlaceholder(command)) {
            return 404;
        }
        String duration = WearUtils.isEmpty(sec) ? "0" : sec;
        if (!WearUtils.isEmpty(toyId)) {
            return NewCommandChangeUtil.sendCommand(type, v, r, a, duration, command, findToy(toyId));
        }
        // Each connected toy whose type matches gets the command. The code returned is that of the
        // last toy sent to, or 403 when none matched.
        LoadOrder.OrderBean rule = commands.get(type);
        int result = 403;
        for (Toy toy : BtWork.getInstance().getConnectedToys()) {
            if (rule.getToy() == null || toy.getType() == null || rule.getToy().contains(toy.getType())) {
                result = NewCommandChangeUtil.sendCommand(type, v, r, a, duration, command, toy);
            }
        }
        return result;
    }

    // ---- routes ----

    private void reply(AsyncHttpServerResponse response, int code, Object data, String callback) {
        // With no response or no server nothing is sent. Only 200 carries data; any other code
        // goes through sendErrorCode.
        if (response == null || server == null) {
            return;
        }
        if (code == 200) {
            server.sendResponse(response, true, data, 200, callback);
        } else {
            server.sendErrorCode(response, code, callback);
        }
    }

    /**
     * GetToys: every stored toy with id, name, nickname, versions, status and battery.
     */
    public void getToys(AsyncHttpServerResponse response, String callback) {
        reply(response, 200, ToyStatusUtil.getInstance().getToyMap(), callback);
    }

    /**
     * setToyInfo: a site sets toy nicknames. "data" is JSON: one toy {"id", "nickName"}, a list
     * of them, or a map of them by id (optionally under "toys").
     */
    public void setToyInfo(Multimap query, AsyncHttpServerResponse response, String callback) {
        String data = query == null ? null : query.getString("data");
        if (WearUtils.isEmpty(data)) {
            reply(response, 400, null, callback);
            return;
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        try {
            // Gson parses the data loosely into maps and lists so that all three shapes can be
            // handled; a parse error answers 400.
            Object parsed = WearUtils.gson.fromJson(data, Object.class);
            collectToyEntries(parsed, entries);
        } catch (Exception e) {
            reply(response, 400, null, callback);
            return;
        }
        int changed = 0;
        for (Map<String, Object> entry : entries) {
            Object id = entry.get("id");
            // "nickName" wins over "name". An entry with neither, or with an id that matches no
            // toy, is skipped.
            Object nick = entry.containsKey("nickName") ? entry.get("nickName") : entry.get("name");
            Toy toy = id == null ? null : findToy(id.toString());
            if (toy != null && nick != null) {
                ToyNicknameUtil.renameToy(toy.getAddress(), nick.toString());
                changed++;
            }
        }
        // The change is announced once, after all renames. 400 means no entries were found at all,
        // and 401 that entries came but none renamed a known toy.
        if (changed > 0) {
            SmackConnection.notifyToysChanged();
            reply(response, 200, null, callback);
        } else {
            reply(response, entries.isEmpty() ? 400 : 401, null, callback);
        }
    }

    @SuppressWarnings("unchecked")
    private static void collectToyEntries(Object node, List<Map<String, Object>> out) {
        // Walks lists item by item. A map with "toys" descends into it, a map with "id" is one
        // toy, and any other map is read as toys by id: {"t1": {"nickName": "A"}} yields
        // {"nickName": "A", "id": "t1"}. Only map values count there, and an id already present in
        // the copy is kept.
        if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                collectToyEntries(item, out);
            }
        } else if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            if (map.containsKey("toys")) {
                collectToyEntries(map.get("toys"), out);
            } else if (map.containsKey("id")) {
                out.add(map);
            } else {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() instanceof Map) {
                        Map<String, Object> toy = new LinkedHashMap<>((Map<String, Object>) entry.getValue());
                        if (!toy.containsKey("id")) {
                            toy.put("id", entry.getKey());
                        }
                        out.add(toy);
                    }
                }
            }
        }
    }

    /**
     * fromCam: a cam page posts {"type": ..., "data": ...}; the tip-show types go to the tip
     * handling, a toy verb runs as a command.
     */
    @SuppressWarnings("unchecked")
    public void handleFromCam(String payload, AsyncHttpServerResponse response, String callback) {
        Map<String, Object> map = typedMap(payload);
        if (map == null) {
            reply(response, 400, null, callback);
            return;
        }
        // typedMap has already made sure "type" is present, so toString does not meet null here.
        String type = map.get("type").toString();
        Object data = map.get("data");
        if (commands.containsKey(type)) {
            // Values are read from "data" when it is an object, and otherwise from the top level:
            // {"type": "Vibrate", "v": 10} runs Vibrate with v "10".
            Map<String, Object> values = data instanceof Map ? (Map<String, Object>) data : map;
            reply(response, runCommand(type, str(values.get("t")), str(values.get("v")), str(values.get("r")),
                    str(values.get("a")), str(values.get("sec"))), null, callback);
            return;
        }
        // Any other type goes to TipHttpRequest as the JSON of data, or of the whole request when
        // data is absent, and is answered 200 once dispatchMessage returns.
        TipHttpRequest.dispatchMessage(type, WearUtils.gson.toJson(data != null ? data : map));
        reply(response, 200, null, callback);
    }

    /** The JSON object of a request, or null when it does not parse or names no type. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> typedMap(String json) {
        try {
            // Gson reads into a HashMap. A request without a type and one that fails to parse both
            // give null, which callers answer with 400.
            Map<String, Object> map = WearUtils.gson.fromJson(json, HashMap.class);
            return map != null && map.get("type") != null ? map : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(Object value) {
        if (value == null) {
            return "";
        }
        // Gson reads every JSON number as a Double, so whole values lose their fraction: 10.0
        // becomes "10", while 2.5 stays "2.5" and later fails inRange.
        if (value instanceof Double && ((Double) value) == Math.floor((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString().replace("/", "");
    }

    /**
     * startSession: a page opens a session; "sid" names it (shown as the connected device). The
     * reply tells the page who answers.
     */
    public void startSession(String type, Multimap query, AsyncHttpServerResponse response, String callback) {
        String sid = query == null ? null : query.getString("sid");
        // An empty or missing sid leaves the current device name unchanged.
        if (!WearUtils.isEmpty(sid) && application != null) {
            application.deviceName = sid;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", application != null ? application.uid : "");
        data.put("platform", "android");
        data.put("appVersion", WearUtils.appVersion);
        // Both ports read 0 when no server is attached.
        data.put("httpPort", server != null ? server.httpPort : 0);
        data.put("httpsPort", server != null ? server.httpsPort : 0);
        data.put("toys", ToyStatusUtil.getInstance().getToyMap());
        reply(response, 200, data, callback);
    }

    /**
     * common: a decoded JSON command {"type": ..., ...}. "command"/"lanApiCommand" are LAN API
     * commands, "GetToys" the toy list, anything else a toy verb with t/v/r/a/sec.
     */
    @SuppressWarnings("unchecked")
    public void handleCommon(String realData, AsyncHttpServerResponse response, String callback) {
        Map<String, Object> map = typedMap(realData);
        if (map == null) {
            reply(response, 400, null, callback);
            return;
        }
        String type = map.get("type").toString();
        if (type.equals("command") || type.equals("lanApiCommand")) {
            Object data = map.get("data");
            // String data is passed on as it is, other data is turned back into JSON, and without
            // data the whole request text goes to the LAN API handler; its return value becomes
            // the reply code.
            String json = data == null ? realData : (data instanceof String ? (String) data : WearUtils.gson.toJson(data));
            reply(response, LanApiCommandUtil.getInstance().handleCommand(json, null, null), null, callback);
        } else if (type.equals("GetToys")) {
            getToys(response, callback);
        } else {
            reply(response, runCommand(type, str(map.get("t")), str(map.get("v")), str(map.get("r")),
                    str(map.get("a")), str(map.get("sec"))), null, callback);
        }
    }

    /**
     * Any other route: a toy command verb, e.g. /Vibrate?t=&lt;toy id&gt;&v=10&sec=5.
     */
    public void handleDefault(String type, Multimap query, AsyncHttpServerResponse response, String callback) {
        // The favicon.ico path is answered 404 instead of being looked up as a verb.
        if (WearUtils.isEmpty(type) || type.equals("favicon.ico")) {
            reply(response, 404, null, callback);
            return;
        }
        String toyId = param(query, "t");
        String v = param(query, "v");
        String r = param(query, "r");
        String a = param(query, "a");
        String sec = param(query, "sec");
        Log.d("WebWorks", "command " + type + " t=" + toyId + " v=" + v + " r=" + r + " a=" + a + " sec=" + sec);
        int code;
        // Any exception from checking or sending becomes 400, so a failing command still gets a
        // reply code.
        try {
            code = runCommand(type, toyId, v, r, a, sec);
        } catch (Exception e) {
            Log.e("WebWorks", "command " + type, e);
            code = 400;
        }
        reply(response, code, null, callback);
    }
}
