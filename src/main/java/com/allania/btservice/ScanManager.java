package com.allania.btservice;

import com.allania.lvs.connect.bean.Toy;
import com.allania.btservice.work.BtWork;

/**
 * Scan state shared by DxBtScan and DxBtUtils (MyApplication.getScanManager()).
 * Status: 0 idle, 1 scanning, 2 stopping. Mode: 0 none, 1 normal scan, 2 connect scan.
 */
public class ScanManager {
    private volatile int scanStatus = 0;
    private volatile int scanMode = 0;

    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isScanning() {
        return scanStatus == 1;
    }

    public boolean isConnectScanning() {
        return scanStatus == 1 && scanMode == 2;
    }

    /**
     * Results are taken while a scan runs or is stopping (late results of the same scan).
     */
    public boolean isScanEnabled() {
        return scanStatus != 0;
    }

    /**
     * A toy already known to BtWork, by address.
     */
    public Toy getToy(String mac) {
        return BtWork.getInstance().getToy(mac);
    }
}
