package com.allania.lvs.connect.bean.socketIo;

/**
 * EventBus event without payload: the relay answered the heartbeat.
 */
public class ControlJumpTypeEvent {
    public ControlJumpTypeEvent() {
    }
}
