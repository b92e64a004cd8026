/*
 * Describes one amount band as a double start and end, with an int reactionTime, vibration and
 * index; nothing checks that startAmount does not exceed endAmount.
 */
package com.allania.lvs.connect.bean;

public class TipsLevelSettingBean {
    private double startAmount;
    private double endAmount;
    private int reactionTime;
    /**
     * Stays 1 only through the no-argument constructor; the four-argument constructor overwrites
     * it with its argument.
     */
    private int vibration = 1;

    /**
     * Neither constructor sets this, so it stays 0 until setIndex is called.
     */
    private int index = 0;

    public TipsLevelSettingBean(double startAmount, double endAmount, int reactionTime, int vibration) {
        this.startAmount = startAmount;
        this.endAmount = endAmount;
        this.reactionTime = reactionTime;
        this.vibration = vibration;
    }

    public TipsLevelSettingBean() {
    }

    public double getEndAmount() {
        return endAmount;
    }

    public int getIndex() {
        return index;
    }

    public int getReactionTime() {
        return reactionTime;
    }

    public double getStartAmount() {
        return startAmount;
    }

    public int getVibration() {
        return vibration;
    }

    public void setEndAmount(double endAmount) {
        this.endAmount = endAmount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setReactionTime(int reactionTime) {
        this.reactionTime = reactionTime;
    }

    public void setStartAmount(double startAmount) {
        this.startAmount = startAmount;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }
}
