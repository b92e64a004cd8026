/*
 * Sends toy control actions to devices through the toy manager, picking one of three paths: plain
 * commands, templated commands for toys whose type and firmware allow them, and alias actions
 * expanded into several legacy commands. On the legacy path it sends each level, then stores
 * zero-level stop commands per address and sends them after the duration on a one-shot timer.
 * Every send first calls stopTimer for its address, which cancels that timer and replays stored
 * stop commands the new action does not cover. sendCommand holds the shared lock, while stopTimer
 * and stopAll lock on the class object instead.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.allania.lvs.connect.bean.NewCommandBean;
import com.allania.lvs.connect.bean.NewCommandTimerBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.control.InControl;
import com.allania.lvs.connect.works.plugins.WebWorks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NewCommandChangeUtil {
    /**
     * Maps a toy address to its stored stop commands and the one-shot timer that will send them;
     * scheduleCommands writes entries, and stopTimer, stopAll and the timer task remove them.
     */
    public static ConcurrentHashMap<String, NewCommandTimerBean> timers = new ConcurrentHashMap<>();
    /**
     * Only whether an action is a key here is checked, by sendCommand and matchesCommand; that
     * decides whether the action goes down the alias paths.
     */
    public static Map<String, String> commandAliases = new HashMap<String, String>() {
        {
            put("AVibrate", "nora-max-toya-toyb-lush-hush-ambi-domi-osci-edge-secret-toyc");
            put("AVibrate3", "lapis");
            put("ARotate", "toya-nora");
            put("AAirLevel", "toyb-max");
            put("AVibrate1", "edge");
            put("AVibrate2", "edge");
            put("AVibRotate", "toya-nora");
            put("AVibAir", "toyb-max");
            put("Thrusting", "mini xmachine-xmachine-gravity-h01-solace");
            put("Depth", "h01-solace");
        }
    };

    /**
     * Per-address entries whose timers stopTimer cancels before stopping the toy manager's send
     * timer; this file only reads and removes them.
     */
    public static ConcurrentHashMap<String, NewCommandBean> newCommands = new ConcurrentHashMap<>();
    /**
     * Serializes sendCommand calls; stopTimer and stopAll synchronize on the class object, a
     * different monitor.
     */
    public static final Object lock = new Object();

    /**
     * A null version gives false even for types accepted without a version check. Within each
     * range the bounds matter: a nora at 135 gives false, while 130 and 136 give true.
     */
    public static boolean isNewCommandSupported(Toy toy) {
        Integer version = toy.getVersion();
        System.out.println("responseCommand  version=" + version + "  toy.getName=" + toy.getName());
        if (version == null) {
            return false;
        }
        if (toy.getType().equals("nora")) {
            return version >= 136 || (version >= 122 && version < 135);
        }
        if (toy.getType().equals("max")) {
            return version >= 210 || (version >= 131 && version < 200);
        }
        if (toy.getType().equals("edge")) {
            return version >= 101 || (version >= 43 && version < 100);
        }
        if (toy.getType().equals("lush")) {
            return version >= 123
                    || (version >= 43
                            && version < 100
                            && version != 44);
        }
        if (toy.getType().equals("osci")) {
            return version >= 51;
        }
        if (toy.getType().equals("hush")) {
            return version >= 221 || (version >= 204 && version < 220);
        }
        // Checks run in order and the first match wins, so a symbol containing "j", "h" or "t"
        // returns true before the xmachine version check is reached.
        if (toy.getType().equals("quake")
                || (toy.getSymbol() != null && toy.getSymbol().contains("j"))) {
            return true;
        }
        if (toy.getType().equals("dolce")
                || (toy.getSymbol() != null && toy.getSymbol().contains("j"))) {
            return true;
        }
        if (toy.getType().equals("solace")
                || (toy.getSymbol() != null && toy.getSymbol().contains("h"))) {
            return true;
        }
        if (toy.getType().equals("hyphy")
                || (toy.getSymbol() != null && toy.getSymbol().contains("eb"))) {
            return true;
        }
        if (toy.getType().equals("gush") || (toy.getSymbol() != null && toy.getSymbol().contains("ed")) ) {
            return true;
        }
        if (toy.getType().equals("calor") || (toy.getSymbol() != null && toy.getSymbol().contains("t")) ) {
            return true;
        }
        // Only this type check ignores case, and it is the only symbol-based branch that also
        // needs a version, 32 or higher.
        if (toy.getType().toLowerCase().equals("xmachine") || (toy.getSymbol() != null && toy.getSymbol().contains("f")) ) {
            return version >= 32;
        }
        if (toy.getType().toLowerCase().equals("mini xmachine") || (toy.getSymbol() != null && toy.getSymbol().contains("fs")) ) {
            return true;
        }
        if (toy.getType().equals("exomoon") || (toy.getSymbol() != null && toy.getSymbol().contains("ef")) ) {
            return true;
        }
        return false;
    }

    /**
     * Gives the legacy action names that are looked up in WebWorks.actionCommands. Alias keys such
     * as AVibrate3, Thrusting and Depth have no expansion here and get null.
     */
    public static String[] getAliasCommands(String action) {
        if (action.equals("AVibrate")) {
            return new String[] {"Vibrate"};
        } else if (action.equals("AVibrate1")) {
            return new String[] {"Vibrate1"};
        } else if (action.equals("AVibrate2")) {
            return new String[] {"Vibrate2"};
        } else if (action.equals("ARotate")) {
            return new String[] {"Rotate"};
        } else if (action.equals("AVibRotate")) {
            return new String[] {"Vibrate", "Rotate"};
        } else if (action.equals("AAirLevel")) {
            return new String[] {"AirAuto"};
        } else if (action.equals("AVibAir")) {
            return new String[] {"Vibrate", "AirAuto"};
        }

        return null;
    }

    /**
     * Returns 200 once commands are sent, 403 when the toy rejects a command and 404 when no
     * legacy command exists. On the legacy path v fills Vibrate, Thrusting and Depth commands, r
     * fills Rotate and a fills Air; all three and duration must parse as integers there.
     */
    public static int sendCommand(
            String action,
            String v,
            String r,
            String a,
            String duration,
            String command,
            Toy toy
    ) {
        synchronized (lock) {
            int responseCommand = 200;
            String address = toy.getAddress();
            // Runs before anything is sent, so an earlier alias send's stop commands for parts
            // this action does not cover go out, and its timer cannot fire later.
            stopTimer(action, address);
            if (commandAliases.get(action) == null) {
                if (!toy.isSupportCommand(command)) {
                    responseCommand = 403;
                    return responseCommand;
                }
                // A level of "0" marks the toy idle and any other value marks it active, before
                // the command goes out.
                if (v.equals("0")) {
                    InControl.getInstance()
                            .refreshToyStatus(toy.getDeviceTypeMac(toy.getDeviceType()).toLowerCase(), false, 0);
                } else {
                    InControl.getInstance()
                            .updateToyStatus(toy.getDeviceTypeMac(toy.getDeviceType()).toLowerCase(), true, 1);
                }
                // These toys get the action and level instead of the prepared command string.
                if (toy.isMultiplyInstruct()) {
                    WearUtils.instance.getToyManager().sendMultiplyCommand(toy, action, v);
                } else {
                    WearUtils.instance.getToyManager().sendCommand(address, command);
                }
                return responseCommand;
            }

            if (isNewCommandSupported(toy)) {
                // rx takes r, ax takes a, tx the duration, xx and vx take v; for example "Vibrate:vx;Rotate:rx"
                // with v "5" and r "3" becomes "Vibrate:5;Rotate:3".
                if (command.contains("xx") || command.contains("vx") || command.contains("rx") || command.contains("ax") || command.contains("tx")) {
                    command = command.replace("xx", v).replace("vx", v).replace("rx", r).replace("ax", a).replace("tx", duration);
                }
                Log.d("responseCommand", "sendCommand sendNew: " + command);
                WearUtils.instance.getToyManager().sendCommand(address, command);
                return responseCommand;
            }
            // For example, AVibRotate expands to Vibrate and Rotate, while AVibrate3 gives null
            // and ends with 404.
            String[] actions = getAliasCommands(action);
            if (actions != null && actions.length != 0) {
                List<String> tempCommands = new ArrayList<>();
                // The loop runs last to first, so for AVibRotate the Rotate command is sent first.
                // A 404 or 403 partway returns after earlier commands were already sent and before
                // any stop commands are scheduled.
                for (int j = actions.length - 1; j >= 0; --j) {
                    String _action = actions[j];
                    if (WebWorks.actionCommands.get(_action) == null
                            || WearUtils.isEmpty(WebWorks.actionCommands.get(_action).getCmd())) {
                        responseCommand = 404;
                        return responseCommand;
                    }
                    String cmd = WebWorks.actionCommands.get(_action).getCmd();
                    if (!toy.isSupportCommand(cmd)) {
                        responseCommand = 403;
                        return responseCommand;
                    }

                    // The level replaces "xx" and is sent even when it is 0; a stop copy with
                    // level 0 is queued only for a positive level. For example, v "5" with
                    // "Vibrate:xx" sends "Vibrate:5" and queues "Vibrate:0".
                    if (cmd.contains("Vibrate")
                            || cmd.contains("Vibrate2")
                            || cmd.contains("Vibrate3")
                            || cmd.contains("Thrusting")
                            || cmd.contains("Depth")) {

                        String command1 = cmd.replace("xx", v);
                        WearUtils.instance.getToyManager().sendCommand(address, command1);
                        if (Integer.parseInt(v) > 0) {
                            tempCommands.add(cmd.replace("xx", "0"));
                        }
                    }
                    if (cmd.contains("Rotate")) {
                        String command2 = cmd.replace("xx", r);
                        WearUtils.instance.getToyManager().sendCommand(address, command2);
                        if (Integer.parseInt(r) > 0) {
                            tempCommands.add(cmd.replace("xx", "0"));
                        }
                    }
                    if (cmd.contains("Air")) {
                        String command3 = cmd.replace("xx", a);
                        WearUtils.instance.getToyManager().sendCommand(address, command3);
                        if (Integer.parseInt(a) > 0) {
                            tempCommands.add(cmd.replace("xx", "0"));
                        }
                    }
                }

                // When every level was zero nothing is scheduled, and the timer entry that
                // stopTimer just removed stays absent.
                if (tempCommands.size() > 0) {
                    scheduleCommands(duration, address, tempCommands);
                }
                return responseCommand;
            } else {
                responseCommand = 404;
            }

            return responseCommand;
        }
    }

    /**
     * Tells whether a stored stop command belongs to the action by its text before the first ":".
     * With action AVibRotate, "Rotate:0" matches, so stopTimer does not resend it; with AVibrate
     * it does not match and is resent.
     */
    public static boolean matchesCommand(String action, String command) {
        if (WearUtils.isEmpty(command)) return true;
        String[] commands = command.split(":");
        // An empty prefix, as in ":5", counts as a match, so such a command is never replayed.
        if (commands.length == 0 || WearUtils.isEmpty(commands[0])) {
            return true;
        }
        String originCommand = commands[0];

        if (commandAliases.get(action) == null) {
            return action.equals(originCommand);
        }
        String[] actions = getAliasCommands(action);
        if (actions == null || actions.length <= 0) {
            return false;
        }
        for (String item : actions) {
            if (item.equals(originCommand)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The duration is in whole seconds: "3" schedules the send after 3000 ms. At zero or below no
     * timer is made, yet the entry is still stored with a null timer, so those commands go out
     * only when stopTimer replays them.
     */
    public static void scheduleCommands(String duration, String address, List<String> commands) {
        Timer timer = null;
        if (Integer.valueOf(duration) > 0) {
            // The final local lets the task compare its own timer against the stored entry.
            final Timer t = new Timer();
            timer = t;
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   for (String item : commands) {
                                       WearUtils.instance.getToyManager().sendCommand(address, item);
                                   }
                                   // The timer fires once, so it is cancelled and its own entry
                                   // (not a newer one) is dropped after the stop commands are sent.
                                   t.cancel();
                                   NewCommandTimerBean current = timers.get(address);
                                   if (current != null && current.getTimer() == t) {
                                       timers.remove(address, current);
                                   }
                               }
                           }, Integer.valueOf(duration) * 1000);

        }
        NewCommandTimerBean timerBean = new NewCommandTimerBean(commands, timer);
        // Replaces any entry already stored for this address.
        timers.put(address, timerBean);
    }

    public static synchronized void stopAll() {
        // Pending timers are cancelled and cleared first, so stored stop commands are neither
        // sent later nor resent. The ConcurrentHashMap iterator tolerates stopTimer removing entries.
        for (NewCommandTimerBean bean : timers.values()) {
            if (bean.getTimer() != null) {
                bean.getTimer().cancel();
            }
        }
        timers.clear();
        if (newCommands.size() <= 0) {
            return;
        }

        // Each address is stopped with a null action, so no stored commands are replayed; only
        // timers are cancelled and send timers stopped.
        Iterator<Map.Entry<String, NewCommandBean>> entries = newCommands.entrySet().iterator();
        System.out.println("使用Iterator遍历,并且不使用泛型");
        while (entries.hasNext()) {
            Map.Entry<String, NewCommandBean> entry = entries.next();
            stopTimer(null, entry.getKey());
        }
    }

    /**
     * A null or empty action replays nothing. Otherwise stored commands are replayed last to
     * first, skipping those matchesCommand ties to the action, and then the entry is removed.
     */
    public static synchronized void stopTimer(String action, String address) {
        Log.e("ssssss", "stopTimer: "+action + "   "+address );
        NewCommandTimerBean oldTimerBean = timers.get(address);
        if (oldTimerBean != null) {
            if (oldTimerBean.getTimer() != null) {
                oldTimerBean.getTimer().cancel();
                // Cleared so the bean no longer holds the cancelled timer.
                oldTimerBean.setTimer(null);
            }

            if (!WearUtils.isEmptyList(oldTimerBean.getCommands()) && !WearUtils.isEmpty(action)) {
                for (int i = oldTimerBean.getCommands().size() - 1; i >= 0; --i) {
                    String command = (String) oldTimerBean.getCommands().get(i);
                    if (!matchesCommand(action, command)) {
                        WearUtils.instance.getToyManager().sendCommand(address, command);
                    }
                }
            }

            timers.remove(address);
        }
        NewCommandBean oldBean = newCommands.get(address);
        if (oldBean != null) {
            if (oldBean.getTimer() != null) {
                oldBean.getTimer().cancel();
                oldBean.setTimer(null);
            }
            // stop send timer
            WearUtils.instance.getToyManager().stopSendTimer(address);
            newCommands.remove(address);
        }
    }
}
