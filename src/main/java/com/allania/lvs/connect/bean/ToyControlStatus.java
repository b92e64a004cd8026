/*
 * Mutable holder pairing a toy MAC string with an integer grade and a boolean state. Each field is
 * read and written only through its plain getter and setter, with no checks.
 */
package com.allania.lvs.connect.bean;

public class ToyControlStatus {
    private String toyMac;
    private int grade;
    private boolean state;

    public int getGrade() {
        return this.grade;
    }

    public boolean getState() {
        return this.state;
    }

    public String getToyMac() {
        return this.toyMac;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setToyMac(String toyMac) {
        this.toyMac = toyMac;
    }
}
