/*
 * Drives the app from the main screen into DoctorActivity and checks each diagnostic row and the
 * log upload against the StandIns servers. The test opens the uid socket.io connection itself and
 * waits for both the relay web socket and that connection. It then triple-taps the title to reach
 * DoctorActivity and broadcasts a connectivity change so the checks begin. A row counts as
 * finished once its icon is visible. After that, each text is compared with the app's own domain
 * data and local server ports, and each icon must be the success image. A finally block
 * disconnects socket.io and uninstalls the LAN names, so later tests start without them.
 */
package com.allania.lvs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import com.allania.lvs.connect.bean.SocketIoPathBean;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.LanNames;
import standin.StandIns;

public class DoctorActivityTest extends AppTest {

    /**
     * Polls the condition for up to 30 seconds and runs pending main-looper work between polls, so
     * that posted callbacks and UI updates can happen; once the deadline passes it fails with the
     * description.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Visibility alone marks a row as done, whether the check passed or failed.
     */
    static boolean done(ImageView icon) {
        return icon.getVisibility() == View.VISIBLE;
    }

    /**
     * A row passed only if its icon drawable was created from the success mipmap; any other image
     * fails this.
     */
    static boolean ok(ImageView icon) {
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_success;
    }

    @Test
    public void tripleTapOpensDoctorThatListsEachCheckAndUploadsTheLog() throws Exception {
        // Undone in the finally block so the installed names do not carry over into later tests.
        LanNames lanNames = LanNames.install(StandIns.api.getCertificate());
        // what a signed-in website leaves behind: the uid socket.io connection
        SocketIoClient.getInstance().connect(new SocketIoPathBean(StandIns.uidSocket.url(), StandIns.uidSocket.path()));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            await("relay and socket.io", () -> MyApplication.webSocketClient != null
                    && MyApplication.webSocketClient.isConnected() && SocketIoClient.getInstance().isConnected());
            // Drops the activities started during setup, so the next queued start is the one the
            // taps cause.
            Shadows.shadowOf(main).clearNextStartedActivities();
            for (int i = 0; i < 3; i++) {
                main.findViewById(R.id.insert_title).performClick();
            }
            Intent next;
            // Skips component-less intents, which are requests to the system, until it reaches the
            // explicit start of DoctorActivity; the loop assumes such a start is queued.
            do {
                next = Shadows.shadowOf(main).getNextStartedActivity();
            } while (next.getComponent() == null);
            DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class, next).setup().get();
            // the system announces the network; the first announcement starts the checks
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("every row", () -> done(doctor.ivHttpServer) && done(doctor.ivHttpsServer) && done(doctor.ivWSSServer)
                    && done(doctor.ivSocketIOServer) && done(doctor.ivAllaniaServer) && done(doctor.ivIP)
                    && done(doctor.ivRemoteIP) && done(doctor.ivTraceRoute));

            // The expected texts are built from the app's domain bean. The https row replaces each
            // dot of the ip with a dash and adds the domain suffix, so a.b.c.d becomes a-b-c-d
            // followed by the suffix and the https port.
            String ip = WearUtils.getDomainBean().getIp();
            assertTrue(doctor.tvHttpServer.getText().toString().startsWith("http://" + ip + ":" + MyApplication.localServer.httpPort));
            assertTrue(doctor.tvHttpsServer.getText().toString().startsWith("https://" + ip.replace('.', '-')
                    + WearUtils.getDomainSuffix() + ":" + MyApplication.localServer.httpsPort));
            assertEquals("connect", doctor.tvWSSServer.getText().toString());
            assertEquals("connect", doctor.tvSocketIOServer.getText().toString());
            assertEquals("ok", doctor.tvAllaniaServer.getText().toString());
            assertEquals(ip, doctor.tvIP.getText().toString());
            assertTrue(doctor.tvRemoteIP.getText().toString().startsWith("127.0.0.1 "));
            // Passes the whole traceroute text as the message, so a failure shows what was printed
            // instead of "done".
            assertTrue(doctor.tvTraceRoute.getText().toString(), doctor.tvTraceRoute.getText().toString().contains("done"));
            for (ImageView icon : new ImageView[]{doctor.ivHttpServer, doctor.ivHttpsServer, doctor.ivWSSServer,
                    doctor.ivSocketIOServer, doctor.ivAllaniaServer, doctor.ivIP, doctor.ivRemoteIP, doctor.ivTraceRoute}) {
                // Uses each icon's resource entry name as the failure message, so a failure names
                // the row that did not pass.
                assertTrue(doctor.getResources().getResourceEntryName(icon.getId()), ok(icon));
            }
            assertFalse(doctor.tvBaseInfo.getText().toString().isEmpty());

            // The upload has to show the "Success" toast, and the api server must have recorded at
            // least one request to /dxdlog/upload.
            doctor.findViewById(R.id.fab_upload_log).performClick();
            await("log upload", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(StandIns.api.requests("/dxdlog/upload").isEmpty());
        } finally {
            SocketIoClient.getInstance().disconnect();
            lanNames.uninstall();
        }
    }
}
