/*
 * Drives MainActivity under Robolectric. Clicking btn1 must send a new /forbidden/check request to
 * StandIns.api and show the expected toast, and clicking btn2 must change that button's label.
 */
package com.component.dxfunctionkits.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import com.allania.lvs.connect.AppTest;
import com.component.dxfunctionkits.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;

public class DemoScreenTest extends AppTest {

    @Test
    public void checkButtonRunsTheForbiddenCheck() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Button check = demo.findViewById(R.id.btn1);
        int before = StandIns.api.requests("/forbidden/check").size();
        check.performClick();
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so posted work such as the toast can run. The loop ends
        // once a new request and a toast are both seen, and the assert fails the test after 20000
        // ms.
        while (StandIns.api.requests("/forbidden/check").size() == before || ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("不封禁APP", ShadowToast.getTextOfLatestToast());
        Button debug = demo.findViewById(R.id.btn2);
        debug.performClick();
        assertEquals("关闭调试", debug.getText().toString());

        // Only an exception while setting up the dxrouter MainActivity would fail this step.
        Robolectric.buildActivity(com.component.dxrouter.test.MainActivity.class).setup();
    }
}
