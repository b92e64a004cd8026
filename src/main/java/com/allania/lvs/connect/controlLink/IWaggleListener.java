/*
 * Callback for a waggle event, given its type, strength and time.
 */
package com.allania.lvs.connect.controlLink;

public interface IWaggleListener {
    void onWaggle(String type, int strength, int time);
}
