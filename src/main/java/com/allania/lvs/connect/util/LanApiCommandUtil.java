/*
 * Parses LAN API commands, resolves the target toys and starts them, keeping each toy's running
 * timed command in NewCommandChangeUtil.newCommands keyed by toy address. Both handleCommand forms
 * turn their input into a parameter map and go through run, which dispatches on "command" and
 * returns a result code. The HTTP form writes that code and any data through
 * MyApplication.localServer. Function and Pattern first stop what the toy still runs, then
 * register their own Timer. Timer tasks remove only their own entry, so a newer command survives
 * an older timer firing.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.NewCommandBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.works.plugins.WebWorks;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LAN API commands (the local route "command" and the relay message "lanApiCommand"). A command
 * is JSON:
 * <ul>
 * <li>{"command":"GetToys"} - the toy list;</li>
 * <li>{"command":"Function","action":"Vibrate:10,Rotate:5","timeSec":5,"toy":"&lt;id&gt;"} - run verbs
 * of the command table ("Stop" stops), for timeSec seconds (0: until the next command);</li>
 * <li>{"command":"Pattern","rule":"V:1;F:v,r;S:100#","strength":"20;10;5","timeSec":10,"toy":...} -
 * step through the strengths every S milliseconds on the functions F (v vibrate, r rotate, p air).</li>
 * </ul>
 * "toy" may be an id, a list of ids or absent (every connected toy). Result codes as WebWorks:
 * 200, 400 bad parameter, 401 toy unknown, 402 not connected, 404 unknown command.
 */
public class LanApiCommandUtil {
    private static final String TAG = "LanApiCommandUtil";
    private static LanApiCommandUtil instance;

    /**
     * Updated only by recordCommandReceived; lastCommandTime is in epoch milliseconds.
     */
    public int commandCount = 0;
    public long lastCommandTime = 0;

    public static synchronized LanApiCommandUtil getInstance() {
        if (instance == null) {
            instance = new LanApiCommandUtil();
        }
        return instance;
    }

    /**
     * Counts a toy command that arrived from a page (for the LAN API statistics).
     */
    public void recordCommandReceived() {
        commandCount++;
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Stops every running LAN command and forgets them.
     */
    public void reset() {
        // Walks a copy of the addresses, so the loop does not run over the live key set while each
        // timer is stopped.
        for (String address : new ArrayList<>(NewCommandChangeUtil.newCommands.keySet())) {
            NewCommandChangeUtil.stopTimer(null, address);
        }
        NewCommandChangeUtil.stopAll();
    }

    /**
     * The local route: the command comes as JSON body or as form/query parameters.
     */
    public void handleCommand(boolean serverReady, AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        // The JSONP callback is read first, so that even the not-ready and bad-body error replies
        // carry it.
        String callback = request.getQuery() != null ? request.getQuery().getString("callback") : null;
        if (!serverReady) {
            reply(response, 500, null, callback);
            return;
        }
        // Query values go in first and body values after, so a body key overrides a query key of
        // the same name.
        Map<String, Object> params = new LinkedHashMap<>();
        addAll(params, request.getQuery());
        try {
            Object body = request.getBody() != null ? request.getBody().get() : null;
            if (body instanceof Multimap) {
                addAll(params, (Multimap) body);
            } else if (body != null && !WearUtils.isEmpty(body.toString())) {
                // A number in the JSON body may arrive as a Double such as 5.0, which text turns
                // back into "5".
                Map<String, Object> json = WearUtils.gson.fromJson(body.toString(), HashMap.class);
                if (json != null) {
                    params.putAll(json);
                }
            }
        } catch (Exception e) {
            // Any failure reading or parsing the body, such as malformed JSON, answers 400 before
            // any toy is touched.
            reply(response, 400, null, callback);
            return;
        }
        // The callback is a reply option, not a command field, so it is dropped before run logs
        // and reads the map.
        params.remove("callback");
        // run hands its payload back through this one-element array, while its return value is the
        // code.
        Object[] data = new Object[1];
        int code = run(params, data);
        reply(response, code, data[0], callback);
    }

    /**
     * The relay form: data is the JSON command. Returns the result code.
     */
    public int handleCommand(String data, AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        Map<String, Object> params;
        try {
            // Malformed JSON, or empty text for which Gson gives null, returns 400 without
            // touching any toy.
            params = WearUtils.gson.fromJson(data, HashMap.class);
        } catch (Exception e) {
            return 400;
        }
        if (params == null) {
            return 400;
        }
        Object[] out = new Object[1];
        int code = run(params, out);
        // Without a response, only the code goes back to the caller.
        if (response != null) {
            reply(response, code, out[0], null);
        }
        return code;
    }

    private static void addAll(Map<String, Object> params, Multimap multimap) {
        if (multimap == null) {
            return;
        }
        // A repeated name keeps its last value, so toy=a&toy=b targets only b; several toys need
        // comma-separated ids.
        for (NameValuePair pair : multimap) {
            params.put(pair.getName(), pair.getValue());
        }
    }

    /**
     * Nothing is written when there is no response or no local server; 200 sends the data, and any
     * other code sends an error reply.
     */
    private static void reply(AsyncHttpServerResponse response, int code, Object data, String callback) {
        if (response == null || MyApplication.localServer == null) {
            return;
        }
        if (code == 200) {
            MyApplication.localServer.sendResponse(response, true, data, 200, callback);
        } else {
            MyApplication.localServer.sendErrorCode(response, code, callback);
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        // Whole doubles drop their fraction: 5.0 becomes "5", while 5.5 stays "5.5".
        if (value instanceof Double && ((Double) value) == Math.floor((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString().trim();
    }

    private static int seconds(Object value) {
        String s = text(value);
        if (s.isEmpty()) {
            return 0;
        }
        // Rounds and clamps at zero: "2.6" gives 3 and "-4" gives 0. Non-numeric text throws
        // NumberFormatException, which run turns into 400.
        return (int) Math.max(0, Math.round(Double.parseDouble(s)));
    }

    /**
     * The toys a command is for; null with out[0] set to an error code when one is unknown or not
     * connected.
     */
    private static List<Toy> targets(Object toyParam, int[] error) {
        // Ids come from a JSON array or a comma-separated string: "a, b,," gives [a, b], and blank
        // items are skipped.
        List<String> ids = new ArrayList<>();
        if (toyParam instanceof Collection) {
            for (Object item : (Collection<?>) toyParam) {
                if (!text(item).isEmpty()) {
                    ids.add(text(item));
                }
            }
        } else if (!text(toyParam).isEmpty()) {
            for (String id : text(toyParam).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        List<Toy> toys = new ArrayList<>();
        // No ids means every connected toy; with none connected the answer is 402.
        if (ids.isEmpty()) {
            toys.addAll(BtWork.getInstance().getConnectedToys());
            if (toys.isEmpty()) {
                error[0] = 402;
                return null;
            }
            return toys;
        }
        // All or nothing: the first unknown id gives 401 and the first disconnected one gives 402,
        // and no toy is started.
        for (String id : ids) {
            Toy toy = WebWorks.findToy(id);
            if (toy == null) {
                error[0] = 401;
                return null;
            }
            if (!toy.isConnected()) {
                error[0] = 402;
                return null;
            }
            toys.add(toy);
        }
        return toys;
    }

    private int run(Map<String, Object> params, Object[] data) {
        String command = text(params.get("command"));
        Log.d(TAG, "command " + params);
        try {
            // GetToys needs no target, so it returns before toy resolution and succeeds even with
            // no toy connected.
            if (command.equals("GetToys")) {
                data[0] = ToyStatusUtil.getInstance().getToyMap();
                return 200;
            }
            if (!command.equals("Function") && !command.equals("Pattern")) {
                return 404;
            }
            int[] error = new int[1];
            List<Toy> toys = targets(params.get("toy"), error);
            if (toys == null) {
                return error[0];
            }
            // Absent or 0 means run until the next command; the targets are checked first, so a
            // target error wins over a bad timeSec.
            int timeSec = seconds(params.get("timeSec"));
            if (command.equals("Function")) {
                return runFunction(text(params.get("action")), timeSec, toys);
            }
            return runPattern(text(params.get("rule")), text(params.get("strength")), timeSec, toys);
        } catch (NumberFormatException e) {
            // All number parsing happens before any toy is stopped, so this 400 leaves running
            // commands as they were.
            return 400;
        }
    }

    private int runFunction(String action, int timeSec, List<Toy> toys) {
        if (action.isEmpty()) {
            return 400;
        }
        // Verbs run through WebWorks.runCommand, so without the local server or its WebWorks the
        // answer is 500.
        WebWorks works = MyApplication.localServer != null ? MyApplication.localServer.webWorks : null;
        if (works == null) {
            return 500;
        }
        List<String[]> actions = new ArrayList<>();
        // "Vibrate:10, Rotate:5, Stop" gives [Vibrate, 10], [Rotate, 5] and [Stop, ""]. A part
        // with an empty name, such as ":3", is skipped.
        for (String part : action.split(",")) {
            String[] pair = part.trim().split(":");
            if (pair[0].isEmpty()) {
                continue;
            }
            actions.add(new String[]{pair[0], pair.length > 1 ? pair[1] : ""});
        }
        if (actions.isEmpty()) {
            return 400;
        }
        // The code stays 200 unless a verb fails; then the last failing code is returned, even if
        // other verbs or toys started.
        int code = 200;
        for (Toy toy : toys) {
            // Cancels the toy's earlier timed command, so its timer cannot stop this new one.
            stop(toy.getAddress());
            boolean started = false;
            for (String[] item : actions) {
                // Stop stops the toy at once and starts nothing, so an action made only of Stop
                // leaves no timer.
                if (item[0].equals("Stop")) {
                    BtWork.getInstance().stopToy(toy.getAddress());
                    continue;
                }
                // The toy is addressed by its device id, or by its Bluetooth address when the
                // device id is empty; the same value goes into three argument positions.
                int result = works.runCommand(item[0], toy.getDeviceId().isEmpty() ? toy.getAddress() : toy.getDeviceId(),
                        item[1], item[1], item[1], "0");
                if (result != 200) {
                    code = result;
                } else {
                    started = true;
                }
            }
            // Only a positive time with at least one started verb gets a timer: timeSec 5 stops
            // the toy 5000 ms later.
            if (timeSec > 0 && started) {
                final Timer timer = new Timer();
                final String address = toy.getAddress();
                // The holder lets the task reach the bean, which is built after scheduling.
                final NewCommandBean[] holder = new NewCommandBean[1];
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The one-shot task cancels its own timer so that its thread ends, then
                        // removes the map entry only if it still holds this command.
                        timer.cancel();
                        BtWork.getInstance().stopToy(address);
                        NewCommandChangeUtil.newCommands.remove(address, holder[0]);
                    }
                }, timeSec * 1000L);
                String[] controls = new String[actions.size()];
                for (int i = 0; i < controls.length; i++) {
                    controls[i] = actions.get(i)[0];
                }
                holder[0] = new NewCommandBean(timeSec, controls, null, timeSec, toy.getDeviceId(), timer);
                NewCommandChangeUtil.newCommands.put(address, holder[0]);
            }
        }
        return code;
    }

    /**
     * Maps a pattern function letter to a toy command. Air levels are capped at 3, so level 20
     * gives "Air:Level:3;", and an unknown letter gives null and is skipped.
     */
    private static String functionCommand(String f, int level) {
        switch (f) {
            case "v":
                return "Vibrate:" + level + ";";
            case "r":
                return "Rotate:" + level + ";";
            case "p":
                return "Air:Level:" + Math.min(level, 3) + ";";
            default:
                return null;
        }
    }

    private int runPattern(String rule, String strength, int timeSec, List<Toy> toys) {
        if (rule.isEmpty() || strength.isEmpty()) {
            return 400;
        }
        // Defaults: vibrate only, one step every 100 ms.
        String[] functions = {"v"};
        long interval = 100;
        // "V:1;F:v,r;S:250#" gives functions [v, r] and a 250 ms step. Other keys such as V are
        // ignored, and an S below 100 is raised to 100.
        for (String part : rule.replace("#", "").split(";")) {
            String[] kv = part.split(":", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[0].trim().equals("F") && !kv[1].trim().isEmpty()) {
                functions = kv[1].trim().split(",");
            } else if (kv[0].trim().equals("S")) {
                interval = Math.max(100, Long.parseLong(kv[1].trim()));
            }
        }
        final List<Integer> steps = new ArrayList<>();
        // Each strength is clamped to 0..20: "25;-3;7" gives [20, 0, 7], and blank entries are
        // skipped.
        for (String s : strength.split(";")) {
            if (!s.trim().isEmpty()) {
                steps.add(Math.max(0, Math.min(20, Integer.parseInt(s.trim()))));
            }
        }
        if (steps.isEmpty()) {
            return 400;
        }
        List<String[]> pattern = new ArrayList<>();
        for (Integer step : steps) {
            pattern.add(new String[]{String.valueOf(step)});
        }
        for (Toy toy : toys) {
            final String address = toy.getAddress();
            stop(address);
            final String[] fs = functions;
            // A total of 0 (timeSec 0) never ends by time; the pattern loops until a new command
            // or reset.
            final long total = timeSec * 1000L;
            final long step = interval;
            final NewCommandBean[] holder = new NewCommandBean[1];
            final Timer timer = new Timer();
            // Registered before scheduling, because the first tick runs at once and reads
            // holder[0].
            holder[0] = new NewCommandBean(timeSec, fs, pattern, timeSec, toy.getDeviceId(), timer);
            NewCommandChangeUtil.newCommands.put(address, holder[0]);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    NewCommandBean bean = holder[0];
                    int count = bean.getCount();
                    // The tick whose count times the step reaches the total ends the run: with
                    // timeSec 10 and S 250, count 40 gives 10000 and stops the toy.
                    if (total > 0 && count * step >= total) {
                        timer.cancel();
                        BtWork.getInstance().stopToy(address);
                        NewCommandChangeUtil.newCommands.remove(address, bean);
                        return;
                    }
                    // Strengths repeat in a cycle: with steps [20, 10, 5], count 4 uses 10.
                    int level = steps.get(count % steps.size());
                    for (String f : fs) {
                        String cmd = functionCommand(f.trim(), level);
                        if (cmd != null) {
                            BtWork.getInstance().sendCommandToAddress(address, cmd);
                        }
                    }
                    bean.setCount(count + 1);
                }
            }, 0, interval);
        }
        return 200;
    }

    /**
     * Ends what still runs for a toy before a new command takes over.
     */
    private static void stop(String address) {
        // Only the timer is cancelled: a pattern stops ticking and a function's scheduled stop
        // never fires, but the toy itself is not stopped here.
        NewCommandBean old = NewCommandChangeUtil.newCommands.remove(address);
        if (old != null && old.getTimer() != null) {
            old.getTimer().cancel();
            old.setTimer(null);
        }
    }
}
