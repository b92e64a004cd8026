package com.allania.btservice.work;

import android.os.Handler;
import android.os.HandlerThread;

import com.allania.lvs.connect.bean.Toy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Command part of BtWork. Commands for a toy wait in a per-toy queue and are written one at a
 * time on a worker thread, so a burst of levels from a slider does not flood the BLE link: a
 * queued command with the same verb (the text before the first ':') is replaced by the newer
 * one, so only the latest level of each function is sent. A query or setting ("GetBkV:1;",
 * "SetBkV:1:30,F01th;") is answered one by one: only the same text replaces it.
 */
public class BtCommand {
    /**
     * Level that re-sends the last special command instead of a vibration level.
     */
    public static final int SPECIAL_LEVEL = 101;
    /**
     * Level that is never sent to a toy.
     */
    public static final int RESERVED_LEVEL = 102;

    /**
     * Milliseconds between two writes to the same toy.
     */
    public static final long WRITE_INTERVAL = 60;

    public BtWork work;
    public HandlerThread thread;
    public Handler handler;
    public final Map<String, LinkedHashMap<String, String>> pending = new LinkedHashMap<>();
    public String lastSpecial;
    private boolean draining = false;

    public BtCommand(BtWork work) {
        this.work = work;
    }

    public void init() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("BtCommand");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static String verb(String command) {
        if (command.startsWith("Get") || command.startsWith("Set")) {
            return command;
        }
        int i = command.indexOf(':');
        if (i < 0) {
            i = command.indexOf(';');
        }
        return i < 0 ? command : command.substring(0, i);
    }

    /**
     * Queues a command for one toy.
     */
    public void send(String address, String command) {
        if (address == null || command == null || command.isEmpty()) {
            return;
        }
        if (handler == null) {
            sendDirect(address, command);
            return;
        }
        synchronized (pending) {
            LinkedHashMap<String, String> queue = pending.get(address);
            if (queue == null) {
                queue = new LinkedHashMap<>();
                pending.put(address, queue);
            }
            String key = verb(command);
            queue.remove(key);
            queue.put(key, command);
            if (!draining) {
                draining = true;
                handler.post(drain);
            }
        }
    }

    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            List<String[]> batch = new ArrayList<>();
            synchronized (pending) {
                for (Map.Entry<String, LinkedHashMap<String, String>> entry : pending.entrySet()) {
                    LinkedHashMap<String, String> queue = entry.getValue();
                    if (!queue.isEmpty()) {
                        String key = queue.keySet().iterator().next();
                        batch.add(new String[]{entry.getKey(), queue.remove(key)});
                    }
                }
                pending.values().removeIf(Map::isEmpty);
            }
            for (String[] item : batch) {
                sendDirect(item[0], item[1]);
            }
            synchronized (pending) {
                if (pending.isEmpty()) {
                    draining = false;
                } else {
                    handler.postDelayed(this, WRITE_INTERVAL);
                }
            }
        }
    };

    /**
     * Writes at once, bypassing the queue.
     */
    public void sendDirect(String address, String command) {
        if (address == null || command == null) {
            return;
        }
        work.dxBtUtils.write(address, command);
    }

    /**
     * Queues the command for every connected toy.
     */
    public void sendAll(String command) {
        for (Toy toy : work.getConnectedToys()) {
            send(toy.getAddress(), command);
        }
    }

    /**
     * Sends a vibration level. Levels above 20 are on the 0-100 scale and divided by 5 (30 gives
     * 6). SPECIAL_LEVEL re-sends the last special command, RESERVED_LEVEL sends nothing.
     */
    public void sendLevel(Toy toy, int level) {
        if (toy == null || level == RESERVED_LEVEL) {
            return;
        }
        if (level == SPECIAL_LEVEL) {
            if (lastSpecial != null) {
                send(toy.getAddress(), lastSpecial);
            }
            return;
        }
        if (level > 20) {
            level = Math.min(level / 5, 20);
        }
        if (level < 0) {
            level = 0;
        }
        if (toy.isMultiplyInstruct()) {
            work.sendVibrate(toy, "Vibrate", String.valueOf(level));
        } else {
            send(toy.getAddress(), "Vibrate:" + level + ";");
        }
    }

    /**
     * Sends a special command (e.g. a pattern or preset) to every connected toy at once; it is
     * kept for SPECIAL_LEVEL.
     */
    public void sendSpecial(String command) {
        lastSpecial = command;
        for (Toy toy : work.getConnectedToys()) {
            sendDirect(toy.getAddress(), command);
        }
    }

    public boolean isPending(String address) {
        synchronized (pending) {
            LinkedHashMap<String, String> queue = pending.get(address);
            return queue != null && !queue.isEmpty();
        }
    }

    /**
     * Drops what is still queued for one toy.
     */
    public void drop(String address) {
        if (address == null) {
            return;
        }
        synchronized (pending) {
            pending.remove(address);
        }
    }

    /**
     * Sets every function of the toy to 0 (a multiply order toy gets one order with all 0).
     */
    public void stop(Toy toy) {
        if (toy == null || toy.getAddress() == null) {
            return;
        }
        if (toy.isMultiplyInstruct()) {
            send(toy.getAddress(), toy.getMultiplayOrder() + ":0:0:0;");
            return;
        }
        String functions = Toy.getToyFunction(toy.getType());
        if (functions == null || functions.isEmpty() || toy.isSupportV1V2()) {
            functions = toy.isSupportV1V2() ? "v1,v2" : "v";
        }
        for (String f : functions.split(",")) {
            String[] op = Toy.TOY_OPERATION.get(f.trim());
            if (op != null && op.length > 0) {
                send(toy.getAddress(), op[0].replace("#", "0"));
            }
        }
    }

    /**
     * Drops every queued command and stops every connected toy.
     */
    public void flush() {
        synchronized (pending) {
            pending.clear();
        }
        for (Toy toy : work.getConnectedToys()) {
            stop(toy);
        }
    }
}
