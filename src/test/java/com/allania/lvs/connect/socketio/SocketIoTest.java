/*
 * Exercises the app's two socket.io connections: login stores a selected website, asks for a token
 * and polls until both clients report they are connected. The tests then emit events from
 * StandIns.uidSocket or StandIns.logSocket to the app. They check the outcome on the BLE commands
 * a linked C11 toy received, or on LogManagerImpl.logMode. linkToy, C11 and until come from
 * RelayTest.
 */
package com.allania.lvs.connect.socketio;

import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.C11;
import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.linkToy;
import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.until;
import static org.junit.Assert.*;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.TokenUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.xtremeprog.sdk.ble.ToyBle;
import org.junit.Test;
import standin.StandIns;

/** The two socket.io servers: the app joins both after a website login and obeys their events. */
public class SocketIoTest extends AppTest {

    /** A stored website and its token, as after a QR login: both sockets connect. */
    public static void login() throws Exception {
        Website website = new Website();
        website.setUid("user1");
        website.setPlatform("site.example");
        website.setScanType(0);
        website.setSelected(1);
        DaoUtils.getWebsiteDao().add(website);
        // The callback is null, so the result is not seen here; the until below watches the
        // clients' isConnected flags instead.
        TokenUtils.genToken("user1", "0", "site.example", null, null);
        until("sockets connected", () -> SocketIoClient.getInstance().isConnected() && SocketIoLogClient.getInstance().isConnected());
    }

    @Test
    public void commandEventOfTheLinkDrivesToy() throws Exception {
        login();
        // The app sends clientPoll within 5 seconds of connecting; this is checked before any
        // command is sent.
        assertNotNull("liveness poll", StandIns.uidSocket.waitForAppEvent("clientPoll", 5000));
        Toy toy = linkToy(C11);
        // The command below addresses the toy by getDeviceId, and linkToyIds is given that same
        // id.
        WearUtils.application.linkToyIds = toy.getDeviceId();
        // toyCommandJson is a JSON string inside JSON, hence the doubled escaping; cate "id" with
        // v 12 for this one device should reach the toy as "Vibrate:12;".
        StandIns.uidSocket.emitToApp("q_command_link_tc", "{\"linkId\":\"l1\",\"toyCommandJson\":"
                + "\"{\\\"cate\\\":\\\"id\\\",\\\"version\\\":1,\\\"id\\\":{\\\"" + toy.getDeviceId() + "\\\":{\\\"v\\\":12}}}\"}");
        until("toy vibrates", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:12;"));
        // cate "all" carries no device id, so v 7 reaches every toy, C11 among them, as
        // "Vibrate:7;".
        StandIns.uidSocket.emitToApp("q_command_link_tc", "{\"linkId\":\"l1\",\"toyCommandJson\":"
                + "\"{\\\"cate\\\":\\\"all\\\",\\\"version\\\":1,\\\"all\\\":{\\\"v\\\":7}}\"}");
        until("all toys vibrate", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:7;"));
    }

    @Test
    public void logChannelSwitchesRemoteLogging() throws Exception {
        login();
        // isAll true with an empty types list; the app answers on the log channel with
        // EarConnectBaseLogDTO.
        StandIns.logSocket.emitToApp("EarWakeConnectLogNoticeDTO", "{\"isAll\":true,\"types\":[]}");
        assertNotNull("base log", StandIns.logSocket.waitForAppEvent("EarConnectBaseLogDTO", 5000));
        // The stop notice takes logMode back to 0.
        StandIns.logSocket.emitToApp("EarWakeStopNoticeDTO", "{}");
        until("logging off", () -> LogManagerImpl.logMode == 0);
    }
}
