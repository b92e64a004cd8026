/*
 * Works as a manual start command rather than as an assertion test. It starts the StandIns
 * servers, then starts the manifest's launcher activity and follows at most three further explicit
 * activity starts. Before each look it runs five seconds of main-looper time. Intents with no
 * component are printed and skipped. The last activity reached has its visible view tree printed,
 * and it is drawn at 480 by 800 into a PNG; the launch.png system property can change the file's
 * path.
 */
package com.allania.lvs.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

/**
 * The start command: starts the manifest's LAUNCHER activity as the host does, follows it to the
 * activity it opens (MainActivity), prints that view tree and writes target/launch.png.
 * Not matched by Surefire's default includes, so run it by name: mvn -q test -Dtest=LaunchApp
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The package manager returns null when no activity declares the LAUNCHER category, and
        // then there is nothing to start.
        if (launch == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        Activity a = start(launch);
        // Each round idles five seconds so that delayed work posted by the current activity, such
        // as a timed start, can run. The loop stops early in the first round that finds no
        // explicit start.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("Asks the system for: " + next);
                next = Shadows.shadowOf(a).getNextStartedActivity();
            }
            if (next == null) break;
            a = start(next);
        }
        View root = a.getWindow().getDecorView();
        System.out.println("Launched " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
        dump(root, "");
        // EXACTLY specs force the decor view to the full 480 by 800, whatever size it asks for.
        // Layout has to follow measure before draw, or nothing is positioned.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The default is a relative path, so it resolves against the JVM's working directory.
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // This cast assumes the class named in the intent is an Activity. If the class is not on
        // the classpath, ClassNotFoundException propagates.
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void dump(View v, String indent) {
        // Leaves out invisible and gone views together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id that is not in the app's resources, such as one from View.generateViewId,
            // throws NotFoundException, so the raw number is printed instead.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(v.getId());
            }
        }
        // Quotes the text of a TextView only when it is non-empty.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
