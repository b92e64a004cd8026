package com.allania.lvs.connect.works.link.wsmanager;

import static org.junit.Assert.*;

import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtWork;
import android.view.View;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.DomainSheet;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.socketio.SocketIoTest;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.widget.SheetDialog;
import com.allania.lvs.connect.works.plugins.WebWorks;
import com.xtremeprog.sdk.ble.ToyBle;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.RelayServer;
import standin.StandIns;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The cloud relay: the app connects to the stand-in from the start and obeys its second clients. */
public class RelayTest extends AppTest {
    public static final String C11 = "00:82:05:9A:D3:BD";
    static final String F36 = "00:82:05:9A:D4:01";

    /** Idles the main looper until ok holds (10 s at most). */
    public static void until(String what, Callable<Boolean> ok) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!ok.call()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A stand-in toy found, added, selected and connected; its commands are cleared. */
    public static Toy linkToy(String address) throws Exception {
        BtWork work = BtWork.getInstance();
        work.onToyFound(address, "C:11", true, "LVS-C11", -60, false, null);
        for (Toy t : work.getFoundToys()) work.addToy(false, t, true, false);
        DxBtUtils.getInstance().connect(address);
        until("toy connected", () -> work.isToyConnected(address) && work.getToy(address).getDeviceId().length() > 0);
        ToyBle.toy(address).received.clear();
        return work.getToy(address);
    }

    static org.java_websocket.client.WebSocketClient peer() throws Exception {
        org.java_websocket.client.WebSocketClient c = new org.java_websocket.client.WebSocketClient(URI.create(StandIns.relay.peerUrl())) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        assertTrue(c.connectBlocking());
        return c;
    }

    static RelayServer.Message appSent(String type, String contains) throws Exception {
        RelayServer.Message[] m = new RelayServer.Message[1];
        until("app sends " + type + " " + contains, () -> (m[0] = StandIns.relay.waitFor(x -> "app".equals(x.from)
                && type.equals(x.type) && x.text.contains(contains), 0)) != null);
        return m[0];
    }

    @Test
    public void orderFromSecondClientMakesToyVibrate() throws Exception {
        until("app on relay", StandIns.relay::isAppConnected);
        Toy toy = linkToy(C11);
        org.java_websocket.client.WebSocketClient peer = peer();
        peer.send("{\"type\":\"101\",\"data\":{\"type\":\"order\",\"data\":\"Vibrate:10;\",\"t\":\"" + toy.getDeviceId() + "\"}}");
        until("toy vibrates", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:10;"));
        // relay type 131 re-wraps an order as 101 (SocketTranToLocalHttpService)
        peer.send("{\"type\":\"131\",\"from\":\"peer1\",\"data\":{\"type\":\"order\",\"data\":\"Vibrate:4;\",\"t\":\"" + toy.getDeviceId() + "\"}}");
        until("131 order", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:4;"));
        // an F toy takes the verbs the vendor's toy config names its type for
        String f = connectToy(F36, "F:36", "LVS-F36").getDeviceId();
        until("toy config applied", () -> WebWorks.commands.get("Rotate").getToy().contains("f"));
        peer.send("{\"type\":\"101\",\"data\":{\"type\":\"order\",\"data\":\"Rotate:6;\",\"t\":\"" + f + "\"}}");
        until("F toy rotates", () -> ToyBle.toy(F36).received.toString().contains("Rotate:6;"));
        peer.close();
    }

    @Test
    public void answersHeartbeatToyCountAndToyList() throws Exception {
        // the relay sees the open before the app's own open callback sets its flag
        until("app on relay", () -> StandIns.relay.isAppConnected() && WebSocketClient.connected);
        long since = MyApplication.webSocketClient.wsManager.lastHeartbeatTime;
        Toy toy = linkToy(C11);
        org.java_websocket.client.WebSocketClient peer = peer();
        peer.send("{\"type\":\"activityToyNum\"}");
        appSent("activityToyNum", "\"num\":1");
        peer.send("{\"type\":\"132\",\"from\":\"peer1\",\"data\":{\"type\":\"gt\"}}");
        assertTrue(appSent("132", "gtd").text.contains(toy.getDeviceId()));
        // the status timer beats "103" 5 s after the open; the relay's answer refreshes the time
        appSent("103", "");
        until("heartbeat answered", () -> MyApplication.webSocketClient.wsManager.lastHeartbeatTime > since);
        peer.close();
    }

    @Test
    public void sendsPendingMessagesOnOpenAndReconnectsAfterADrop() throws Exception {
        WebSocketClient.pendingMessages.add("{\"type\":\"L0001\",\"data\":\"queued\"}");
        until("app on relay", StandIns.relay::isAppConnected);
        appSent("L0001", "queued");
        assertTrue(WebSocketClient.pendingMessages.isEmpty());
        int opens = StandIns.relay.appConnections().size();
        for (WebSocket ws : StandIns.relay.getConnections()) ws.close(1001, "going away");
        until("reconnected", () -> StandIns.relay.appConnections().size() > opens && StandIns.relay.isAppConnected());
    }

    /** Moves the app's clock (the toy's queue writes one command per 60 ms); true once the toy got n of head. */
    static boolean got(String head, int n) {
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        return ToyBle.toy(C11).received.stream().filter(c -> c.startsWith(head)).count() >= n;
    }

    @Test
    public void setsAndReadsToyThresholdsWithReceipts() throws Exception {
        until("app on relay", StandIns.relay::isAppConnected);
        String id = linkToy(C11).getDeviceId();
        org.java_websocket.client.WebSocketClient peer = peer();
        // one SetBkV / GetBkV per index reaches the toy; the receipt follows its answers
        peer.send("{\"type\":\"101\",\"data\":{\"type\":\"setToyThreshold\",\"data\":\"{\\\"id\\\":\\\"" + id
                + "\\\",\\\"x\\\":[1,2,3],\\\"y\\\":[30,40,50]}\"}}");
        until("each SetBkV", () -> got("SetBkV", 3));
        assertTrue(appSent("101", "setToyThresholdReceipt").text.contains("success\\\":1"));
        peer.send("{\"type\":\"101\",\"data\":{\"type\":\"getToyThreshold\",\"data\":\"{\\\"id\\\":\\\"" + id
                + "\\\",\\\"x\\\":[1,2,3]}\"}}");
        until("each GetBkV", () -> got("GetBkV", 3));
        assertTrue(appSent("101", "getToyThresholdReceipt").text.contains("[30,40,50]"));
        peer.close();
    }

    @Test
    public void switchesRelayDomainAndShowsTheToken() throws Exception {
        SocketIoTest.login();
        until("app on relay", StandIns.relay::isAppConnected);
        // the debug sheet's Token entry shows once a website token is stored
        DomainSheet.showDomainSheet(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, ((SheetDialog) ShadowDialog.getLatestDialog()).findViewInContent(R.id.token_setting).getVisibility());
        // relay message L0009: the next connection goes to the new domain
        org.java_websocket.client.WebSocketClient peer = peer();
        peer.send("{\"type\":\"L0009\",\"data\":{\"wsDomain\":\"" + StandIns.relay.baseUrl() + "/next\"}}");
        until("on the new domain", () -> StandIns.relay.appConnections().stream().anyMatch(c -> "/next".equals(c.path)));
        peer.close();
    }
}
