/*
 * Groups what one command for a toy needs: playback position, a function-action array, a pattern
 * of string arrays, a duration, the toy id, a counter and an associated Timer. The class runs
 * nothing itself, and callers read and update the fields, for example advancing the counter
 * through setCount. toString leaves out rControl, pattern and timer, so logged output shows only
 * the scalar fields.
 */
package com.allania.lvs.connect.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NewCommandBean {

    //当前时间在一段播放时长内的位置 单位 秒
    private int timeSec = 0;
    //FunctionAction
    private String[] rControl = null;
    //Pattern
    private List<String[]> pattern = new ArrayList<>();
    //当前命令的执行时长
    private Integer rTime = 0;

    private String toyId = null;

    private int count = 0;

    private Timer timer;


    /**
     * count always restarts at 0 here. The array and list are stored as passed, so later changes
     * the caller makes to them show through the getters.
     */
    public NewCommandBean(int timeSec, String[] rControl, List<String[]> pattern, Integer rTime, String toyId, Timer timer) {
        this.timeSec = timeSec;
        this.rControl = rControl;
        this.pattern = pattern;
        this.rTime = rTime;
        this.toyId = toyId;
        this.timer = timer;
        this.count = 0;
    }

    public int getCount() {
        return count;
    }

    public List<String[]> getPattern() {
        return pattern;
    }

    public int getTimeSec() {
        return timeSec;
    }

    public Timer getTimer() {
        return timer;
    }

    public String getToyId() {
        return toyId;
    }

    public String[] getrControl() {
        return rControl;
    }

    public Integer getrTime() {
        return rTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPattern(List<String[]> pattern) {
        this.pattern = pattern;
    }

    public void setTimeSec(int timeSec) {
        this.timeSec = timeSec;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setToyId(String toyId) {
        this.toyId = toyId;
    }

    public void setrControl(String[] rControl) {
        this.rControl = rControl;
    }

    public void setrTime(Integer rTime) {
        this.rTime = rTime;
    }

    @Override
    public String toString() {
        return "NewCommandBean{" +
                "timeSec=" + timeSec +
                ", rTime=" + rTime +
                ", toyId='" + toyId + '\'' +
                ", count=" + count +
                '}';
    }
}
