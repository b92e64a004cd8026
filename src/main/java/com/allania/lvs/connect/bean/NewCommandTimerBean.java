/*
 * Pairs a list of command strings with a Timer. Both are stored as passed, so the caller and this
 * bean share the same list and Timer objects.
 */
package com.allania.lvs.connect.bean;

import java.util.List;
import java.util.Timer;

public class NewCommandTimerBean {

    private List<String> commands;

    private Timer timer;

    public NewCommandTimerBean(List<String> commands, Timer timer) {
        this.commands = commands;
        this.timer = timer;
    }

    public List<String> getCommands() {
        return commands;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }
}
