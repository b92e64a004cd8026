/*
 * Tests the list of stored sites under Robolectric. Each test first writes Website rows through
 * the DAO and then builds MainActivity, so the list loads those rows at start. The tests then
 * drive the list's own views (adapter rows, the long-click listener, the tip editor popup) and
 * check the DAO, the reports CamSite received, the relay's app messages or the replies of the
 * app's local HTTP server. Setup empties the website table and the current tip website. Teardown
 * cancels every running scan report and stops the site, so no periodic report carries over into
 * the next test.
 */
package com.allania.lvs.connect.works.website;

import static com.allania.lvs.connect.works.website.Sites.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.adapter.WebsiteAdapter;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.TipsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CamSite;
import standin.RelayServer;
import standin.StandIns;

/** The list of stored sites: restart, log out by long press, tip levels, automatic re-login. */
public class ExistWebsiteQRCodeFragmentTest extends AppTest {

    /**
     * A new CamSite for each test. Its callbackUrl goes into the stored codes, so restarted
     * reports reach this test's site.
     */
    private CamSite site;

    @Before
    public void storeNothing() throws Exception {
        site = new CamSite();
        // Empties the website table so the list loads only the rows this test stores.
        clearWebsites();
        // The current tip website is static state in TipsUtil, so it is reset before each test.
        TipsUtil.setCurrentWebsite(null);
    }

    @After
    public void stopReports() {
        // Each ScanGQMessage in the app-wide map may still be reporting to its callback, so each
        // one is cancelled before the map is cleared and the site is stopped.
        for (ScanGQMessage m : MyApplication.scanMessages.values()) {
            m.onCancelReportToService();
        }
        MyApplication.scanMessages.clear();
        site.stop();
    }

    /** A LAN site as the scanner stores it (WebScanActivity.saveType2Website). */
    private Website storeLanSite(String platform, String uid) {
        // Builds a row the way the scanner stores a LAN site.
        Website w = new Website();
        // The id takes the form platform:uid, e.g. "CamSite:m1", which is the key findWebsiteById
        // uses later.
        w.setId(platform + ":" + uid);
        w.setPlatform(platform);
        w.setUserName("model " + uid);
        w.setUid(uid);
        // The token "ut-" + uid and the user name "model " + uid match what type2Code puts into
        // the stored scan message, so the row and its code agree.
        w.setToken("ut-" + uid);
        w.setScanType(2);
        w.setScanMessage(type2Code(site.callbackUrl(), platform, uid, "0"));
        w.setSelected(1);
        w.setOpenTipSetting(0);
        w.setBaseLevel(1);
        DaoUtils.getWebsiteDao().add(w);
        return w;
    }

    private ExistWebsiteQRCodeFragment startList() {
        // setup() runs the activity through create, start and resume, and idling the main looper
        // runs the tasks it posted, so the Websites tab has chosen its screen before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The hub shows this list only when stored sites exist, hence the assertion.
        ExistWebsiteQRCodeFragment list = main.websiteFragment.existQRCodeFragment;
        assertNotNull("the list is shown", list);
        return list;
    }

    private static View row(ExistWebsiteQRCodeFragment list, int position) {
        // Passing a null convertView makes the adapter build a fresh row view, so its ViewHolder
        // tag is new on each call.
        return list.websiteAdapter.getView(position, null, list.existList);
    }

    private static String get(String url) throws Exception {
        // Plain GET that reads the whole body as UTF-8; getInputStream throws for an error status,
        // which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void storedSiteComesBackAfterARestartAndLongPressLogsItOut() throws Exception {
        storeLanSite("CamSite", "m1");
        ExistWebsiteQRCodeFragment list = startList();
        assertEquals(1, list.websiteAdapter.getCount());
        // the list restarts the site's report
        assertEquals(1, site.waitForReports(1, 5000).size());

        View row = row(list, 0);
        // Calls the list's long-click listener directly for position 0, as a long press on the
        // first row would.
        list.existList.getOnItemLongClickListener().onItemLongClick(list.existList, row, 0, 0);
        // The delete confirmation has the platform name formatted into its text, and confirming it
        // logs the site out.
        dialog(list.getString(R.string.common_dialog_delete, "CamSite")).confirmButton.performClick();
        // Runs the deletion work the confirmation posted to the main thread.
        ShadowLooper.idleMainLooper();

        assertNull(DaoUtils.getWebsiteDao().findWebsiteById("CamSite:m1"));
        // the relay is told, and the tab goes back to the add screen
        RelayServer.Message logout = StandIns.relay.waitForAppMessage("L0006", 5000);
        assertNotNull(logout);
        assertTrue(logout.text, logout.text.contains("CamSite"));
        // With the list now empty, the tab has switched to the add screen.
        assertNotNull(list.websiteFragment.addQRCodeFragment);
    }

    @Test
    public void tipEditorSavesLevelsThatTipSettingsReturns() throws Exception {
        storeLanSite("TipSite", "t1");
        ExistWebsiteQRCodeFragment list = startList();
        // The row's ViewHolder gives access to the control that opens the tip settings panel.
        WebsiteAdapter.ViewHolder holder = (WebsiteAdapter.ViewHolder) row(list, 0).getTag();
        assertEquals(View.VISIBLE, holder.listItemTitleRight.getVisibility());
        holder.listItemTitleRight.performClick();
        assertEquals(View.VISIBLE, list.llSetting.getVisibility());

        // an own level: 5-20 tokens, 15 s, vibration level 1
        list.createSelfSetting.performClick();
        View form = list.tipsEditPop.contentView;
        ((EditText) form.findViewById(R.id.edit_start_token)).setText("20");
        ((EditText) form.findViewById(R.id.edit_end_token)).setText("5");
        List<NumberPicker> wheels = new ArrayList<>();
        // The reaction-time layout holds several wheels; in layout order, index 1 is the seconds
        // wheel.
        collectWheels(form.findViewById(R.id.ll_reaction_time), wheels);
        NumberPicker seconds = wheels.get(1);
        seconds.setValue(15);
        // NumberPicker.setValue does not notify listeners, so the listener is called by hand with
        // old value 0 and new value 15.
        Shadows.shadowOf(seconds).getOnValueChangeListener().onValueChange(seconds, 0, 15);
        form.findViewById(R.id.tv_done).performClick();
        // Idling 300 ms of main-looper time runs the delayed steps of saving the level.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, list.levelList.size());

        // a cam site asks the app's local server for the site's tip settings
        String reply = get("http://127.0.0.1:" + MyApplication.localServer.httpPort
                + "/TipSettings?uid=t1&platform=TipSite");
        // The reply's "data" object carries the levels and the active flag.
        JsonObject data = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
        JsonArray levels = data.getAsJsonArray("levels");
        assertEquals(1, levels.size());
        JsonObject level = levels.get(0).getAsJsonObject();
        assertEquals(5.0, level.get("min").getAsDouble(), 0);
        assertEquals(20.0, level.get("max").getAsDouble(), 0);
        assertEquals(15, level.get("time").getAsInt());
        assertTrue(data.get("active").getAsBoolean());

        // the default set replaces it with five levels
        list.defaultSetting.performClick();
        assertEquals(5, DaoUtils.getWebsiteDao().findWebsiteById("TipSite:t1").getTipsLevelSettingBeans().size());
    }

    @Test
    public void tipAmountFieldReplacesTheSelectionAndDropsASecondPoint() throws Exception {
        storeLanSite("TipSite", "t2");
        ExistWebsiteQRCodeFragment list = startList();
        ((WebsiteAdapter.ViewHolder) row(list, 0).getTag()).listItemTitleRight.performClick();
        list.createSelfSetting.performClick();
        EditText amount = list.tipsEditPop.contentView.findViewById(R.id.edit_start_token);
        // Text goes in through the field's own InputConnection, the path a soft keyboard takes, so
        // the field's input handling applies.
        InputConnection keyboard = amount.onCreateInputConnection(new EditorInfo());
        amount.setText("123");
        // a digit typed over the selected "23"
        amount.setSelection(1, 3);
        keyboard.commitText("4", 1);
        assertEquals("14", amount.getText().toString());
        // keyboards hand typed text over as spanned text: one point is taken, a second one dropped
        keyboard.commitText(new SpannableString("."), 1);
        keyboard.commitText(new SpannableString("5"), 1);
        keyboard.commitText(new SpannableString("."), 1);
        assertEquals("14.5", amount.getText().toString());
    }

    /**
     * Depth-first walk in child index order, so the list holds the wheels in layout order.
     */
    private static void collectWheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectWheels(g.getChildAt(i), out);
            }
        }
    }

    @Test
    public void storedAccountSignsInAgainAtStartOrIsDroppedWhenLoggedInElsewhere() throws Exception {
        // Sign-in replies use the key pair the app fetches at start, so the test waits until it is
        // present.
        waitUntil(() -> com.allania.lvs.connect.util.WearUtils.getXYBean().x != null, 5000);
        // Registers an account whose QR token is "qr-again", so the API server answers its
        // sign-in.
        StandIns.api.addAccount("qr-again", "again@example.com");
        Website w = new Website();
        w.setPlatform("AccountSite");
        w.setUserName("again@example.com");
        w.setUid("again@example.com");
        w.setToken("qr-again");
        // Scan type 0 marks an account row, which the app signs in again at start.
        w.setScanType(0);
        w.setSelected(1);
        DaoUtils.getWebsiteDao().add(w);
        // Clears recorded requests so the sign-in awaited below is the one made by starting the
        // list.
        StandIns.api.clearRequests();
        startList();
        // At start the app sends the stored token as qrData to /app/qr/signin.
        assertEquals("qr-again", StandIns.api.waitFor("/app/qr/signin", 5000).param("qrData"));

        // logged in on another device: removed here with a notice
        StandIns.api.loggedInElsewhere("again@example.com", "Phone");
        try {
            // A second start signs in again. This time the server reports the account as logged in
            // on "Phone", the row is removed and the tab falls back to the add screen.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> DaoUtils.getWebsiteDao().findAllWebsite().isEmpty(), 5000);
            waitUntil(() -> again.websiteFragment.addQRCodeFragment != null, 5000);
        } finally {
            // Lifts the conflict even when an assertion fails, so later tests sign in normally.
            StandIns.api.loggedInElsewhere("again@example.com", null);
        }
    }
}
