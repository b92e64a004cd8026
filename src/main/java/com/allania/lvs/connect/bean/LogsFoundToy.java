/*
 * Mutable record with a no-argument constructor and one getter/setter pair per field, filled field
 * by field while a scan runs; it does no computing or checking of its own.
 */
package com.allania.lvs.connect.bean;

/**
 * One toy seen during a scan: name, mac, signal, device type, when the scan started, when it was
 * found (ft) and when a connection was requested.
 */
public class LogsFoundToy {
    private String name;
    private String mac;
    /**
     * rssi is a primitive int, so it reads 0 until set.
     */
    private int rssi;
    private String dt;
    /**
     * ft and st are primitive longs, so an unset time reads as 0 and can't be told apart from a
     * real 0.
     */
    private long ft;
    private long st;
    /**
     * Boxed Long, unlike ft and st: it is null until set, so unboxing getStartScanTime() into a
     * long before it is set throws NullPointerException.
     */
    private Long startScanTime;
    /**
     * Also a boxed Long, so it stays null until a connection request time is stored.
     */
    private Long rquestConnectTime;

    public LogsFoundToy() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public long getFt() {
        return ft;
    }

    public void setFt(long ft) {
        this.ft = ft;
    }

    public Long getStartScanTime() {
        return startScanTime;
    }

    public void setStartScanTime(Long startScanTime) {
        this.startScanTime = startScanTime;
    }

    public Long getRquestConnectTime() {
        return rquestConnectTime;
    }

    public void setRquestConnectTime(Long rquestConnectTime) {
        this.rquestConnectTime = rquestConnectTime;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }
}
