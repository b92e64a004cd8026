/*
 * Checks the app's crash path from start to finish. An exception thrown on the main thread must be
 * written to a crash log file. It must start CrashActivity with the file name, a log id and the
 * full text, and still reach the handler beneath the app's. Before the class runs, a recording
 * handler becomes the default, so the app's handler set up during start sits above it. After the
 * class, the earlier handler is restored.
 */
package com.allania.lvs.connect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.util.WearUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class CrashHandlerTest extends AppTest {
    private static Thread.UncaughtExceptionHandler before;
    /**
     * Set by the recording handler; it is volatile because a default handler can be called from
     * any thread.
     */
    private static volatile Throwable platformSaw;

    /** Stands in for the platform's last handler (it kills the process), under the app's handlers. */
    @BeforeClass
    public static void platformHandler() {
        // Saved so restoreHandler can put it back for the test classes that run afterwards.
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> platformSaw = e);
    }

    @AfterClass
    public static void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtMainThreadExceptionWritesTheLogAndOpensTheCrashScreen() throws Exception {
        // The log file is written under WearUtils.getLogDir(), so storage is reported as mounted
        // before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom on the main thread");
        });
        Throwable thrown = null;
        // Robolectric rethrows an exception from a posted runnable out of idleMainLooper instead
        // of passing it to any handler. The test catches it here and hands it to the default
        // handler itself below.
        try {
            ShadowLooper.idleMainLooper();
        } catch (IllegalStateException e) {
            thrown = e;
        }
        assertNotNull(thrown);
        // what the platform does with an exception nothing caught on the main thread
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), thrown);

        // The app's handler must pass the very same exception on to the handler installed in
        // platformHandler.
        assertEquals(thrown, platformSaw);

        // Skips other started activities, such as those from MainActivity's setup, until
        // CrashActivity's intent appears.
        Intent crash = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!CrashActivity.class.getName().equals(crash.getComponent().getClassName())) {
            crash = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        String fileName = crash.getStringExtra("fileName");
        // The file name must match crash-, then 14 digits, a dash, more digits and .log; the file
        // must also exist in the log directory.
        assertTrue(fileName, fileName.matches("crash-\\d{14}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(new File(WearUtils.getLogDir(), fileName).toPath()), "UTF-8");
        assertTrue(log.contains("App_Type=Connect"));
        assertTrue(log.contains("boom on the main thread"));
        String logId = crash.getStringExtra("logId");
        // crashMsg is the file content followed directly by "LogId:" and the id, with no separator
        // in between.
        assertEquals(log + "LogId:" + logId, crash.getStringExtra("crashMsg"));

        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        StringBuilder shown = new StringBuilder();
        collect(screen.getWindow().getDecorView(), shown);
        // The screen shows the id with a space after the colon, unlike crashMsg.
        assertTrue(shown.toString().contains("LogId: " + logId));
        assertTrue(shown.toString().contains("boom on the main thread"));
    }

    /**
     * Collects the text of every TextView in the tree, visible or not, one per line.
     */
    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
