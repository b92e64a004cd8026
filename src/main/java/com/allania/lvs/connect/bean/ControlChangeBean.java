/*
 * Carries one control change made of an int type, a toyId string, an int direction and the
 * startLdr flag. It has accessors only: no range is checked, unset ints read as 0 and the flag
 * reads as false.
 */
package com.allania.lvs.connect.bean;

public class ControlChangeBean {

    private int type;
    private String toyId;
    private int direction;
    private boolean startLdr;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToyId() {
        return toyId;
    }

    public void setToyId(String toyId) {
        this.toyId = toyId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isStartLdr() {
        return startLdr;
    }

    public void setStartLdr(boolean startLdr) {
        this.startLdr = startLdr;
    }
}
