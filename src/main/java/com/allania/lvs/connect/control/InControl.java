/*
 * Holds one lazily created, shared list of toy control entries keyed by MAC, each with an on/off
 * state and a grade. Two identical upsert methods set an entry, and applyGrade weighs a requested
 * grade against the stored one.
 */
package com.allania.lvs.connect.control;

import com.allania.lvs.connect.bean.ToyControlStatus;

import java.util.ArrayList;
import java.util.List;

public class InControl {
    public static volatile InControl instance;

    /**
     * Double-checked locking: the volatile field makes an instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static InControl getInstance() {
        if (instance == null) {
            synchronized (InControl.class) {
                if (instance == null) {
                    instance = new InControl();
                }
            }
        }
        return instance;
    }

    public List<ToyControlStatus> toyStatusList;

    public InControl() {
        toyStatusList = new ArrayList<>();
    }

    /**
     * Changes every entry with this MAC, duplicates included, and appends one only when none
     * match; a null toyMac throws NullPointerException once the list is non-empty.
     */
    public void updateToyStatus(String toyMac, boolean is, int grade) {
        boolean isExists = false;
        for (int i = 0; i < toyStatusList.size(); i++) {
            if (toyMac.equals(toyStatusList.get(i).getToyMac())) {
                isExists = true;
                toyStatusList.get(i).setGrade(grade);
                toyStatusList.get(i).setState(is);
            }
        }
        if (!isExists) {
            ToyControlStatus controlStatus = new ToyControlStatus();
            controlStatus.setState(is);
            controlStatus.setGrade(grade);
            controlStatus.setToyMac(toyMac);
            toyStatusList.add(controlStatus);
        }
    }

    public void refreshToyStatus(String toyMac, boolean is, int grade) {
        boolean isExists = false;
        for (int i = 0; i < toyStatusList.size(); i++) {
            if (toyMac.equals(toyStatusList.get(i).getToyMac())) {
                isExists = true;
                toyStatusList.get(i).setGrade(grade);
                toyStatusList.get(i).setState(is);
            }
        }
        if (!isExists) {
            ToyControlStatus controlStatus = new ToyControlStatus();
            controlStatus.setState(is);
            controlStatus.setGrade(grade);
            controlStatus.setToyMac(toyMac);
            toyStatusList.add(controlStatus);
        }
    }

    /**
     * For each matching entry: a stored grade of 0 adopts the request and turns on; one lower than
     * the request turns off and keeps its grade; an equal one turns on; a higher one is lowered to
     * the request and turns on. E.g. stored 2 with request 3 returns false, while stored 3 with
     * request 2 stores 2 and returns true.
     */
    public boolean applyGrade(int grade, String toyMac) {
        boolean is = true;
        for (int i = 0; i < toyStatusList.size(); i++) {
            ToyControlStatus status = toyStatusList.get(i);
            if (status.getToyMac().equals(toyMac)) {
                if (status.getGrade() == 0) {
                    status.setGrade(grade);
                    status.setState(true);
                } else if (status.getGrade() < grade) {
                    status.setState(false);
                } else if (status.getGrade() == grade) {
                    status.setState(true);
                } else {
                    status.setGrade(grade);
                    status.setState(true);
                }
                is = status.getState();
            }
        }
        // Returns the last matching entry's state, or true if no entry has this MAC.
        return is;
    }
}
