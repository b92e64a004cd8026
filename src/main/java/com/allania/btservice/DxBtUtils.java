package com.allania.btservice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allania.btservice.device.UuidDevice;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.GetToyThresholdEvent;
import com.allania.lvs.connect.bean.SetToyThresholdEvent;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.MyApplication;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * The Bluetooth layer under BtWork: scans (through DxBtScan), connects, disconnects and writes
 * command strings over the BLE SDK, and turns what the radio reports into BtWork calls
 * (onToyFound, onConnectStateChanged, updateToyType, setBatteryLevel, ...).
 */
public class DxBtUtils implements DxBtScan.BtScaningListener, IBle.BleCallback {
    public static final String TAG = "DxBtUtils";
    private static DxBtUtils instance;

    public IBle ble;
    public Context context;
    public boolean debug = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean scanning = false;
    public boolean active = false;
    /**
     * The scan part; it also keeps the log of the toys each scan found.
     */
    public DxBtScan foundToyLogs;
    public ScanManager scanManager = new ScanManager();

    public final Set<String> connecting = ConcurrentHashMap.newKeySet();
    public final Set<String> dfuInitiated = ConcurrentHashMap.newKeySet();
    public final Map<String, int[]> deviceConfigs = new HashMap<>();

    /**
     * Advertised names look like "LVS-C011" (symbol, then version digits) or already like
     * "C:11".
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^(?:[A-Za-z]+-)?([A-Za-z]+?)(\\d+)$");

    public static synchronized DxBtUtils getInstance() {
        if (instance == null) {
            instance = new DxBtUtils();
        }
        return instance;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public void init(MyApplication application) {
        if (this.context != null) {
            return;
        }
        this.context = application;
        // the scan state DxBtScan keeps
        this.scanManager = application.getScanManager();
        this.ble = BleService.getBle(application);
        this.ble.setCallback(this);
        this.foundToyLogs = new DxBtScan(this);
        this.foundToyLogs.setListener(this);
        this.foundToyLogs.registerReceiver();
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            stopScan();
        }
    }

    // ---- scanning ----

    public void startScan() {
        if (!active || foundToyLogs == null) {
            return;
        }
        scanning = true;
        foundToyLogs.requestScan(true);
    }

    public void stopScan() {
        if (foundToyLogs == null) {
            return;
        }
        scanning = false;
        foundToyLogs.requestScan(false);
    }

    /**
     * A short scan that finds known toys which are out of reach of a direct connect.
     */
    public void startConnectScan() {
        if (!active || foundToyLogs == null || scanManager.isScanning()) {
            return;
        }
        scanning = true;
        foundToyLogs.requestConnectScan(true);
    }

    /**
     * Device type ("name:version" or the full "name:version:mac;") from what a toy advertises, or
     * null for a device that is not a toy.
     */
    public static String parseDeviceType(String name, UuidDevice.Device advertised) {
        if (advertised != null && !isBlank(advertised.getDt())) {
            return advertised.getDt();
        }
        if (isBlank(name)) {
            return null;
        }
        name = name.trim();
        if (name.indexOf(':') > 0) {
            return name;
        }
        Matcher m = NAME_PATTERN.matcher(name);
        if (m.matches()) {
            try {
                return m.group(1) + ":" + Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String nameOf(BluetoothDevice device, UuidDevice.Device advertised) {
        if (advertised != null && !isBlank(advertised.getName())) {
            return advertised.getName();
        }
        return device.getName();
    }

    @Override
    public boolean filterDevice(BluetoothDevice device, byte[] scanRecord) {
        UuidDevice.Device advertised = UuidDevice.fromScanRecord(device.getAddress(), scanRecord);
        String deviceType = parseDeviceType(nameOf(device, advertised), advertised);
        return deviceType != null && BtWork.getInstance().isSupportedToyName(deviceType);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String address = device.getAddress();
        UuidDevice.Device advertised = UuidDevice.fromScanRecord(address, scanRecord);
        String name = nameOf(device, advertised);
        String deviceType = parseDeviceType(name, advertised);
        boolean realDeviceType = advertised != null && !isBlank(advertised.getDt());
        String uuid = advertised != null ? advertised.getUuid() : null;
        BtWork work = BtWork.getInstance();
        work.cachePendingDevice(address, device);
        work.onToyFound(address, deviceType, true, name, rssi, realDeviceType, uuid);
        work.updateRssi(address, rssi);
        // a connect scan found a selected toy that waits for its connection
        Toy toy = work.getToy(address);
        if (toy != null && toy.isSelect() && !isConnected(address)) {
            connect(address);
        }
    }

    @Override
    public void onScanFinished() {
        scanning = false;
    }

    @Override
    public void onConnectFinished() {
        scanning = false;
    }

    @Override
    public void onBleNotSupported() {
        scanning = false;
        Log.w(TAG, "BLE not supported");
    }

    @Override
    public void onNoBtAdapter() {
        scanning = false;
        Log.w(TAG, "No Bluetooth adapter");
    }

    // ---- connection ----

    /**
     * Starts connecting a toy; false when it is not in reach (then a connect scan looks for it).
     */
    public boolean connect(String address) {
        if (!active || ble == null || isBlank(address)) {
            return false;
        }
        if (isConnected(address) || connecting.contains(address)) {
            return true;
        }
        connecting.add(address);
        long now = System.currentTimeMillis();
        if (foundToyLogs != null) {
            foundToyLogs.updateConnectTime(address);
        }
        Toy toy = BtWork.getInstance().getToy(address);
        if (toy != null) {
            toy.setRquestConnectTime(now);
        }
        boolean started = ble.connect(address);
        if (!started) {
            connecting.remove(address);
        }
        return started;
    }

    public boolean isConnecting(String address) {
        return address != null && connecting.contains(address);
    }

    public boolean isConnected(String address) {
        return ble != null && !isBlank(address) && ble.isConnected(address);
    }

    public void disconnect(String address) {
        if (ble == null || isBlank(address)) {
            return;
        }
        connecting.remove(address);
        ble.disconnect(address);
    }

    /**
     * A disconnect the user asked for: the toy is marked so it is not reported as a lost link.
     */
    public void disconnectToy(String address) {
        Toy toy = BtWork.getInstance().getToy(address);
        if (toy != null) {
            toy.setDisConnectType(-1);
        }
        disconnect(address);
    }

    /**
     * Drops connections and connection attempts of devices BtWork no longer knows.
     */
    public void release() {
        BtWork work = BtWork.getInstance();
        for (String address : connecting) {
            if (!work.containsToy(address)) {
                connecting.remove(address);
            }
        }
        if (work.pendingDevices != null) {
            for (String address : new java.util.ArrayList<>(work.pendingDevices.keySet())) {
                if (!work.containsToy(address)) {
                    if (isConnected(address)) {
                        disconnect(address);
                    }
                    work.removePendingDevice(address);
                }
            }
        }
    }

    public boolean write(String address, String command) {
        if (ble == null || isBlank(address) || command == null) {
            return false;
        }
        if (debug) {
            Log.d(TAG, "write " + address + " " + command);
        }
        return ble.write(address, command);
    }

    public void setPhyListener(String address, IBle.PhyListenCallBack callback) {
        if (ble != null) {
            ble.setPhyListener(address, callback);
        }
    }

    /**
     * Keeps the link settings of one device (packet lengths and state).
     */
    public void configureDevice(String address, int orLength, int fiLength, int status) {
        deviceConfigs.put(address, new int[]{orLength, fiLength, status});
    }

    /**
     * True while a firmware update of this toy has been started and not finished.
     */
    public boolean isDfuInitiated(Toy toy) {
        return toy != null && toy.getAddress() != null && dfuInitiated.contains(toy.getAddress());
    }

    public void setDfuInitiated(String address, boolean initiated) {
        if (address == null) {
            return;
        }
        if (initiated) {
            dfuInitiated.add(address);
        } else {
            dfuInitiated.remove(address);
        }
    }

    // ---- radio callbacks (main thread) ----

    @Override
    public void onConnectionStateChange(String address, boolean connected, int status) {
        connecting.remove(address);
        BtWork work = BtWork.getInstance();
        if (connected) {
            Toy toy = work.getToy(address);
            if (toy != null) {
                toy.setDisConnectType(0);
            }
            work.onConnectStateChanged(address, 1, status);
            // the real device type carries the id and firmware version
            write(address, "DeviceType;");
        } else {
            Toy toy = work.getToy(address);
            if (toy != null && toy.disConnectType != -1) {
                toy.setDisConnectType(1);
            }
            work.onConnectStateChanged(address, -1, status);
        }
    }

    private static final Pattern LEVEL = Pattern.compile("^(\\d{1,3});$");

    /**
     * Answers and notifications of a toy: device type "C:11:0082059AD3BD;", battery "85;",
     * light "Light:1;", mode "Mode:2;", "POWEROFF;", threshold "BkV:1:30;" (GetBkV) and
     * "SetBkV:OK;" / "SetBkV:ERR;"; every value also goes to BtWork as a characteristic (waggle
     * data).
     */
    @Override
    public void onDataReceived(String address, String data) {
        if (data == null) {
            return;
        }
        BtWork work = BtWork.getInstance();
        String value = data.trim();
        try {
            Matcher level = LEVEL.matcher(value);
            if (level.matches()) {
                work.setBatteryLevel(address, Integer.parseInt(level.group(1)));
            } else if (value.startsWith("Light:")) {
                String state = value.substring(6).replace(";", "");
                int led = "1".equals(state) || "on".equalsIgnoreCase(state) ? 1 : 0;
                work.setToyLed(address, led, value);
            } else if (value.startsWith("Mode:")) {
                work.setF01ModeReady(address, value.substring(5).replace(";", ""));
            } else if (value.startsWith("POWEROFF")) {
                work.markPowerOff(address);
            } else if (value.startsWith("BkV:")) {
                String[] xy = value.substring(4).replace(";", "").split(":");
                EventBus.getDefault().post(new GetToyThresholdEvent(address, Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
            } else if (value.startsWith("SetBkV:")) {
                EventBus.getDefault().post(new SetToyThresholdEvent(address, value.startsWith("SetBkV:OK") ? 1 : 0));
            } else if (Toy.isDeviceTypeMessage(value)) {
                work.updateToyType(address, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad answer from " + address + ": " + value, e);
        }
        work.sendCharacteristic(address, value);
    }
}
