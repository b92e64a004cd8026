package com.allania.lvs.connect.forbidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

public class ForbiddenUseTest extends AppTest {

    @BeforeClass
    public static void forbidHere() {
        StandIns.api.forbiddenReason = "REGION";
    }

    @AfterClass
    public static void allow() {
        StandIns.api.forbiddenReason = null;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Gets the short link's answer after MainActivity (both subscribe on the main thread to one post). */
    public static class LinkAnswer {
        volatile Boolean accepted;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onHandleLinkEvent(HandleLinkEvent event) {
            accepted = event.getHandleLinkSuccess();
        }
    }

    @Test
    public void theCheckShowsTheForbiddenScreenAndARefusedLinkLeavesItUp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View wall = main.findViewById(R.id.container_forbidden_use);
        await("the forbidden screen", () -> wall.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_forbidden_use)
                instanceof ForbiddenUseFragment);
        assertTrue(main.findViewById(R.id.tv_exit).isShown());

        LinkAnswer answer = new LinkAnswer();
        EventBus.getDefault().register(answer);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/s/abc")));
        await("the short link's answer", () -> answer.accepted != null);
        EventBus.getDefault().unregister(answer);
        assertFalse(answer.accepted);
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals("https://link.example/s/abc",
                StandIns.api.requests("/forbidden/shortLink").get(0).param("link"));
    }
}
