// Stand-in for the xtremeprog BLE SDK (a vendored jar, not served by any reachable registry):
// the scan broadcasts the app listens to, and the access point to the (simulated) radio.
package com.xtremeprog.sdk.ble;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Holds the broadcast actions and extras of a scan and hands out the radio. It is not an Android
 * service here: no manifest entry and no binding are needed, {@link #getBle(Context)} is enough.
 */
public final class BleService {

    public static final String ACTION_DEVICE_FOUND = "com.allania.lvs.connect.device_found";
    public static final String ACTION_NOT_SUPPORTED = "com.allania.lvs.connect.not_supported";
    public static final String ACTION_NO_BT_ADAPTER = "com.allania.lvs.connect.no_bt_adapter";

    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";

    private static ToyBle ble;

    private BleService() {
    }

    public static IntentFilter getIntentScanFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEVICE_FOUND);
        filter.addAction(ACTION_NOT_SUPPORTED);
        filter.addAction(ACTION_NO_BT_ADAPTER);
        return filter;
    }

    /** The radio of the application; its broadcasts go out through the application context. */
    public static synchronized IBle getBle(Context context) {
        if (ble == null || ble.context != context.getApplicationContext()) {
            ble = new ToyBle(context.getApplicationContext());
        }
        return ble;
    }
}
