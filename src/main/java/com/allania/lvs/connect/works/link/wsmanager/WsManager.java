/*
 * buildConnect moves the status to connecting under the object lock, and initWebSocket opens a new
 * socket after cancelling any earlier one. The OkHttp listener then sets connected or disconnected
 * and passes each event on. Close and failure callbacks call tryReconnect, which posts
 * reconnectRunnable on the main looper, and that runnable calls buildConnect again. currentStatus
 * is touched from OkHttp's thread, the main thread and callers, and every read and write of it
 * holds the object lock; isManualClose and reconnectCount decide whether and when the next attempt
 * runs.
 */
package com.allania.lvs.connect.works.link.wsmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One OkHttp WebSocket to wsUrl with automatic reconnect. Events go to the WsStatusListener on
 * OkHttp's thread. A close that the caller asks for (stopConnect) or that the server ends with
 * 1000 is manual and is not reconnected; every other close or failure schedules a reconnect whose
 * delay grows with reconnectCount (5 s steps, at most 60 s).
 */
public class WsManager implements IWsManager {
    private static final String TAG = "WsManager";
    private static final long RECONNECT_INTERVAL = 5 * 1000;
    private static final long RECONNECT_MAX_TIME = 60 * 1000;

    /**
     * STATUS_RECONNECT marks a scheduled attempt; buildConnect treats it like disconnected and
     * opens a new socket.
     */
    private static final int STATUS_DISCONNECTED = -1;
    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_RECONNECT = 2;

    private final Context context;
    public String wsUrl;
    private OkHttpClient client;
    private final boolean needReconnect;
    private WebSocket webSocket;
    private Request request;
    private int currentStatus = STATUS_DISCONNECTED;
    /**
     * Set by stopConnect and by a close with code 1000, and cleared only by startConnect; while it
     * is true, tryReconnect does nothing.
     */
    public boolean isManualClose = false;
    /**
     * Number of attempts since the last successful open; onOpen and stopConnect reset it through
     * cancelReconnect.
     */
    public int reconnectCount = 0;
    public long lastHeartbeatTime;
    private WsStatusListener wsStatusListener;
    private final Lock lock = new ReentrantLock();
    private final Handler wsHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper and reports the attempt to the listener before opening; buildConnect
     * then skips the attempt if a connection is already open or opening.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (wsStatusListener != null) {
                wsStatusListener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            // Events from any socket other than the current one, such as one that initWebSocket
            // replaced, are ignored so they cannot change the status or schedule a reconnect.
            if (ws != webSocket) {
                return;
            }
            setCurrentStatus(STATUS_CONNECTED);
            lastHeartbeatTime = System.currentTimeMillis();
            // A successful open drops any pending attempt and restarts the backoff at zero delay.
            cancelReconnect();
            if (wsStatusListener != null) {
                wsStatusListener.onOpen(response);
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if (ws != webSocket) {
                return;
            }
            if (wsStatusListener != null) {
                wsStatusListener.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (ws != webSocket) {
                return;
            }
            if (wsStatusListener != null) {
                wsStatusListener.onMessageBytes(bytes);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            if (ws != webSocket) {
                return;
            }
            if (wsStatusListener != null) {
                wsStatusListener.onClosing(code, reason);
            }
            // OkHttp leaves the answer to the peer's close to the caller; onClosed follows it
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            if (ws != webSocket) {
                return;
            }
            setCurrentStatus(STATUS_DISCONNECTED);
            if (wsStatusListener != null) {
                wsStatusListener.onClosed(code, reason);
            }
            // A normal close from either side, including the one stopConnect starts, counts as
            // manual, so the tryReconnect that follows returns at once.
            if (code == 1000) {
                isManualClose = true;
            }
            tryReconnect();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            if (ws != webSocket) {
                return;
            }
            setCurrentStatus(STATUS_DISCONNECTED);
            if (wsStatusListener != null) {
                wsStatusListener.onFailure(t, response);
            }
            tryReconnect();
        }
    };

    private WsManager(Builder builder) {
        this.context = builder.context;
        this.wsUrl = builder.wsUrl;
        this.needReconnect = builder.needReconnect;
        this.client = builder.client;
    }

    public void setWsUrl(String wsUrl) {
        // Only a real change drops the cached request, so that initWebSocket builds one for the
        // new URL; an open socket stays as it is until the next connect.
        if (wsUrl != null && !wsUrl.equals(this.wsUrl)) {
            this.wsUrl = wsUrl;
            this.request = null;
        }
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    public synchronized boolean isConnected() {
        return currentStatus == STATUS_CONNECTED;
    }

    private synchronized void setCurrentStatus(int status) {
        this.currentStatus = status;
    }

    public void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    /**
     * Closes the socket with 1000 and cancels any pending reconnect; its close events still reach
     * the listener. Nothing is reconnected until the next startConnect.
     */
    public void stopConnect() {
        // The flag is set before closing so the close events that follow do not schedule a
        // reconnect.
        isManualClose = true;
        cancelReconnect();
        WebSocket ws = webSocket;
        if (ws != null) {
            // close returns false when OkHttp will not start a graceful close, for example when
            // the socket is already closing or has failed; cancel then drops it at once.
            boolean closed = ws.close(1000, "normal close");
            if (!closed) {
                ws.cancel();
            }
        }
        // The status is set here rather than waiting for onClosed, so isConnected and send stop at
        // once.
        setCurrentStatus(STATUS_DISCONNECTED);
    }

    /**
     * Schedules one reconnect unless reconnecting is off, the close was manual or there is no
     * network. reconnectCount sets the delay and grows by one each time.
     */
    public void tryReconnect() {
        if (!needReconnect || isManualClose) {
            return;
        }
        // Without a network nothing is scheduled and reconnectCount is kept; a later call has to
        // start the next attempt.
        if (!isNetworkConnected(context)) {
            setCurrentStatus(STATUS_DISCONNECTED);
            return;
        }
        setCurrentStatus(STATUS_RECONNECT);
        // The delay is count × 5 s, capped at 60 s: counts 0, 1 and 3 give 0, 5 and 15 s, and from
        // count 12 on every attempt waits 60 s. Removing the callback first keeps only one attempt
        // pending.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        wsHandler.removeCallbacks(reconnectRunnable);
        wsHandler.postDelayed(reconnectRunnable, delay > RECONNECT_MAX_TIME ? RECONNECT_MAX_TIME : delay);
        reconnectCount++;
    }

    private void cancelReconnect() {
        wsHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
    }

    private void buildConnect() {
        if (wsUrl == null) {
            return;
        }
        // The check and the set happen together under the object lock, so two callers cannot both
        // start a socket.
        synchronized (this) {
            if (currentStatus == STATUS_CONNECTED || currentStatus == STATUS_CONNECTING) {
                return;
            }
            currentStatus = STATUS_CONNECTING;
        }
        initWebSocket();
    }

    private void initWebSocket() {
        if (client == null) {
            client = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();
        }
        if (request == null) {
            try {
                // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse;
                // the status then goes back to disconnected and no reconnect is scheduled.
                request = new Request.Builder().url(wsUrl).build();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "bad ws url: " + wsUrl);
                setCurrentStatus(STATUS_DISCONNECTED);
                return;
            }
        }
        WebSocket old = webSocket;
        if (old != null) {
            old.cancel();
        }
        lock.lock();
        try {
            webSocket = client.newWebSocket(request, webSocketListener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends only while connected; returns whether OkHttp queued the text.
     */
    public boolean send(String msg) {
        WebSocket ws = webSocket;
        if (ws != null && isConnected()) {
            // OkHttp returns false when it refuses the message, for example when the socket is
            // closing or its outgoing queue is full; a reconnect is then scheduled unless
            // reconnecting is off or the close was manual.
            boolean queued = ws.send(msg);
            if (!queued) {
                tryReconnect();
            }
            return queued;
        }
        return false;
    }

    private static boolean isNetworkConnected(Context context) {
        // Without a context or a ConnectivityManager the network is taken to be up, so reconnects
        // still get scheduled.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {
        private final Context context;
        private String wsUrl;
        /**
         * Reconnecting stays on unless needReconnect(false) is called; if no client is set,
         * initWebSocket builds one with retryOnConnectionFailure.
         */
        private boolean needReconnect = true;
        private OkHttpClient client;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
