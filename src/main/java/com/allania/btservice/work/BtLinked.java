package com.allania.btservice.work;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.LogUtils;

import java.util.ArrayList;

/**
 * Link part of BtWork: keeps the selected toys connected. In search mode (BtWork mode 1) it keeps
 * a scan running instead; otherwise every few seconds it connects the selected toys that are not
 * connected, and after a lost link it tries again soon.
 */
public class BtLinked {
    public static final long PERIOD = 5000;
    public static final long RECONNECT_DELAY = 1500;
    /** Tries after which a toy that does not connect is reported as failed (Toy caps its count here). */
    public static final int MAX_TRIES = 60;

    public BtWork work;
    public Handler handler;
    public boolean enabled = true;
    public boolean autoConnect = false;
    private boolean started = false;

    public BtLinked(BtWork work) {
        this.work = work;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            refreshState();
            handler.postDelayed(this, PERIOD);
        }
    };

    public void init() {
        if (started) {
            return;
        }
        started = true;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(tick, 1000);
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        refreshState();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            refreshState();
        }
    }

    /**
     * Forgets connection attempts in progress, so the next round starts them afresh.
     */
    public void reset() {
        work.dxBtUtils.connecting.clear();
        for (Toy toy : work.getToys()) {
            toy.setConnectScanTime(0);
        }
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Brings the radio in line with the mode: scan while searching, connect selected toys
     * otherwise.
     */
    public void refreshState() {
        if (!enabled || !bluetoothOn() || work.dxBtUtils.ble == null) {
            return;
        }
        if (work.getMode() == 1 && autoConnect) {
            if (!work.dxBtUtils.scanManager.isScanning()) {
                work.dxBtUtils.startScan();
            }
            return;
        }
        if (work.dxBtUtils.scanManager.isScanning() && work.dxBtUtils.scanManager.getScanMode() == 1) {
            work.dxBtUtils.stopScan();
        }
        connectSelected();
    }

    private void connectSelected() {
        boolean missing = false;
        long now = System.currentTimeMillis();
        for (Toy toy : new ArrayList<>(work.getToys())) {
            if (toy == null || !toy.isSelect() || (toy.getSimpleToy() != null && toy.getSimpleToy() == 1)) {
                continue;
            }
            String address = toy.getAddress();
            if (work.dxBtUtils.isConnected(address) || work.dxBtUtils.isConnecting(address)) {
                continue;
            }
            // A toy that failed for good (connect type 3) waits for the user's retry on its row;
            // otherwise each try waits connectTryNumb + 1 seconds after the one before (the
            // countdown the row shows).
            if (toy.getConnectType() == 3) {
                continue;
            }
            if (toy.getConnectScanTime() > 0) {
                if (now - toy.getConnectScanTime() < (toy.getConnectTryNumb() + 1) * 1000L) {
                    continue;
                }
                toy.addConnectTryNumb();
            }
            toy.setConnectScanTime(now);
            if (toy.getConnectTryNumb() >= MAX_TRIES) {
                toy.setConnectType(3);
                LogUtils.reportEvent("B0011", toy.getLogToyType());
                continue;
            }
            if (!work.dxBtUtils.connect(address)) {
                missing = true;
            }
        }
        if (missing) {
            work.dxBtUtils.startConnectScan();
        }
    }

    /**
     * Called for selected toys when their link changes; a lost link is retried soon.
     */
    public void notifyConnection(boolean isConnected, String address, int state) {
        Toy toy = work.getToy(address);
        if (state == 1 && toy != null) {
            toy.setConnectScanTime(0);
            toy.setConnectTryNumb(4);
            toy.setConnectType(0);
        }
        if (state == -1 && enabled && handler != null) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, RECONNECT_DELAY);
        }
    }
}
