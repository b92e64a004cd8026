/*
 * Writes toy Bluetooth activity to the local log and turns status codes into readable text.
 * startSearchLog() records a start time that saveScanResults() later uses to report how long the
 * search took. Lists of toys are logged as JSON arrays of small maps.
 */
package com.allania.lvs.connect.util;

import com.allania.lvs.connect.bean.LogsFoundToy;
import com.allania.lvs.connect.bean.Toy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Toy logs: search sessions, scan results, connect times and disconnects, written to the local
 * log (LogLog) with the Bluetooth status code explained.
 */
public class LogsByToy {
    /**
     * Shared by startSearchLog() and saveScanResults(); it stays 0 until the first search starts
     * and is never reset, so each save measures from the latest start.
     */
    private static long searchStartTime;

    /**
     * Text for a Bluetooth GATT status / disconnect reason code.
     */
    public static String getMessage(int code) {
        // Codes not listed fall through to the default, so 7 gives "unknown(7)".
        switch (code) {
            case 0:
                return "success";
            case 8:
                return "connection timeout";
            case 19:
                return "terminated by the toy";
            case 22:
                return "terminated by the phone";
            case 34:
                return "link layer timeout";
            case 62:
                return "failed to establish connection";
            case 133:
                return "gatt error";
            case 257:
                return "gatt failure";
            default:
                return "unknown(" + code + ")";
        }
    }

    /**
     * Text for the status code that came with a connection state change.
     */
    public static String getStateMessage(int stateCode) {
        // Uses the same table as getMessage(), so state-change codes and disconnect reasons read
        // alike.
        return getMessage(stateCode);
    }

    public static void startSearchLog() {
        searchStartTime = System.currentTimeMillis();
        LogLog.write("searchToy", "search started");
    }

    public static void saveScanResults(List<LogsFoundToy> results) {
        // A null results list still logs "found: []".
        List<Map<String, Object>> list = new ArrayList<>();
        if (results != null) {
            for (LogsFoundToy toy : results) {
                // HashMap does not keep key order, so the JSON keys may appear in any order.
                Map<String, Object> map = new HashMap<>();
                map.put("name", toy.getName());
                map.put("mac", toy.getMac());
                map.put("rssi", toy.getRssi());
                map.put("dt", toy.getDt());
                map.put("ft", toy.getFt());
                list.add(map);
            }
        }
        // For example, a start at 1000 ms and a save at 4500 ms logs 3500 ms; with no prior start
        // the duration is 0.
        long duration = searchStartTime > 0 ? System.currentTimeMillis() - searchStartTime : 0;
        LogLog.write("searchToy", "search ended after " + duration + " ms, found: " + WearUtils.gson.toJson(list));
    }

    public static void logConnectTime(String name, String mac, int rssi, String deviceType, long ms) {
        LogLog.write("connectTime", name + " " + mac + " rssi=" + rssi + " type=" + deviceType + " connected in " + ms + " ms");
    }

    /**
     * Logs a disconnect; the toy's report also goes to the socket.io log.
     */
    public static void logDisconnect(Toy toy, int code) {
        // A null toy logs nothing at all.
        if (toy == null) {
            return;
        }
        // The toy builds the text itself from the given code.
        LogLog.write("disconnect", toy.getNewLogToyTypeAndRssi(code));
    }

    /**
     * Gives one entry per toy with its name, type, address and version; a null list logs "[]".
     */
    public static void logToys(List<Toy> toys) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (toys != null) {
            for (Toy toy : toys) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", toy.getName());
                map.put("type", toy.getType());
                map.put("mac", toy.getAddress());
                map.put("version", toy.getVersion());
                list.add(map);
            }
        }
        LogLog.write("toys", WearUtils.gson.toJson(list));
    }
}
