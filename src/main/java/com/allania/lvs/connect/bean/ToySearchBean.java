/*
 * Mutable description of a toy found in a search. Its public fields have matching getters and
 * setters, so either route reads or changes the same values.
 */
package com.allania.lvs.connect.bean;

public class ToySearchBean {
    public String address;
    /**
     * Starts at 100 until setBatter is called, so an entry that is never updated reports 100.
     */
    public int batter = 100;
    /**
     * New entries start checked (true), and setChecked(false) is the only way shown to clear it.
     */
    public boolean checked = true;
    public String deviceType;
    public String name;
    /**
     * This is an int, unlike the String type field, and the two are set independently.
     */
    public int typeIcon;
    public String type;

    public String getAddress() {
        return this.address;
    }

    public int getBatter() {
        return this.batter;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public int getTypeIcon() {
        return this.typeIcon;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBatter(int batter) {
        this.batter = batter;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeIcon(int typeIcon) {
        this.typeIcon = typeIcon;
    }
}
