package com.allania.lvs.connect.bean;

import java.util.List;

/**
 * Threshold request for one toy (device id): x values and, for a set request, matching y values.
 */
public class ToyThresholdBean {
    private String id;
    private List<Integer> x;
    private List<Integer> y;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Integer> getX() {
        return x;
    }

    public void setX(List<Integer> x) {
        this.x = x;
    }

    public List<Integer> getY() {
        return y;
    }

    public void setY(List<Integer> y) {
        this.y = y;
    }
}
