package com.allania.lvs.connect.works.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.TipsUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.xtremeprog.sdk.ble.ToyBle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;

public class TipTest extends AppTest {
    private static final String TOY = "00:82:05:9A:D3:BD";
    /**
     * This is a JSON fragment without braces, spliced into each request body. It names the website
     * built in startWithWebsite, with uid u1 and platform camsite.
     */
    private static final String SITE = "\"uid\":\"u1\",\"platform\":\"camsite\"";

    /** A LAN website (scan type 2) with its tip setting open and these levels, then the app's main screen. */
    private static MainActivity startWithWebsite(TipsLevelSettingBean... levels) {
        Website website = new Website();
        website.setId("camsite:u1");
        website.setPlatform("camsite");
        website.setUid("u1");
        website.setUserName("model");
        website.setScanType(2);
        website.setSelected(1);
        website.setOpenTipSetting(0);
        website.setBaseLevel(1);
        // The levels are saved before MainActivity is built, so they are already stored when the
        // activity runs its setup.
        TipsUtil.saveTipSettings(website, Arrays.asList(levels));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the test starts sending
        // requests.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** What a cam site sends to the phone's local server: a JSON body posted to /path. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(String path, String body) throws Exception {
        // Connects over loopback to the port the running local server reports, so the server must
        // already be up when this is called.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MyApplication.localServer.httpPort + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the reply body is on the error stream, and getInputStream would
        // throw instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            reply.write(b, 0, n);
        }
        // Gson turns JSON numbers in a raw Map into Double, so the tests compare amounts as 5.0
        // and 20.0. They compare "code" with the string "200".
        return WearUtils.gson.fromJson(reply.toString("UTF-8"), Map.class);
    }

    /**
     * Polls at most 300 times, 20 ms of looper time plus 20 ms of sleep each round, which is about
     * 6 s. On failure it puts the toy's command log in the message.
     */
    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // the app's clock (SystemClock, behind the tip queue's delays) moves with the waiting
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what + " " + ToyBle.toy(TOY).received, done.getAsBoolean());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoTipsVibrateTheToyAtTheirLevelsOneAfterTheOther() throws Exception {
        // By the assertions below, amount 5 should vibrate at 10 and amount 20 at 20.
        startWithWebsite(new TipsLevelSettingBean(1, 10, 2, 2), new TipsLevelSettingBean(11, 50, 1, 4));
        connectToy(TOY, "C:11", "LVS-C11");
        List<String> received = ToyBle.toy(TOY).received;
        // Drops the commands sent while connecting, so the index checks below only see what the
        // tips send.
        received.clear();

        assertEquals("200", post("/Tip", "{\"amount\":5," + SITE + ",\"tipperName\":\"ann\"}").get("code"));
        assertEquals("200", post("/Tip", "{\"amount\":20," + SITE + ",\"tipperName\":\"bob\"}").get("code"));
        // Both tips are posted back to back. When the first vibrate shows up, ann's tip is running
        // and bob's should still be waiting in the queue.
        waitFor("first tip runs", () -> received.toString().contains("Vibrate:10;"));

        Map<String, Object> status = (Map<String, Object>) post("/TipStatus", "{" + SITE + "}").get("data");
        Map<String, Object> running = (Map<String, Object>) status.get("running");
        assertEquals("ann", running.get("tipperName"));
        assertEquals(5.0, running.get("amount"));
        List<Map<String, Object>> queue = (List<Map<String, Object>>) status.get("queue");
        assertEquals(1, queue.size());
        assertEquals("bob", queue.get(0).get("tipperName"));
        assertEquals(20.0, ((Map<String, Object>) queue.get(0).get("level")).get("vLevel"));

        // The condition holds once the first "Vibrate:0;" in the log comes after the first
        // "Vibrate:20;", that is, a stop after the second tip's level.
        waitFor("both tips ran and stopped: " + received, () -> received.indexOf("Vibrate:0;") > received.indexOf("Vibrate:20;"));
        // The check > 0 also makes sure "Vibrate:20;" was sent, since a missing entry gives -1.
        assertTrue(received.toString(), received.indexOf("Vibrate:10;") < received.indexOf("Vibrate:20;")
                && received.indexOf("Vibrate:20;") > 0);
    }

    @Test
    public void aTipBelowOneOrNotANumberGetsItsErrorCode() throws Exception {
        startWithWebsite(new TipsLevelSettingBean(1, 10, 1, 2));
        // Amounts 0.5 and 0 both count as below one and return 1003. The text "ten" is not a
        // number and returns 1002.
        assertEquals("1003", post("/Tip", "{\"amount\":0.5," + SITE + "}").get("code"));
        assertEquals("1003", post("/Tip", "{\"amount\":0," + SITE + "}").get("code"));
        assertEquals("1002", post("/Tip", "{\"amount\":\"ten\"," + SITE + "}").get("code"));
    }

    @Test
    public void theTipScreenCountsALevelDown() throws Exception {
        MainActivity main = startWithWebsite(new TipsLevelSettingBean(1, 10, 1, 2));
        // After this call the test expects MainActivity to show its float ball.
        assertEquals("200", post("/UserSettingSuccess?modelId=m1&openAppFeedback=true", "{}").get("code"));
        waitFor("float ball shown", () -> main.floatBall.getVisibility() == View.VISIBLE);
        main.floatBall.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // TipActivity from that intent by hand.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), next.getComponent().getClassName());
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, next).setup().get();
        TextView second = tip.findViewById(R.id.phone_tip_second);

        // This is a level tip lasting 3 seconds. The test expects the countdown to show 2, then 1,
        // and then the logo bar to come back.
        post("/ModelShowTipData", "{\"modelId\":\"m1\",\"tipData\":{\"orderType\":\"level\",\"userName\":\"ann\",\"tip\":20,\"time\":3}}");
        waitFor("countdown at 2", () -> "2".contentEquals(second.getText()));
        assertTrue(tip.findViewById(R.id.phone_tip_second_layout).isShown());
        waitFor("countdown at 1", () -> "1".contentEquals(second.getText()));
        waitFor("logo back when the level ends", () -> tip.findViewById(R.id.phone_logo_bar).getVisibility() == View.VISIBLE);
    }

    /** On a tablet the tip screen scrolls its level list on and on, also when the cam model has no levels. */
    @Test
    @Config(qualifiers = "large-land")
    public void theTabletTipScreenScrollsAnEmptyLevelList() throws Exception {
        StandIns.api.setConfig("tip-settings.json", "{\"m1\": {\"openAppFeedback\": true, \"platform\": \"camsite\", \"levelSettings\": []}}");
        try {
            MainActivity main = startWithWebsite(new TipsLevelSettingBean(1, 10, 1, 2));
            assertEquals("200", post("/UserSettingSuccess?modelId=m1&openAppFeedback=true", "{}").get("code"));
            waitFor("float ball shown", () -> main.floatBall.getVisibility() == View.VISIBLE);
            main.floatBall.performClick();
            TipActivity tip = Robolectric.buildActivity(TipActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            // a few scroll steps (1.5 s apart)
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, tip.padTip.layout.getVisibility());
            assertEquals(View.VISIBLE, tip.padTip.padTipShowListview.getVisibility());
            // The list stays visible with zero rows, and the activity is not finishing after
            // scrolling an empty list.
            assertEquals(0, tip.padTip.padTipShowListview.getCount());
            assertFalse(tip.isFinishing());
        } finally {
            // Passing null removes the override.
            StandIns.api.setConfig("tip-settings.json", null);
        }
    }
}
