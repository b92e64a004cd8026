// Stands in for the vendor's two socket.io servers: the "uid" socket (control-link events,
// clientPoll -> serverResponse) and the "log" socket (remote log switch and log records). One
// netty-socketio server (socket.io v4 / engine.io 4, as socket.io-client 2.1.0 speaks) per kind on
// 127.0.0.1, each on its own path. Every event the app emits is recorded; an event of the app goes
// to the second clients (query role=peer), and a second client's event goes to the app, acks
// included. A link the app ends (con_end_control_link_ts) while no second client is there is ended
// by the server: the app gets con_end_control_link_tc for it. A test can also emit to the app with
// emitToApp and read what the app emitted.
package standin;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.EventInterceptor;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketIoServer {

    /** One event the server got. */
    public static class Event {
        /** "app" or "peer" */
        public final String from;
        public final String name;
        /** the event's arguments as JSON text */
        public final List<String> args;

        Event(String from, String name, List<String> args) {
            this.from = from;
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return from + " " + name + " " + args;
        }
    }

    private static final Gson gson = new Gson();

    /**
     * The events the app emits (socket beans' actions, log types, the live-site heartbeat) and the
     * events it listens to (a second client emits those). netty-socketio hands an event to the
     * relay only when a listener is registered for its name; a test adds others with listen().
     */
    public static final String[] EVENTS = {
            "clientPoll", "MsgRecReceipt", "con_end_control_link_ts", "con_query_control_info_ts",
            "q_command_link_ts", "which_app_page_open_now_ts", "con_model_active_heartbeat",
            "EarConnectBaseLogDTO", "EarConnectToyBaseLogDTO", "EarConnectProcessInfoDTO",
            "con_someone_join_link_tc", "con_end_control_link_tc", "q_command_link_tc",
            "con_query_control_info_tc", "anon_you_must_refresh_control_link_tc",
            "ack_query_user_on_line_info_tc", "which_app_page_open_now_tc",
            "con_you_have_a_new_control_link_tc", "serverResponse", "EarWakeConnectLogNoticeDTO",
            "EarWakeStopNoticeDTO", "EarGetBaseLogInfoDTO", "this_account_change_email_tc"};

    /** "uid" or "log" */
    public final String kind;
    private final String path;
    private SocketIOServer server;
    private int port;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** event -> ack answer given when no second client is there to answer */
    private final Map<String, String> ackReplies = new ConcurrentHashMap<>();

    public SocketIoServer(String kind) {
        this.kind = kind;
        this.path = "/" + kind + "/socket.io";
    }

    public void start(int port) throws Exception {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(path);
        // acks are answered by the relay (a second client's answer), not at once by the server
        config.setAckMode(AckMode.MANUAL);
        server = new SocketIOServer(config);
        server.addEventInterceptor(new EventInterceptor() {
            @Override
            public void onEvent(NamespaceClient client, String eventName, List<Object> args, AckRequest ackRequest) {
                relay(client, eventName, args, ackRequest);
            }
        });
        for (String event : EVENTS) {
            listen(event);
        }
        server.start();
    }

    /** Records and relays events of this name too. */
    public void listen(String event) {
        server.addEventListener(event, Object.class, (client, data, ackRequest) -> {
            // the interceptor records and relays every event that has a listener
        });
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The URL handed out (connect_socktio_url / uid_socketio_url). */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** The path handed out (socketIoPath / uid_socketio_path). */
    public String path() {
        return path;
    }

    // ------------------------------------------------------------------ for tests

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The first event of the app with this name, waiting up to timeoutMs; null if none came. */
    public Event waitForAppEvent(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Event e : events()) {
                if ("app".equals(e.from) && e.name.equals(name)) {
                    return e;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public boolean isAppConnected() {
        return !appClients().isEmpty();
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

    /** Emits an event with one JSON argument (an object or a string) to every connected app. */
    public int emitToApp(String event, String json) {
        Object arg = toArg(json);
        List<SocketIOClient> apps = appClients();
        for (SocketIOClient c : apps) {
            c.sendEvent(event, arg);
        }
        return apps.size();
    }

    /** The ack answer (JSON text) of an app event while no second client is connected. */
    public void setAckReply(String event, String json) {
        ackReplies.put(event, json);
    }

    // ------------------------------------------------------------------ relay

    private void relay(SocketIOClient client, String eventName, List<Object> args, AckRequest ackRequest) {
        boolean fromPeer = isPeer(client);
        List<String> texts = new ArrayList<>();
        if (args != null) {
            for (Object a : args) {
                texts.add(a instanceof String ? (String) a : gson.toJson(a));
            }
        }
        events.add(new Event(fromPeer ? "peer" : "app", eventName, texts));
        Object[] data = args == null ? new Object[0] : args.toArray();
        if (!fromPeer && "clientPoll".equals(eventName)) {
            client.sendEvent("serverResponse", "{\"result\":true}");
            if (ackRequest.isAckRequested()) {
                ackRequest.sendAckData("{\"result\":true}");
            }
            return;
        }
        List<SocketIOClient> targets = fromPeer ? appClients() : peerClients();
        if (targets.isEmpty() && !fromPeer && "con_end_control_link_ts".equals(eventName) && !texts.isEmpty()) {
            Map<?, ?> end = gson.fromJson(texts.get(0), Map.class);
            Map<String, Object> ended = new java.util.LinkedHashMap<>();
            ended.put("linkId", end == null ? null : end.get("linkId"));
            ended.put("endPersonType", 1);
            client.sendEvent("con_end_control_link_tc", ended);
        }
        if (targets.isEmpty()) {
            String reply = fromPeer ? null : ackReplies.get(eventName);
            if (reply != null && ackRequest.isAckRequested()) {
                ackRequest.sendAckData(reply);
            }
            return;
        }
        if (ackRequest.isAckRequested()) {
            // the first target's answer is the ack of the sender
            final boolean[] answered = {false};
            for (SocketIOClient t : targets) {
                t.sendEvent(eventName, new AckCallback<Object>(Object.class, 10) {
                    @Override
                    public void onSuccess(Object result) {
                        synchronized (answered) {
                            if (answered[0]) {
                                return;
                            }
                            answered[0] = true;
                        }
                        ackRequest.sendAckData(result instanceof String ? result : gson.toJson(result));
                    }
                }, data);
            }
        } else {
            for (SocketIOClient t : targets) {
                t.sendEvent(eventName, data);
            }
        }
    }

    private List<SocketIOClient> appClients() {
        List<SocketIOClient> list = new ArrayList<>();
        if (server != null) {
            for (SocketIOClient c : server.getAllClients()) {
                if (!isPeer(c)) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    private List<SocketIOClient> peerClients() {
        List<SocketIOClient> list = new ArrayList<>();
        if (server != null) {
            for (SocketIOClient c : server.getAllClients()) {
                if (isPeer(c)) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    private static boolean isPeer(SocketIOClient c) {
        return "peer".equals(c.getHandshakeData().getSingleUrlParam("role"));
    }

    private static Object toArg(String json) {
        if (json == null) {
            return null;
        }
        String t = json.trim();
        if (t.startsWith("{")) {
            return gson.fromJson(t, Map.class);
        }
        if (t.startsWith("[")) {
            return gson.fromJson(t, List.class);
        }
        return json;
    }
}
