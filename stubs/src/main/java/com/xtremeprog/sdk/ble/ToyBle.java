// Stand-in for the xtremeprog BLE SDK (a vendored jar, not served by any reachable registry):
// a simulated radio with toys in range. The toys come from a settings file (stubs/toys.json,
// path overridable by the system property "stub.toys"); each toy keeps what it received and
// answers every command the way IBle documents.
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The radio behind {@link IBle}. Toys file: a JSON array of objects with "name" (advertised name),
 * "address" (MAC, upper case), "type" (device type letter(s), e.g. "C"), "version" (firmware,
 * int), "battery" (0-100), and optionally "rssi" (default -60), "mode" (default 1), "light"
 * (default 1). Tests read what a toy received through {@link #toy(String)}.
 */
public final class ToyBle implements IBle {

    public static final String TOYS_PROPERTY = "stub.toys";
    public static final String DEFAULT_TOYS_FILE = "stubs/toys.json";

    private static Map<String, SimToy> toys;

    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object scanToken = new Object();
    private final Map<String, PhyListenCallBack> phyListeners = new ConcurrentHashMap<>();
    private volatile BleCallback callback;
    private volatile boolean scanning;

    ToyBle(Context context) {
        this.context = context;
    }

    /** The toys in range by address, read from the toys file on first use. */
    public static synchronized Map<String, SimToy> toys() {
        if (toys == null) {
            toys = load(new File(System.getProperty(TOYS_PROPERTY, DEFAULT_TOYS_FILE)));
        }
        return toys;
    }

    public static SimToy toy(String address) {
        return address == null ? null : toys().get(address);
    }

    /** Drops every toy's state; the toys file is read again on next use. */
    public static synchronized void reload() {
        toys = null;
    }

    private static Map<String, SimToy> load(File file) {
        Map<String, SimToy> result = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SimToy toy = new SimToy(o.getString("name"), o.getString("address"), o.getString("type"),
                        o.getInt("version"));
                toy.battery = o.optInt("battery", 100);
                toy.rssi = o.optInt("rssi", -60);
                toy.mode = o.optInt("mode", 1);
                toy.light = o.optInt("light", 1);
                result.put(toy.address, toy);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("toys file " + file.getAbsolutePath() + ": " + e.getMessage(), e);
        }
        return Collections.synchronizedMap(result);
    }

    @Override
    public void startScan() {
        final BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            context.sendBroadcast(new Intent(BleService.ACTION_NO_BT_ADAPTER).setPackage(context.getPackageName()));
            return;
        }
        scanning = true;
        for (final SimToy toy : toys().values()) {
            main.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        reportFound(adapter, toy);
                    }
                }
            }, scanToken, SystemClock.uptimeMillis());
        }
    }

    @Override
    public void stopScan() {
        scanning = false;
        main.removeCallbacksAndMessages(scanToken);
    }

    @Override
    public void resetBleParams() {
        main.removeCallbacksAndMessages(scanToken);
    }

    @Override
    public boolean connect(final String address) {
        final SimToy toy = toy(address);
        if (toy == null) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                toy.connected = true;
                BleCallback cb = callback;
                if (cb != null) {
                    cb.onConnectionStateChange(address, true, 0);
                }
                reportPhy(address);
            }
        });
        return true;
    }

    @Override
    public void disconnect(final String address) {
        final SimToy toy = toy(address);
        if (toy == null || !toy.connected) {
            return;
        }
        toy.connected = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                BleCallback cb = callback;
                if (cb != null) {
                    cb.onConnectionStateChange(address, false, 0);
                }
            }
        });
    }

    @Override
    public boolean isConnected(String address) {
        SimToy toy = toy(address);
        return toy != null && toy.connected;
    }

    @Override
    public boolean write(final String address, String command) {
        SimToy toy = toy(address);
        if (toy == null || !toy.connected || command == null) {
            return false;
        }
        for (String part : command.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            toy.received.add(part + ";");
            final String answer = toy.answer(part.trim());
            main.post(new Runnable() {
                @Override
                public void run() {
                    BleCallback cb = callback;
                    if (cb != null) {
                        cb.onDataReceived(address, answer);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void setCallback(BleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPhyListener(String address, PhyListenCallBack callback) {
        if (callback == null) {
            phyListeners.remove(address);
            return;
        }
        phyListeners.put(address, callback);
        if (isConnected(address)) {
            reportPhy(address);
        }
    }

    private void reportPhy(String address) {
        PhyListenCallBack listener = phyListeners.get(address);
        if (listener != null) {
            listener.onPhyUpdate(address, BluetoothDevice.PHY_LE_1M, BluetoothDevice.PHY_LE_1M, 0);
        }
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void reportFound(BluetoothAdapter adapter, SimToy toy) {
        BluetoothDevice device = adapter.getRemoteDevice(toy.address);
        nameDevice(device, toy.name);
        Intent intent = new Intent(BleService.ACTION_DEVICE_FOUND).setPackage(context.getPackageName());
        intent.putExtra(BleService.EXTRA_DEVICE, device);
        intent.putExtra(BleService.EXTRA_RSSI, toy.rssi);
        intent.putExtra(BleService.EXTRA_SCAN_RECORD, scanRecord(toy.name, toy.deviceType()));
        context.sendBroadcast(intent);
    }

    /**
     * Flags (LE general discoverable, no BR/EDR), the complete local name, then the manufacturer
     * data (company id 0xFFFF, the one for tests) with the device type as text; 62 bytes.
     */
    static byte[] scanRecord(String name, String deviceType) {
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] typeBytes = deviceType.getBytes(StandardCharsets.US_ASCII);
        int length = Math.min(nameBytes.length, record.length - 9 - typeBytes.length);
        record[3] = (byte) (length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, length);
        int at = 5 + length;
        record[at] = (byte) (typeBytes.length + 3);
        record[at + 1] = (byte) 0xFF;
        record[at + 2] = (byte) 0xFF;
        record[at + 3] = (byte) 0xFF;
        System.arraycopy(typeBytes, 0, record, at + 4, typeBytes.length);
        return record;
    }

    /**
     * A phone learns a device's name from the air; under Robolectric the device object only has
     * it when its shadow is told, so the advertised name is handed to the shadow when one exists.
     */
    private static void nameDevice(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.Shadows")
                    .getMethod("shadowOf", BluetoothDevice.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException | LinkageError notRobolectric) {
            // On a phone the name travels in the scan record.
        }
    }

    /** One simulated toy: what it is, its state, and every command it received. */
    public static final class SimToy {
        public final String name;
        public final String address;
        public final String type;
        public final int version;
        public volatile int battery;
        public volatile int rssi;
        public volatile int mode;
        public volatile int light;
        public volatile boolean connected;
        /** Last level per action, keyed by the lower-case command name ("vibrate", "rotate", ...). */
        public final Map<String, Integer> levels = new ConcurrentHashMap<>();
        /** Threshold y per x, set by SetBkV. */
        public final Map<Integer, Integer> thresholds = new ConcurrentHashMap<>();
        /** Every command received, with its ';', in order. */
        public final List<String> received = new CopyOnWriteArrayList<>();

        SimToy(String name, String address, String type, int version) {
            this.name = name;
            this.address = address;
            this.type = type;
            this.version = version;
        }

        /** The current vibration level (0 when never told). */
        public int getVibration() {
            Integer level = levels.get("vibrate");
            return level == null ? 0 : level;
        }

        public String deviceType() {
            return type + ":" + version + ":" + address.replace(":", "").toUpperCase() + ";";
        }

        /** The answer to one command given without its ';'. */
        String answer(String command) {
            String[] parts = command.split(":");
            String head = parts[0];
            try {
                switch (head) {
                    case "DeviceType":
                        return deviceType();
                    case "Battery":
                        return battery + ";";
                    case "GetLight":
                        return "Light:" + light + ";";
                    case "GetMode":
                        return "Mode:" + mode + ";";
                    case "GetBkV": {
                        int x = Integer.parseInt(parts[1]);
                        Integer y = thresholds.get(x);
                        return "BkV:" + x + ":" + (y == null ? 0 : y) + ";";
                    }
                    case "SetBkV":
                        // named in the answer, so the app tells it from an action's "OK;"
                        try {
                            thresholds.put(Integer.parseInt(parts[1]), Integer.parseInt(parts[2].split(",")[0]));
                            return "SetBkV:OK;";
                        } catch (RuntimeException badArguments) {
                            return "SetBkV:ERR;";
                        }
                    case "BMV":
                    case "EM":
                        return "OK;";
                    default:
                        return level(head, parts);
                }
            } catch (RuntimeException badArguments) {
                return "ERR;";
            }
        }

        /**
         * An action with a level as its last part ("Vibrate:5", "Rotate:True:3", "Air:Level:2",
         * "setdly:1"), or a multiply order with one level per motor ("X:10:10:-1", -1 = unchanged).
         */
        private String level(String head, String[] parts) {
            if (parts.length < 2) {
                return "ERR;";
            }
            String key = head.toLowerCase();
            switch (key) {
                case "vibrate":
                case "vibrate1":
                case "vibrate2":
                case "vibrate3":
                case "rotate":
                case "air":
                case "thrusting":
                case "fingering":
                case "depth":
                case "setdly":
                    levels.put(key, Integer.parseInt(parts[parts.length - 1]));
                    return "OK;";
                default:
                    for (int i = 1; i < parts.length; i++) {
                        int value = Integer.parseInt(parts[i]);
                        if (value != -1) {
                            levels.put(key + i, value);
                        }
                    }
                    return "OK;";
            }
        }
    }
}
