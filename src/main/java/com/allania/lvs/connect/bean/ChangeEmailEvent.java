package com.allania.lvs.connect.bean;

/**
 * EventBus event without payload; subscribers react to the type itself.
 */
public class ChangeEmailEvent {
    public ChangeEmailEvent() {
    }
}
