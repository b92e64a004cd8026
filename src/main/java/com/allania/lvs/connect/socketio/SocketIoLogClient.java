package com.allania.lvs.connect.socketio;

import java.util.Map;

import io.socket.emitter.SocketIoClientInitUtil;

/**
 * The "log" socket: the server switches remote logging on and off, LogManagerImpl sends records.
 */
public class SocketIoLogClient extends SocketIoBaseClient {
    public static final String TAG = "SocketIoLogClient";
    private static volatile SocketIoLogClient instance;

    public static SocketIoLogClient getInstance() {
        if (instance == null) {
            synchronized (SocketIoLogClient.class) {
                if (instance == null) {
                    instance = new SocketIoLogClient();
                }
            }
        }
        return instance;
    }

    /**
     * Emits the record as a JSON object under its log type; dropped when not connected.
     */
    public boolean sendLog(String type, Map<String, Object> data) {
        return emitEvent(type, data);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void bindListeners() {
        SocketIoClientInitUtil.bindLogListeners(this, LogManagerImpl.getInstance());
    }

    @Override
    protected void onSocketConnected() {
        LogManagerImpl.getInstance().onConnected();
    }

    @Override
    protected void onSocketDisconnected() {
        LogManagerImpl.getInstance().onDisconnected();
    }
}
