package com.allania.lvs.connect.works.link.wsmanager;

import static org.junit.Assert.*;

import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.MyApplication;
import com.xtremeprog.sdk.ble.ToyBle;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

import java.net.URI;
import java.util.concurrent.Callable;

public class RelayTest extends AppTest {
    static final String C11 = "00:82:05:9A:D3:BD";

    static void until(String what, Callable<Boolean> ok) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!ok.call()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static Toy connectToy(String address) throws Exception {
        BtWork work = BtWork.getInstance();
        work.onToyFound(address, "C:11", true, "LVS-C11", -60, false, null);
        for (Toy t : work.getFoundToys()) work.addToy(false, t, true, false);
        DxBtUtils.getInstance().connect(address);
        until("toy connected", () -> work.isToyConnected(address) && work.getToy(address).getDeviceId().length() > 0);
        return work.getToy(address);
    }

    static org.java_websocket.client.WebSocketClient peer() throws Exception {
        org.java_websocket.client.WebSocketClient c = new org.java_websocket.client.WebSocketClient(URI.create(StandIns.relay.peerUrl())) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { System.out.println("PEER GOT " + m); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        assertTrue(c.connectBlocking());
        return c;
    }

    @Test
    public void orderFromSecondClientReachesToy() throws Exception {
        until("app on relay", StandIns.relay::isAppConnected);
        Toy toy = connectToy(C11);
        System.out.println("ID " + toy.getDeviceId() + " " + ToyBle.toy(C11).received);
        ToyBle.toy(C11).received.clear();
        org.java_websocket.client.WebSocketClient peer = peer();
        peer.send("{\"type\":\"101\",\"data\":{\"type\":\"order\",\"data\":\"Vibrate:10;\",\"t\":\"" + toy.getDeviceId() + "\"}}");
        until("toy vibrates", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:10"));
        peer.send("{\"type\":\"activityToyNum\"}");
        peer.close();
    }
}
