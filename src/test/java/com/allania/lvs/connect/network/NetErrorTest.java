/*
 * Runs the start-up and token calls of the app while StandIns.api answers with errors or while no
 * server listens at all. The two failing paths are set once for the class and reset after its last
 * test. One test counts connect-config requests of the current app uid while advancing the
 * Robolectric main looper clock, which shows the retry waits the full 15 seconds. The other points
 * apiDomain at a closed port and checks that genToken reports the failure through its callback.
 * Both wait with StartUpApiTest.await, which idles the main looper while it polls.
 */
package com.allania.lvs.connect.network;

import static com.allania.lvs.connect.util.StartUpApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.util.TokenUtils;
import com.allania.lvs.connect.util.WearUtils;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

/** A server error or no server: the NetException path (retry or failure message), never a crash. */
public class NetErrorTest extends AppTest {

    @BeforeClass
    public static void serverErrors() {
        // Status 500 applies to every app started by the tests of this class; @BeforeClass runs
        // once, before the first test.
        StandIns.api.failPath("/app/config/connect", 500);
        StandIns.api.failPath("/ws/connect/init", 500);
    }

    @AfterClass
    public static void serverAgain() {
        // StandIns.api is static and shared with the other test classes, so both paths are set
        // back to status 0 once this class is done.
        StandIns.api.failPath("/app/config/connect", 0);
        StandIns.api.failPath("/ws/connect/init", 0);
    }

    @Test
    public void connectConfigIsAskedAgain15SecondsAfterAServerError() throws Exception {
        // Waits until exactly one request of this uid has reached the server, so the first failure
        // is under way.
        await("the first connect config request", () -> connectConfigRequests() == 1);
        // Gives the 500 reply time to come back to the app so that its retry is posted before the
        // looper clock moves; otherwise the 14 seconds could pass before the retry exists.
        Thread.sleep(300);
        // 14 seconds of looper time is short of 15, so the count must still be 1.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(1, connectConfigRequests());
        // One more second makes 15 in all, the retry becomes due and a second request follows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await("the retry", () -> connectConfigRequests() == 2);
        // No config was ever received, so connectName keeps its empty value.
        assertEquals("", WearUtils.app.connectName);
    }

    /** Requests of this test's app (each app start has its own uid). */
    private static long connectConfigRequests() {
        // StandIns.api keeps every request of the JVM. Filtering on the current uid leaves out
        // requests from apps that earlier tests started.
        String uid = WearUtils.app.uid;
        return StandIns.api.requests("/app/config/connect").stream().filter(r -> uid.equals(r.param("uid"))).count();
    }

    @Test
    public void noServerGivesTheNetExceptionToTheCaller() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so
        // nothing listens there and a connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String api = WearUtils.apiDomain;
        WearUtils.apiDomain = "http://127.0.0.1:" + closedPort;
        try {
            AtomicReference<String> message = new AtomicReference<>();
            // Stays null until the callback has run; the await below polls for that, because the
            // callback may come on another thread.
            AtomicReference<Boolean> ok = new AtomicReference<>();
            TokenUtils.genToken("someone@stand.in", "0", "", null, (success, msg) -> {
                ok.set(success);
                message.set(msg);
            });
            await("the failure", () -> ok.get() != null);
            assertFalse(ok.get());
            assertEquals(WearUtils.getDefaultErrorMessage(), message.get());
            assertEquals("", WearUtils.gToken);
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // closed port.
            WearUtils.apiDomain = api;
        }
    }
}
