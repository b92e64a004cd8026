/*
 * Checks what MainActivity visibly does under Robolectric: its four tabs and their fragments, the
 * services it starts, the connection-status dialog, the QR scanner behind the camera permission,
 * and the triple-tap route to DoctorActivity. Each test builds a fresh activity through start(),
 * which also drains the main looper so posted setup work has run before any assertion. Started
 * activities are read from Robolectric's queue, skipping intents that have no component.
 */
package com.allania.lvs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.allania.lvs.connect.works.browser.BrowserFragment;
import com.allania.lvs.connect.works.device.DevicesFragment;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.website.WebsiteFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsFourTabsThatSwitchTheirFragments() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tl_main_indicator);
        ViewPager pager = activity.findViewById(R.id.vp_main_viewpage);
        assertEquals(4, tabs.getTabCount());
        Class<?>[] pages = {DevicesFragment.class, WebsiteFragment.class, ControlLinkFragment.class,
                BrowserFragment.class};
        // Walks from the last tab to the first so each select is a real page change. Page 0 is
        // already shown after setup, so selecting it first would prove nothing; here it comes
        // last, after page 1.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            // activity.fragments is indexed like the pager's pages. The fragment must also be
            // added to the activity, not merely constructed.
            Fragment shown = activity.fragments.get(pager.getCurrentItem());
            assertTrue(pages[i].isInstance(shown));
            assertTrue(shown.isAdded());
        }
    }

    @Test
    public void startsItsServicesAndShowsTheConnectionStatus() {
        MainActivity activity = start();
        java.util.Set<String> started = new java.util.HashSet<>();
        Intent service;
        // Drains the whole started-service queue into a set, so the order of starts and any
        // repeats do not matter.
        while ((service = Shadows.shadowOf(activity).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(com.allania.lvs.connect.works.llong.JobService.class.getName()));
        assertTrue(started.contains(com.allania.lvs.connect.broadcase.CamApiService.class.getName()));
        // After one idle the dialog must be showing; this does not wait for any network answer.
        activity.findViewById(R.id.iv_connect_status).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.connectStatusDialog.isShowing());
    }

    @Test
    public void qrScanButtonOpensTheScannerOnceTheCameraIsAllowed() {
        // The camera permission is granted before the activity starts, so the scan button can go
        // straight to WebScanActivity.
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(activityApp());
        app.grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity activity = start();
        activity.findViewById(R.id.tab_qr_scan).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(com.allania.lvs.connect.works.website.WebScanActivity.class.getName(),
                nextExplicit(activity).getComponent().getClassName());
    }

    private static android.app.Application activityApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first explicit activity start, or null once the queue is empty; callers
     * dereference the result, so a missing start ends the test with an exception.
     */
    private static Intent nextExplicit(MainActivity activity) {
        Intent next;
        do {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void tripleTapOnTheTitleOpensDoctor() {
        MainActivity activity = start();
        // Clears the starts made during setup, so only a start caused by the taps can match.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.insert_title).performClick();
        }
        assertEquals(DoctorActivity.class.getName(), nextExplicit(activity).getComponent().getClassName());
    }
}
