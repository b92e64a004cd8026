// Stands in for the cloud WebSocket relay that the app's WebSocketClient connects to (the URL the
// vendor API hands out as ws_server_url_new, plus the query WearUtils.getWsUrl adds: uid, pf, ver,
// sid, wtoken, gtoken). Built on Java-WebSocket's WebSocketServer on 127.0.0.1. It answers the
// app's heartbeat "103", acknowledges "setToyInfo" with "setToyInfoSuc", makes the control link the
// app asks for with "100" (answers "100" with sid = link id, data.data = link URL), passes every other message
// of the app to the second clients and theirs to the app, and records what it got. It issues the
// sync sessions that a cam site shows in a type-1 code (newSession); the vendor API accepts only those.
// A second client connects to peerUrl() (path /peer, or any path with the query role=peer).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class RelayServer extends WebSocketServer {

    /** One message the relay got. */
    public static class Message {
        /** "app" or "peer" */
        public final String from;
        public final String uid;
        public final String text;
        /** the "type" field of the JSON message, or null */
        public final String type;

        Message(String from, String uid, String text, String type) {
            this.from = from;
            this.uid = uid;
            this.text = text;
            this.type = type;
        }

        @Override
        public String toString() {
            return from + "(" + uid + "): " + text;
        }
    }

    /** The query of an app connection (uid, pf, ver, sid, wtoken, gtoken...). */
    public static class Connection {
        public final String role;
        public final String path;
        public final Map<String, String> query;

        Connection(String role, String path, Map<String, String> query) {
            this.role = role;
            this.path = path;
            this.query = query;
        }

        public String uid() {
            return query.get("uid");
        }
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private int links;
    private final java.util.Set<String> sessions = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private final List<Connection> appConnections = Collections.synchronizedList(new ArrayList<Connection>());

    public RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("relay stand-in did not start");
        }
    }

    /** The URL the app is handed (WearUtils.getWsUrl adds its query). */
    public String appUrl() {
        return "ws://127.0.0.1:" + getPort() + "/ws";
    }

    public String baseUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** The URL of a second client (its messages go to the app, the app's to it). */
    public String peerUrl() {
        return "ws://127.0.0.1:" + getPort() + "/peer";
    }

    /** Opens a sync session, as a cam site asks for one to show in its type-1 code; returns its sid. */
    public String newSession() {
        String sid = "sync-session-" + (sessions.size() + 1);
        sessions.add(sid);
        return sid;
    }

    public boolean hasSession(String sid) {
        return sid != null && sessions.contains(sid);
    }

    // ------------------------------------------------------------------ for tests

    public List<Message> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public List<Connection> appConnections() {
        synchronized (appConnections) {
            return new ArrayList<>(appConnections);
        }
    }

    public boolean isAppConnected() {
        for (WebSocket ws : getConnections()) {
            Connection c = ws.getAttachment();
            if (c != null && "app".equals(c.role) && ws.isOpen()) {
                return true;
            }
        }
        return false;
    }

    public boolean waitForApp(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isAppConnected()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The first message (from now back to the start) that matches, waiting up to timeoutMs. */
    public Message waitFor(Predicate<Message> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Message m : messages()) {
                if (match.test(m)) {
                    return m;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The first message of the app with this type, waiting up to timeoutMs. */
    public Message waitForAppMessage(String type, long timeoutMs) throws InterruptedException {
        return waitFor(m -> "app".equals(m.from) && type.equals(m.type), timeoutMs);
    }

    /** Sends a text to every connected app (as a second client would through the relay). */
    public int sendToApp(String text) {
        int n = 0;
        for (WebSocket ws : getConnections()) {
            Connection c = ws.getAttachment();
            if (c != null && "app".equals(c.role) && ws.isOpen()) {
                ws.send(text);
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ server

    @Override
    public void onStart() {
        setConnectionLostTimeout(60);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String path = uri.getPath() == null ? "/" : uri.getPath();
        String role = path.startsWith("/peer") || "peer".equals(query.get("role")) ? "peer" : "app";
        Connection c = new Connection(role, path, query);
        conn.setAttachment(c);
        if ("app".equals(role)) {
            appConnections.add(c);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Connection c = conn.getAttachment();
        String role = c == null ? "app" : c.role;
        String type = null;
        String to = null;
        try {
            JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
            type = obj.has("type") && !obj.get("type").isJsonNull() ? obj.get("type").getAsString() : null;
            to = obj.has("to") && !obj.get("to").isJsonNull() ? obj.get("to").getAsString() : null;
        } catch (Exception ignore) {
            // not a JSON object: passed on as it is
        }
        messages.add(new Message(role, c == null ? null : c.uid(), text, type));
        if ("app".equals(role)) {
            if ("103".equals(type)) {
                JsonObject beat = new JsonObject();
                beat.addProperty("type", "103");
                conn.send(beat.toString());
                return;
            }
            if ("100".equals(type)) {
                String linkId = "link" + (++links);
                JsonObject data = new JsonObject();
                data.addProperty("type", "100");
                data.addProperty("data", "http://127.0.0.1:" + getPort() + "/link/" + linkId);
                JsonObject made = new JsonObject();
                made.addProperty("type", "100");
                made.addProperty("sid", linkId);
                made.add("data", data);
                conn.send(made.toString());
            }
            if ("setToyInfo".equals(type)) {
                JsonObject ack = new JsonObject();
                ack.addProperty("type", "setToyInfoSuc");
                conn.send(ack.toString());
            }
            for (WebSocket ws : getConnections()) {
                Connection o = ws.getAttachment();
                if (o != null && "peer".equals(o.role) && ws.isOpen()) {
                    ws.send(text);
                }
            }
        } else {
            for (WebSocket ws : getConnections()) {
                Connection o = ws.getAttachment();
                if (o != null && "app".equals(o.role) && ws.isOpen()
                        && (to == null || to.isEmpty() || to.equals(o.uid()) || !hasApp(to))) {
                    ws.send(text);
                }
            }
        }
    }

    /** Whether an app with this uid is connected (a "to" naming no app goes to every app). */
    private boolean hasApp(String uid) {
        for (WebSocket ws : getConnections()) {
            Connection o = ws.getAttachment();
            if (o != null && "app".equals(o.role) && uid.equals(o.uid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    m.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            } catch (Exception e) {
                m.put(pair, "");
            }
        }
        return m;
    }
}
