/*
 * Callbacks for a socket connection being established or lost.
 */
package com.allania.lvs.connect.socketio;

public interface SocketConnectListener {
    void onDisconnected();

    void onConnected();
}
