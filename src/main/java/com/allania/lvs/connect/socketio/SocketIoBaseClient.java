package com.allania.lvs.connect.socketio;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.allania.lvs.connect.bean.SocketIoPathBean;
import com.allania.lvs.connect.bean.socketIo.base.BaseAckRequestBean;
import com.allania.lvs.connect.bean.socketIo.base.ISocketIoBean;
import com.allania.lvs.connect.bean.socketIo.base.PacketSocketIo;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.emitter.ISocketIoClient;

/**
 * One io.socket.client.Socket for a URL and path from the token reply. The subclass binds its
 * event handlers (through SocketIoClientInitUtil) each time a socket is built, and hears of
 * connects and disconnects. Messages are fastjson JSON of the bean (the action is the event name).
 */
public abstract class SocketIoBaseClient implements ISocketIoClient {
    /**
     * How long emit waits for the server's ack before AckListener.onFailure.
     */
    private static final long ACK_TIMEOUT = 10 * 1000;

    private Socket socket;
    private SocketIoPathBean pathBean;
    private final Collection<PacketSocketIo> collectors = new ConcurrentLinkedQueue<>();
    private final ExecutorService ackExecutor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract String tag();

    protected abstract void bindListeners();

    protected abstract void onSocketConnected();

    protected abstract void onSocketDisconnected();

    /**
     * Stores the path; a different URL or path, or a socket that is not there yet, connects anew.
     */
    public synchronized void setPath(SocketIoPathBean bean) {
        if (bean == null) {
            return;
        }
        if (socket == null || !samePath(pathBean, bean)) {
            connect(bean);
        } else {
            pathBean = bean;
        }
    }

    /**
     * Drops any current socket and opens a new one for the bean's URL and path.
     */
    public synchronized void connect(SocketIoPathBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getConnect_socktio_url())) {
            return;
        }
        closeSocket();
        pathBean = bean;
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = true;
            if (!TextUtils.isEmpty(bean.getSocketIoPath())) {
                options.path = bean.getSocketIoPath();
            }
            socket = IO.socket(bean.getConnect_socktio_url(), options);
        } catch (Exception e) {
            Log.e(tag(), "connect failed: " + e.getMessage());
            socket = null;
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(tag(), "connected");
                onSocketConnected();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(tag(), "disconnected");
                onSocketDisconnected();
            }
        });
        bindListeners();
        socket.connect();
    }

    /**
     * Closes the socket and forgets the path; nothing reconnects until connect or setPath.
     */
    public synchronized void disconnect() {
        closeSocket();
        pathBean = null;
    }

    private void closeSocket() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * A socket that is down is opened again; with only a stored path it is built first.
     */
    public synchronized void onNetworkAvailable() {
        if (socket != null) {
            if (!socket.connected()) {
                socket.connect();
            }
        } else if (pathBean != null) {
            connect(pathBean);
        }
    }

    /**
     * Emits the message under its action; false when the socket is not connected.
     */
    public boolean send(IMessage message) {
        Socket s = socket;
        if (message == null || s == null || !s.connected()) {
            return false;
        }
        s.emit(message.getAction(), toPayload(message));
        return true;
    }

    public boolean sendMessage(IMessage message) {
        return send(message);
    }

    protected boolean emitEvent(String event, Object data) {
        Socket s = socket;
        if (s == null || !s.connected()) {
            return false;
        }
        s.emit(event, toPayload(data));
        return true;
    }

    /**
     * Emits with a socket.io ack. The ack text (or a failure after ACK_TIMEOUT, or at once when
     * not connected) reaches the listener on the main thread.
     */
    public void emit(ISocketIoBean bean, final AckListener listener) {
        Socket s = socket;
        if (bean == null) {
            return;
        }
        if (s == null || !s.connected()) {
            if (listener != null) {
                final Exception e = new IllegalStateException("socket.io not connected");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }
            return;
        }
        if (bean instanceof BaseAckRequestBean && TextUtils.isEmpty(bean.getBeanAckId())) {
            ((BaseAckRequestBean) bean).setAckId(UUID.randomUUID().toString());
        }
        String ackId = bean.getBeanAckId() == null ? UUID.randomUUID().toString() : bean.getBeanAckId();
        final PacketSocketIo collector = new PacketSocketIo(collectors, ackId);
        collectors.add(collector);
        s.emit(bean.getAction(), new Object[]{toPayload(bean)}, new Ack() {
            @Override
            public void call(Object... args) {
                String result = args != null && args.length > 0 && args[0] != null ? args[0].toString() : "";
                collector.processPacket(null, result);
            }
        });
        ackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = collector.nextResultOrThrow(ACK_TIMEOUT);
                } catch (Exception e) {
                    error = e;
                }
                if (listener == null) {
                    return;
                }
                final String r = result;
                final Exception err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) {
                            listener.onFailure(err);
                        } else {
                            listener.onSuccess(r);
                        }
                    }
                });
            }
        });
    }

    private static Object toPayload(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof String) {
            return data;
        }
        String json = JSON.toJSONString(data);
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return json;
        }
    }

    private static boolean samePath(SocketIoPathBean a, SocketIoPathBean b) {
        return a != null && b != null
                && TextUtils.equals(a.getConnect_socktio_url(), b.getConnect_socktio_url())
                && TextUtils.equals(a.getSocketIoPath(), b.getSocketIoPath());
    }

    @Override
    public void on(String event, Emitter.Listener fn) {
        Socket s = socket;
        if (s != null) {
            s.on(event, fn);
        }
    }

    @Override
    public boolean isIgnoredArgs(String event, Object[] args) {
        return args == null;
    }

    /**
     * The first argument as text (a JSONObject gives its JSON); no argument gives "".
     */
    @Override
    public String extractPayload(String event, Object[] args) {
        String payload = args.length > 0 && args[0] != null ? args[0].toString() : "";
        Log.d(tag(), event + ": " + payload);
        return payload;
    }

    @Override
    public boolean isIgnoredPayload(String event, String payload) {
        return payload == null;
    }
}
