/*
 * Checks the region block that runs at start. The StandIns api server is given a forbidden-regions
 * config, and MainActivity then either shows ForbiddenUseFragment in its container or leaves that
 * container gone. A short link that the server refuses must leave the block up, and the link
 * itself must have reached the server. After each test the forbidden.json config is set back to
 * null.
 */
package com.allania.lvs.connect.forbidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

public class ForbiddenUseTest extends AppTest {

    @After
    public void shippedRules() {
        StandIns.api.setConfig("forbidden.json", null);
    }

    /** The stand-in service forbids use in these regions. */
    static void forbidRegions(String regions) {
        // The argument goes into the JSON array as it stands, so callers pass quoted strings; for
        // example, "\"ZZ\"" gives {"regions": ["ZZ"]}.
        StandIns.api.setConfig("forbidden.json", "{\"regions\": [" + regions + "]}");
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Same polling as in DoctorActivityTest, but with a 20-second deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Gets the short link's answer after MainActivity (both subscribe on the main thread to one post). */
    public static class LinkAnswer {
        /**
         * Stays null until the event arrives, and that is what the await in the test watches.
         */
        volatile Boolean accepted;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onHandleLinkEvent(HandleLinkEvent event) {
            accepted = event.getHandleLinkSuccess();
        }
    }

    @Test
    public void theCheckShowsTheForbiddenScreenAndARefusedLinkLeavesItUp() throws Exception {
        // Forbids exactly the default locale's country, so the region the app runs in is blocked.
        forbidRegions("\"" + Locale.getDefault().getCountry() + "\"");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View wall = main.findViewById(R.id.container_forbidden_use);
        await("the forbidden screen", () -> wall.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_forbidden_use)
                instanceof ForbiddenUseFragment);
        assertTrue(main.findViewById(R.id.tv_exit).isShown());

        LinkAnswer answer = new LinkAnswer();
        EventBus.getDefault().register(answer);
        // Delivers the ACTION_VIEW intent to the running activity as a new intent, without
        // creating a second MainActivity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/s/abc")));
        await("the short link's answer", () -> answer.accepted != null);
        EventBus.getDefault().unregister(answer);
        // The link must be refused, and the block screen must stay visible afterwards.
        assertFalse(answer.accepted);
        assertEquals(View.VISIBLE, wall.getVisibility());
        // The first request recorded at /forbidden/shortLink carries the tapped link as its link
        // parameter.
        assertEquals("https://link.example/s/abc",
                StandIns.api.requests("/forbidden/shortLink").get(0).param("link"));
    }

    @Test
    public void anAllowedRegionGetsNoWall() throws Exception {
        // Only ZZ is forbidden, which is not the default locale's country here, so no block should
        // appear.
        forbidRegions("\"ZZ\"");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences answer = main.getSharedPreferences("dx_forbidden_use", 0);
        // The app stores a finished check as "checked" in the dx_forbidden_use preferences.
        // Waiting for it means the answer has arrived, and one more idle lets the resulting UI
        // update run before the visibility check.
        await("the check's answer", () -> answer.getBoolean("checked", false));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.container_forbidden_use).getVisibility());
    }
}
