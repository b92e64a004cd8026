/*
 * EventBus payload holding one boolean flag, check, which the constructor sets and setCheck can
 * change later.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying check.
 */
public class ReloadWebHandler {
    private boolean check;

    public ReloadWebHandler(boolean check) {
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
