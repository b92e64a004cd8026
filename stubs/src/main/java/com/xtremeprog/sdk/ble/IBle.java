// Stand-in for the xtremeprog BLE SDK (a vendored jar, not served by any reachable registry):
// the radio the app talks to. This stand-in simulates toys: see ToyBle for the toys and their answers.
package com.xtremeprog.sdk.ble;

/**
 * The BLE radio as the app's Bluetooth layer (DxBtUtils) uses it. Get it with
 * {@link BleService#getBle(android.content.Context)}.
 *
 * <p>Scanning: {@link #startScan()} makes the service broadcast {@link BleService#ACTION_DEVICE_FOUND}
 * (extras {@link BleService#EXTRA_DEVICE} a BluetoothDevice, {@link BleService#EXTRA_RSSI} an int,
 * {@link BleService#EXTRA_SCAN_RECORD} the advertisement bytes: flags, then the complete local name
 * (AD type 0x09), padded with zeros to 62 bytes), or {@link BleService#ACTION_NO_BT_ADAPTER} when the
 * phone has no Bluetooth adapter. Register for them with {@link BleService#getIntentScanFilter()}.
 *
 * <p>Connection: {@link #connect(String)} starts a connection; the result arrives through
 * {@link BleCallback#onConnectionStateChange} on the main thread. {@link #disconnect(String)} ends it
 * and reports {@code connected == false} the same way.
 *
 * <p>Commands: {@link #write(String, String)} sends one command string (e.g. "Battery;") to a
 * connected toy; the toy's answer arrives as text through {@link BleCallback#onDataReceived} on the
 * main thread, in the order the commands were written. Answers:
 * <ul>
 * <li>"DeviceType;" -> "&lt;type&gt;:&lt;version&gt;:&lt;MAC without colons&gt;;" e.g. "C:11:0082059AD3BD;"
 * (the shape Toy.isDeviceTypeMessage / BtWork.updateToyType read)</li>
 * <li>"Battery;" -> "&lt;level&gt;;" e.g. "85;"</li>
 * <li>"GetLight;" -> "Light:&lt;0|1&gt;;"</li>
 * <li>"GetMode;" -> "Mode:&lt;n&gt;;" (an F01 toy reports 1 or 2)</li>
 * <li>"GetBkV:&lt;x&gt;;" -> "BkV:&lt;x&gt;:&lt;y&gt;;"; "SetBkV:&lt;x&gt;:&lt;y&gt;,F01th;" -> "SetBkV:OK;"
 * ("SetBkV:ERR;" for a bad x or y)</li>
 * <li>"Vibrate:n;", "Vibrate1..3:n;", "Rotate:n;", "Rotate:True|False:n;", "Air:Level:n;",
 * "Thrusting:n;", "Fingering:n;", "Depth:n;", a multiply order "X:a:b:c;", "setdly:n;", "BMV;",
 * "EM;" -> "OK;"</li>
 * <li>anything else -> "ERR;"</li>
 * </ul>
 */
public interface IBle {

    /** Starts a scan: every toy in range is reported once through ACTION_DEVICE_FOUND. */
    void startScan();

    /** Stops the scan; reports not yet delivered are dropped. */
    void stopScan();

    /** Forgets the state of the last scan, so the next one starts clean. */
    void resetBleParams();

    /** Starts connecting; false when no toy with this address is in range. */
    boolean connect(String address);

    void disconnect(String address);

    boolean isConnected(String address);

    /** Sends one command string to a connected toy; false when it is not connected. */
    boolean write(String address, String command);

    /** The listener for connection changes and toy answers (one at a time; null removes it). */
    void setCallback(BleCallback callback);

    /** Reports the PHY of the link to the toy now (when connected) and after each connect. */
    void setPhyListener(String address, PhyListenCallBack callback);

    interface BleCallback {
        /** status 0 means success (android.bluetooth.BluetoothGatt.GATT_SUCCESS). */
        void onConnectionStateChange(String address, boolean connected, int status);

        void onDataReceived(String address, String data);
    }

    interface PhyListenCallBack {
        /** txPhy / rxPhy are android.bluetooth.BluetoothDevice.PHY_LE_* values. */
        void onPhyUpdate(String address, int txPhy, int rxPhy, int status);
    }
}
