package com.allania.lvs.connect.bean;

/**
 * Firmware version range [minv, maxv] of a toy-catalogue entry.
 */
public class RangeBean {
    private int minv;
    private int maxv;

    public int getMinv() {
        return minv;
    }

    public void setMinv(int minv) {
        this.minv = minv;
    }

    public int getMaxv() {
        return maxv;
    }

    public void setMaxv(int maxv) {
        this.maxv = maxv;
    }
}
