/*
 * Forwards each Java-WebSocket event to whatever listener ServerManager holds at that moment, so a
 * listener that is set or replaced later applies to a running server. With no listener the events
 * are dropped.
 */
package com.allania.lvs.connect.works.llong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * The optional plain WebSocket server of the local server (port WebSocketLocalServer.wsPort),
 * on Java-WebSocket. Every event goes to the listener of ServerManager.
 */
public class DxWebSocketServer extends WebSocketServer {

    public interface IDxWebSocketServerListener {
        void onStart();

        void onError(WebSocket conn, Exception ex);

        void onOpen(WebSocket conn, ClientHandshake handshake);

        void onClose(WebSocket conn, int code, String reason, boolean remote);

        void onStringMessage(WebSocket conn, String message);

        void onByteMessage(WebSocket conn, ByteBuffer message);
    }

    private final ServerManager manager;

    public DxWebSocketServer(int port, ServerManager manager) {
        super(new InetSocketAddress(port));
        this.manager = manager;
        // Lets a restarted server bind the port again while the previous socket on it is still
        // closing.
        setReuseAddr(true);
    }

    private IDxWebSocketServerListener listener() {
        return manager.listener;
    }

    /**
     * Java-WebSocket calls these overrides on its own threads, not on the main thread.
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onOpen(conn, handshake);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onClose(conn, code, reason, remote);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onStringMessage(conn, message);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onByteMessage(conn, message);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // an error without a connection is a server error (e.g. the port is taken)
        if (conn == null) {
            // ServerManager then drops this server, so isRunning reports false and a later start
            // can open a new one; the listener still gets the error afterwards.
            manager.onServerError(this);
        }
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onError(conn, ex);
        }
    }

    @Override
    public void onStart() {
        IDxWebSocketServerListener l = listener();
        if (l != null) {
            l.onStart();
        }
    }
}
