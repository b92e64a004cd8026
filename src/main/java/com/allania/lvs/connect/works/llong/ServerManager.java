/*
 * Holds at most one server behind a synchronized start and stop. The volatile server field is set
 * to null on stop or on a server-level error, and isRunning reports that field.
 */
package com.allania.lvs.connect.works.llong;

import android.util.Log;

import org.java_websocket.WebSocket;

/**
 * Runs the one DxWebSocketServer of the app and sends to its clients.
 */
public class ServerManager {
    private static final String TAG = "ServerManager";
    private static ServerManager instance;

    public volatile DxWebSocketServer server;
    public volatile DxWebSocketServer.IDxWebSocketServerListener listener;

    public static synchronized ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    /**
     * Starts the server on a port; a running one is stopped first.
     */
    public synchronized void startServer(int port) {
        // Stopping first frees the port before the new server binds it. start returns at once and
        // binding happens on the server's own thread, so a bind failure arrives later through
        // onServerError.
        stopServer();
        server = new DxWebSocketServer(port, this);
        server.start();
        Log.d(TAG, "WebSocket server on " + port);
    }

    public synchronized void stopServer() {
        if (server != null) {
            try {
                // Waits up to 1000 ms for open connections to close.
                server.stop(1000);
            } catch (Exception e) {
                Log.e(TAG, "stop", e);
            }
            server = null;
        }
    }

    synchronized void onServerError(DxWebSocketServer failed) {
        // Only the current server is cleared; an error from a server that startServer has already
        // replaced leaves the new one in place.
        if (server == failed) {
            server = null;
        }
    }

    public boolean isRunning() {
        return server != null;
    }

    public void setListener(DxWebSocketServer.IDxWebSocketServerListener listener) {
        this.listener = listener;
    }

    public void send(WebSocket conn, String message) {
        if (conn != null && message != null && conn.isOpen()) {
            conn.send(message);
        }
    }

    public void broadcast(String message) {
        DxWebSocketServer current = server;
        if (current != null && message != null) {
            current.broadcast(message);
        }
    }
}
