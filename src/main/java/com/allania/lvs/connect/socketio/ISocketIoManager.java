package com.allania.lvs.connect.socketio;

/**
 * 对应socket事件监听
 */
public interface ISocketIoManager {
}
