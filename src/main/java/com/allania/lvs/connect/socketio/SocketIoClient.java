/*
 * A single lazily built socket.io client whose event handlers and connection callbacks go to the
 * control-link manager and the general manager. SocketIoBaseClient calls bindListeners each time
 * it builds a socket, so both managers' handlers are attached to every new socket. Connects and
 * disconnects reach both managers, control link first.
 */
package com.allania.lvs.connect.socketio;

import com.allania.lvs.connect.controlLink.ControlLinkManagerImpl;

import io.socket.emitter.SocketIoClientInitUtil;

/**
 * The "uid" socket: control-link events and the server liveness reply.
 */
public class SocketIoClient extends SocketIoBaseClient {
    public static final String TAG = "SocketIoClient";
    private static volatile SocketIoClient instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the client
     * exists, and the second check inside the lock keeps two first callers from building two
     * clients.
     */
    public static SocketIoClient getInstance() {
        if (instance == null) {
            synchronized (SocketIoClient.class) {
                if (instance == null) {
                    instance = new SocketIoClient();
                }
            }
        }
        return instance;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void bindListeners() {
        SocketIoClientInitUtil.bindControlLinkListeners(this, ControlLinkManagerImpl.getInstance());
        SocketIoClientInitUtil.bindGeneralListeners(this, GeneralManagerImpl.getInstance());
    }

    @Override
    protected void onSocketConnected() {
        ControlLinkManagerImpl.getInstance().onConnected();
        GeneralManagerImpl.getInstance().onConnected();
    }

    @Override
    protected void onSocketDisconnected() {
        ControlLinkManagerImpl.getInstance().onDisconnected();
        GeneralManagerImpl.getInstance().onDisconnected();
    }
}
