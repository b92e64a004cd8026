/*
 * Robolectric tests of the control link tab, run against relay and socket servers provided by the
 * test setup. chooseToys() opens the tab in a new MainActivity, starts the multi-toy chooser,
 * ticks rows and feeds the chooser's result back to the main screen. Each test logs in with
 * SocketIoTest and connects toys. It then acts as the server side, emitting events on the uid
 * socket and waiting for the app's messages on the relay and socket, and checks the commands that
 * reach the simulated toy. Results are read from the shared ControlInstance and
 * ControlLinkManagerImpl instances and from WearUtils.application.linkToyIds.
 */
package com.allania.lvs.connect.works.link;

import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.C11;
import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.linkToy;
import static com.allania.lvs.connect.works.link.wsmanager.RelayTest.until;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.controlLink.ControlInstance;
import com.allania.lvs.connect.controlLink.ControlLinkEndActivity;
import com.allania.lvs.connect.controlLink.ControlLinkManagerImpl;
import com.allania.lvs.connect.controlLink.ControlLinkWebViewActivity;
import com.allania.lvs.connect.socketio.SocketIoTest;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.util.WearUtils;
import com.google.android.material.tabs.TabLayout;
import com.xtremeprog.sdk.ble.ToyBle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.RelayServer;
import standin.StandIns;

/** The control link tab: choose toys, create a link, someone joins and controls, the link ends. */
public class ControlLinkTest extends AppTest {
    private static final String F36 = "00:82:05:9A:D4:01";

    /**
     * Each poll takes one intent off the queue. Polling continues until an intent names a
     * component, so implicit intents are used up and dropped; the array lets the lambda keep the
     * match.
     */
    static Intent next(Activity a) throws Exception {
        Intent[] i = new Intent[1];
        // asks of the system (no component) are passed over
        until("activity started by " + a, () -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null
                && i[0].getComponent() != null);
        return i[0];
    }

    /** Opens the control link tab of a new MainActivity and ticks the given rows of its toy chooser. */
    static ControlLinkFragment chooseToys(int... rows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_main_indicator)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Index 2 of fragments is the tab selected just above.
        ControlLinkFragment tab = (ControlLinkFragment) main.fragments.get(2);
        tab.tvToysUntis.performClick();
        Intent choose = next(main);
        MulChooseToysActivity chooser = Robolectric.buildActivity(MulChooseToysActivity.class, choose).setup().get();
        for (int row : rows) {
            // Rows are positions in the chooser's list, in its order.
            chooser.toysList.setItemChecked(row, true);
        }
        // Backing out sets the chooser's result; receiveResult hands that result to the main
        // screen as a returned RESULT_OK.
        chooser.onBackPressed();
        Shadows.shadowOf(main).receiveResult(choose, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
        return tab;
    }

    @Test
    public void createUseAndEndALink() throws Exception {
        SocketIoTest.login();
        until("app on relay", StandIns.relay::isAppConnected);
        Toy toy = linkToy(C11);

        // choose the toys
        ControlLinkFragment tab = chooseToys(0);
        MainActivity main = (MainActivity) tab.getActivity();
        // With one toy chosen, linkToyIds holds just its device id.
        assertEquals(toy.getDeviceId(), WearUtils.application.linkToyIds);

        // create: the relay makes the link, the tab shows it
        tab.etControlTimes.setText("5");
        tab.btCreateControlLink.performClick();
        // Waits up to 5000 ms for the app's message of type "100" on the relay.
        RelayServer.Message ask = StandIns.relay.waitForAppMessage("100", 5000);
        assertTrue(ask.text.contains(toy.getDeviceId()) && ask.text.contains("\"time\":300"));
        until("link shown", () -> tab.layoutControMessage.getChildCount() > 0);
        assertTrue("time field and toy chooser beside the link", tab.etControlTimes.isShown() && tab.tvToysUntis.isShown());
        // The link id is read back so the server events below can name this link.
        String linkId = ControlInstance.getInstance().linkId;

        // someone joins: the dialog opens the room
        StandIns.uidSocket.emitToApp("con_someone_join_link_tc",
                "{\"linkId\":\"" + linkId + "\",\"h5RoomUrl\":\"http://127.0.0.1:1/room\"}");
        until("join dialog", () -> ControlLinkManagerImpl.getInstance().dialog != null && ControlLinkManagerImpl.getInstance().dialog.isShowing());
        // Confirming the join dialog starts the room screen with the link id.
        ControlLinkManagerImpl.getInstance().dialog.confirmButton.performClick();
        Intent roomIntent = next(main);
        assertEquals(linkId, roomIntent.getStringExtra("linkId"));
        ControlLinkWebViewActivity room = Robolectric.buildActivity(ControlLinkWebViewActivity.class, roomIntent).setup().get();

        // the controller's command reaches the toy
        StandIns.uidSocket.emitToApp("q_command_link_tc", "{\"linkId\":\"" + linkId + "\",\"toyCommandJson\":"
                + "\"{\\\"cate\\\":\\\"all\\\",\\\"version\\\":1,\\\"all\\\":{\\\"v\\\":9}}\"}");
        until("toy vibrates", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:9;"));

        // the controller takes this toy: its motion goes to the controller
        room.jsInterface.postMessage("{\"event\":\"changeControl\",\"message\":\"{\\\"type\\\":1,\\\"toyId\\\":\\\""
                + toy.getDeviceId() + "\\\",\\\"startLdr\\\":true}\"}");
        ShadowLooper.idleMainLooper();
        // Toy data fed in afterwards must be forwarded to the controller as a q_command_link_ts
        // event.
        DxBtUtils.getInstance().onDataReceived(C11, "Move:3;");
        assertNotNull(StandIns.uidSocket.waitForAppEvent("q_command_link_ts", 5000));

        // end: the server ends the link, the end screen shows
        room.control_end.performClick();
        ShadowLooper.idleMainLooper();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertNotNull(StandIns.uidSocket.waitForAppEvent("con_end_control_link_ts", 5000));
        Intent end = next(room);
        assertEquals(ControlLinkEndActivity.class.getName(), end.getComponent().getClassName());
        ControlLinkEndActivity endScreen = Robolectric.buildActivity(ControlLinkEndActivity.class, end).setup().get();
        // Confirming the end screen finishes both it and the room.
        endScreen.tv_confirm.performClick();
        assertTrue(endScreen.isFinishing());
        assertTrue(room.isFinishing());
    }

    @Test
    public void commandForAllSkipsAChosenToyThatWasRemoved() throws Exception {
        SocketIoTest.login();
        // F36 is connected first; the assertion below expects it first in linkToyIds.
        String gone = connectToy(F36, "F:36", "LVS-F36").getDeviceId();
        Toy toy = connectToy(C11, "C:11", "LVS-C11");

        // both toys chosen for the link, then the F toy is removed from the app
        chooseToys(0, 1);
        // linkToyIds joins the chosen toys' device ids with commas, in row order.
        assertEquals(gone + "," + toy.getDeviceId(), WearUtils.application.linkToyIds);
        // The chosen F toy is removed after the choice, so the id list still names it.
        BtWork.getInstance().removeToy(F36, true);
        // Cleared so that the check below sees only the command sent after the removal.
        ToyBle.toy(C11).received.clear();

        // the controller's command for all toys still reaches the toy that is there
        StandIns.uidSocket.emitToApp("q_command_link_tc", "{\"linkId\":\"l1\",\"toyCommandJson\":"
                + "\"{\\\"cate\\\":\\\"all\\\",\\\"version\\\":1,\\\"all\\\":{\\\"v\\\":9}}\"}");
        until("toy vibrates", () -> ToyBle.toy(C11).received.toString().contains("Vibrate:9;"));
    }
}
