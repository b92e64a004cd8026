/*
 * Tests the scan screen end to end under Robolectric. Every test opens WebScanActivity from
 * MainActivity's Websites tab the way a user would, then feeds it a code as a rendered QR frame or
 * as raw text through remoteView and answers the dialogs it shows. It then checks what the app
 * stored in the website DAO, which requests reached the API server, the relay or the socket.io
 * server, and what the CamSite callback received. One hub is built per test and reused by each
 * openScanner call, so a scanner's result can be handed back to the same hub. Teardown cancels
 * every scan report, stops DxLiveUtil and stops the site.
 */
package com.allania.lvs.connect.works.website;

import static com.allania.lvs.connect.works.website.Sites.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.ScanTokenBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.DxLiveUtil;
import com.allania.lvs.connect.util.LoginUtil;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonAdaptDialog;
import com.allania.lvs.connect.widget.CommonDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.CamSite;
import standin.RelayServer;
import standin.SocketIoServer;
import standin.StandIns;

public class WebScanActivityTest extends AppTest {

    private CamSite site;
    /**
     * Null at the start of each test, since JUnit makes a new instance per test. The first
     * openScanner call builds it.
     */
    private MainActivity main;

    @Before
    public void startSite() throws Exception {
        site = new CamSite();
        clearWebsites();
    }

    @After
    public void stopReports() {
        for (ScanGQMessage m : MyApplication.scanMessages.values()) {
            m.onCancelReportToService();
        }
        MyApplication.scanMessages.clear();
        // Stops the live heartbeats a type-13 site starts, so they do not carry over into the next
        // test.
        DxLiveUtil.getInstance().stop();
        site.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the hub, taps the Websites tab's scan button and starts the scan screen it asked for. */
    private WebScanActivity openScanner() {
        if (main == null) {
            // The camera permission is granted before the hub is built, so opening the scanner is
            // not held up by a permission request.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
        }
        WebsiteFragment websites = main.websiteFragment;
        // The add screen and the stored-site list each have their own scan button; which one
        // exists depends on whether any site is stored.
        if (websites.addQRCodeFragment != null) {
            websites.addQRCodeFragment.ivScanRqCode.performClick();
        } else {
            // the list's footer button
            websites.existQRCodeFragment.listBottomAction.performClick();
        }
        ShadowLooper.idleMainLooper();
        Intent next;
        // Drains the activities the hub started until one names WebScanActivity. If none does,
        // next ends as null and the assertion fails.
        do {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(WebScanActivity.class.getName())));
        assertNotNull("scan screen started", next);
        // The scanner is built from the hub's own intent, so it gets the extras the hub sent.
        ActivityController<WebScanActivity> c = Robolectric.buildActivity(WebScanActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private String type2Code(String platform, String uid, String heart) {
        return Sites.type2Code(site.callbackUrl(), platform, uid, heart);
    }

    /** Waits for the key pair the app gets from /ws/connect/init at its start (sign-in replies use it). */
    private static void waitForKeys() throws Exception {
        waitUntil(() -> WearUtils.getXYBean().x != null, 5000);
    }

    private static String asks(WebScanActivity scan, String platform) {
        // The consent prompt's text with the platform formatted in, the same text dialog() looks
        // for.
        return String.format(scan.getString(R.string.lan_api_authorizes_control), platform);
    }

    /** Hands the scanner's result back to the hub, as Android does when the scanner finishes. */
    private void returnResult(WebScanActivity scan) {
        // A result exists only once the scanner is finishing. It is delivered to the hub with the
        // scanner's result code and intent, as onActivityResult would receive it.
        assertTrue(scan.isFinishing());
        Intent data = Shadows.shadowOf(scan).getResultIntent();
        Shadows.shadowOf(main).receiveResult(
                new Intent(main, WebScanActivity.class), Shadows.shadowOf(scan).getResultCode(), data);
        ShadowLooper.idleMainLooper();
    }

    private List<Website> stored() {
        return DaoUtils.getWebsiteDao().findAllWebsite();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void type2CodeAddsTheSiteToTheListAndItsCallbackGetsTheToysReport() throws Exception {
        WebScanActivity scan = openScanner();
        // deliverFrame returns true once the frame's QR image has been read.
        assertTrue(scan.remoteView.deliverFrame(qrFrame(type2Code("CamSite", "m1", "1"))));
        // the site asks to control the toys: confirm
        dialog(asks(scan, "CamSite")).confirmButton.performClick();
        // The scanner finishes after it has stored the site.
        waitUntil(scan::isFinishing, 5000);

        Website w = DaoUtils.getWebsiteDao().findWebsiteById("CamSite:m1");
        assertNotNull(w);
        // Scan type 2 and the token "ut-m1" come from the code's bean.
        assertEquals(2, w.getScanType());
        assertEquals("ut-m1", w.getToken());

        // The list shows the new row only after the hub receives the result.
        returnResult(scan);
        ListView list = main.websiteFragment.existQRCodeFragment.existList;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CamSite", ((Website) list.getAdapter().getItem(0)).getPlatform());

        // the list starts the site's reports: now and every heart (1) second
        List<CamSite.Report> reports = site.waitForReports(2, 5000);
        assertTrue("two reports: " + reports.size(), reports.size() >= 2);
        JsonObject report = JsonParser.parseString(reports.get(0).body).getAsJsonObject();
        assertEquals("/callback", reports.get(0).path);
        assertEquals("m1", report.get("uid").getAsString());
        assertEquals("ut-m1", report.get("utoken").getAsString());
        // The report carries the local server's LAN HTTP port as a string.
        assertEquals("" + MyApplication.localServer.lanHttpPort, report.get("httpPort").getAsString());
        assertTrue(report.get("toys").isJsonObject());

    }

    @Test
    public void malformedCodeShowsTheCodesError() throws Exception {
        WebScanActivity scan = openScanner();
        // Error texts end in the error code in brackets, e.g. the text followed by "[" +
        // DECODE_QR_CODE_FAILURE + "]".
        String expected = scan.getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]";
        // a type-2 code whose data does not decrypt
        assertTrue(scan.remoteView.deliverText("{\"type\":2,\"data\":\"bm90IGEgY29kZQ==\"}"));
        // "try again" scans on
        dialog(expected).confirmButton.performClick();
        // Confirming the error dialog lets the scanner take the next code.
        assertTrue(scan.scanEnabled);
        // text that is neither a code nor a site link
        scan.remoteView.deliverText("hello");
        dialog(expected).confirmButton.performClick();
        // Neither bad code stored anything.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void type0AccountCodeSignsInAndAddsTheAccount() throws Exception {
        WebScanActivity scan = openScanner();
        waitForKeys();
        // Registers the account the sign-in will return for the token "qr-account-1".
        StandIns.api.addAccount("qr-account-1", "fan@example.com");
        ScanGQMessage.Type0Bean bean = new ScanGQMessage(0).new Type0Bean();
        bean.setPlatform("AccountSite");
        bean.setToken("qr-account-1");
        scan.remoteView.deliverText(code(0, bean));
        waitUntil(scan::isFinishing, 5000);
        // The app sent the scanned token as qrData to /app/qr/signin.
        assertEquals("qr-account-1", StandIns.api.waitFor("/app/qr/signin", 1000).param("qrData"));
        // An account row is looked up by platform alone.
        Website w = DaoUtils.getWebsiteDao().getWebsiteBykeys("AccountSite");
        assertEquals("fan@example.com", w.getUserName());
        assertEquals(0, w.getScanType());
        returnResult(scan);
        // Once the result reaches the hub, the list shows the one account.
        assertEquals(1, main.websiteFragment.existQRCodeFragment.websiteAdapter.getCount());
    }

    @Test
    public void type4CamModelCodeSignsUpTheModel() throws Exception {
        WebScanActivity scan = openScanner();
        waitForKeys();
        // Registers the cam model the server returns for "model-token-4".
        StandIns.api.addCamModel("model-token-4", "model@example.com");
        ScanGQMessage.Type4Bean bean = new ScanGQMessage(4).new Type4Bean();
        bean.setPlatform("CamModels");
        bean.setModelToken("model-token-4");
        bean.setModelId("mid-4");
        bean.setModelName("Model Four");
        scan.remoteView.deliverText(code(4, bean));
        waitUntil(scan::isFinishing, 5000);
        // A model row's id is platform:modelToken.
        Website w = DaoUtils.getWebsiteDao().findWebsiteById("CamModels:model-token-4");
        assertEquals("model@example.com", w.getUserName());
        assertEquals("mid-4", w.getModelId());
        // an unknown model: the server's error, scanner stays open
        WebScanActivity again = openScanner();
        bean.setModelToken("unknown");
        again.remoteView.deliverText(code(4, bean));
        // the server's message with the code the app maps an unknown server code to
        dialog("no such cam model[" + NetException.SERVER_UN_DEFINE_ERROR + "]");
    }

    @Test
    public void type5CodeFetchesItsDataAndProcessesIt() throws Exception {
        WebScanActivity scan = openScanner();
        // The inner type-2 code's encrypted data is registered on the API server under the token
        // "qr5" with type 2. The scanned type-5 code carries only that token.
        String inner = type2Code("Relayed", "m5", "0");
        JsonObject innerJson = JsonParser.parseString(inner).getAsJsonObject();
        StandIns.api.addQrData("qr5", 2, innerJson.get("data").getAsString());
        ScanTokenBean token = new ScanTokenBean();
        token.setToken("qr5");
        scan.remoteView.deliverText(code(5, token));
        // the fetched type-2 code asks like a scanned one
        dialog(asks(scan, "Relayed")).confirmButton.performClick();
        waitUntil(scan::isFinishing, 5000);
        // The app fetched the data with the token and then handled it as the type-2 code it holds.
        assertEquals("qr5", StandIns.api.waitFor("/app/qr/getQrData", 1000).param("token"));
        assertEquals(2, DaoUtils.getWebsiteDao().findWebsiteById("Relayed:m5").getScanType());
    }

    @Test
    public void type13LiveCodeAddsTheSiteAndHeartbeatsOverSocketIo() throws Exception {
        WebScanActivity scan = openScanner();
        ScanGQMessage.Type13Bean bean = new ScanGQMessage(13).new Type13Bean();
        bean.setPlatform("LiveSite");
        bean.setUid("live-7");
        bean.setUname("Live Seven");
        scan.remoteView.deliverText(code(13, bean));
        dialog(asks(scan, "LiveSite")).confirmButton.performClick();
        waitUntil(scan::isFinishing, 5000);
        Website w = DaoUtils.getWebsiteDao().findWebsiteById("LiveSite:live-7");
        assertEquals(13, w.getScanType());
        // Waits up to 12 s for a heartbeat event on the uid socket; its arguments must name the
        // site's uid.
        SocketIoServer.Event beat = StandIns.uidSocket.waitForAppEvent(DxLiveUtil.modelHeartbeatKey, 12000);
        assertNotNull("heartbeat over socket.io", beat);
        assertTrue(beat.args.toString(), beat.args.toString().contains("live-7"));
    }

    @Test
    public void type1SyncCodeReportsTheCodeStateAndJoinsTheRelayUnlessTheSessionIsUnknown() throws Exception {
        ScanGQMessage.Type1Bean bean = new ScanGQMessage(1).new Type1Bean();
        // An unknown session id makes the scanner finish with an error extra starting "QR code
        // expired[".
        bean.setSid("no-such-session");
        bean.setUrl(site.callbackUrl());
        bean.setHeart("0");
        WebScanActivity refused = openScanner();
        refused.remoteView.deliverText(code(1, bean));
        waitUntil(refused::isFinishing, 5000);
        assertTrue(Shadows.shadowOf(refused).getResultIntent().getStringExtra("web_scan_error").startsWith("QR code expired["));

        // A session the relay knows, so the same code is accepted this time.
        String sid = StandIns.relay.newSession();
        bean.setSid(sid);
        WebScanActivity scan = openScanner();
        scan.remoteView.deliverText(code(1, bean));
        waitUntil(scan::isFinishing, 5000);
        // The app reports the code state with the session id and then joins the relay with that
        // sid in its connection query.
        assertEquals(sid, StandIns.api.waitFor("/app/ws/codeState", 1000).param("sid"));
        waitUntil(() -> {
            for (RelayServer.Connection c : StandIns.relay.appConnections()) {
                if (sid.equals(c.query.get("sid"))) {
                    return true;
                }
            }
            return false;
        }, 5000);
    }

    @Test
    public void type1SyncCodeWhoseCodeStateRequestFailsShowsTheRetryDialog() throws Exception {
        ScanGQMessage.Type1Bean bean = new ScanGQMessage(1).new Type1Bean();
        bean.setSid(StandIns.relay.newSession());
        bean.setUrl(site.callbackUrl());
        bean.setHeart("0");
        // /app/ws/codeState answers 500 until reset in finally; 0 lifts the failure.
        StandIns.api.failPath("/app/ws/codeState", 500);
        try {
            WebScanActivity scan = openScanner();
            scan.remoteView.deliverText(code(1, bean));
            // On the failed request the loading layer is hidden and the scanner stays open with an
            // error dialog.
            CommonDialog retry = dialog(scan.getString(R.string.app_scan_error) + "[" + NetException.API_REQUEST_FAILED + "]");
            assertEquals(android.view.View.GONE, scan.loadingLayout.getVisibility());
            assertFalse(scan.isFinishing());
            // "try again" scans on
            retry.cancelButton.performClick();
            assertTrue(scan.scanEnabled);
        } finally {
            StandIns.api.failPath("/app/ws/codeState", 0);
        }
    }

    @Test
    public void codeOfAnAccountLoggedInElsewhereAsksBeforeTakingItOver() throws Exception {
        WebScanActivity scan = openScanner();
        waitForKeys();
        // "model m9" is the user name type2Code gives uid m9, marked as logged in on "Tablet".
        StandIns.api.loggedInElsewhere("model m9", "Tablet");
        try {
            scan.remoteView.deliverFrame(qrFrame(type2Code("Taken", "m9", "0")));
            dialog(asks(scan, "Taken")).confirmButton.performClick();
            CommonAdaptDialog[] asked = new CommonAdaptDialog[1];
            // Waits for a showing CommonAdaptDialog, the prompt that asks before taking the
            // account over.
            waitUntil(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof CommonAdaptDialog && d.isShowing()) {
                        asked[0] = (CommonAdaptDialog) d;
                    }
                }
                return asked[0] != null;
            }, 5000);
            assertTrue(asked[0].message, asked[0].message.contains("Tablet"));
            assertReadable(asked[0].message);
            asked[0].confirmButton.performClick();
            waitUntil(scan::isFinishing, 5000);
            // the other device is asked to log out, then the site is added here
            RelayServer.Message takeOver = StandIns.relay.waitForAppMessage("L0002", 5000);
            assertNotNull(takeOver);
            assertTrue(takeOver.text, takeOver.text.contains("Taken"));
            assertNotNull(DaoUtils.getWebsiteDao().findWebsiteById("Taken:m9"));
            // a third device takes it over in turn: this one is told
            LoginUtil.handleAccountConflict(DaoUtils.getWebsiteDao().findWebsiteById("Taken:m9"), "Phone", 1, null, "model m9", "" + System.currentTimeMillis());
            String[] told = new String[1];
            waitUntil(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof CommonDialog && ((CommonDialog) d).message.contains("Phone")) {
                        told[0] = ((CommonDialog) d).message;
                    }
                }
                return told[0] != null;
            }, 5000);
            assertReadable(told[0]);
        } finally {
            StandIns.api.loggedInElsewhere("model m9", null);
        }
    }

    /** Each argument of a conflict text once, in its own parentheses. */
    private static void assertReadable(String message) {
        // A space after "(", an empty "()" or a double space shows that an argument was left out
        // of the formatted text.
        assertFalse(message, message.contains("( ") || message.contains("()") || message.contains("  "));
    }

    @Test
    public void expiredCodeShowsTheExpiredTextWithItsCode() throws Exception {
        WebScanActivity scan = openScanner();
        ScanTokenBean token = new ScanTokenBean();
        token.setToken("gone");
        // The API server does not know the token "gone", so fetching the code's data fails and the
        // scanner shows the expired text with the server's code.
        scan.remoteView.deliverText(code(5, token));
        dialog(scan.getString(R.string.scan_qr_expired) + "[50053]");
    }

    /** The scanner's "other connection" by unique code, once the screen shows its 6-digit code. */
    private static OtherConnectActivity openUniqueCode(WebScanActivity scan) throws Exception {
        // The bottom dialog's unique-code entry starts OtherConnectActivity. The helper waits
        // until that screen shows a six-digit code from the server.
        scan.otherConnectionView.performClick();
        scan.bottomDialog.findViewInContent(R.id.unique_code).performClick();
        Intent next = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals(OtherConnectActivity.class.getName(), next.getComponent().getClassName());
        OtherConnectActivity byCode = Robolectric.buildActivity(OtherConnectActivity.class, next).setup().get();
        waitUntil(() -> byCode.tvCode.getText().toString().matches("\\d{6}"), 5000);
        return byCode;
    }

    /** A site logs the account in through the relay (L0008); a null token sends none. */
    private static void sendLoginInfo(String email, String platform, String token) throws Exception {
        Map<String, String> user = new HashMap<>();
        user.put("email", email);
        user.put("platform", platform);
        JsonObject data = new JsonObject();
        // userInfo is the encrypted JSON of email and platform. The token is added only when it is
        // non-null.
        data.addProperty("userInfo", AESUtil.encryptLegacy(WearUtils.gson.toJson(user)));
        if (token != null) {
            data.addProperty("token", token);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "L0008");
        msg.add("data", data);
        // Waits for the app's relay connection first, so the message has a receiver.
        StandIns.relay.waitForApp(5000);
        StandIns.relay.sendToApp(msg.toString());
    }

    @Test
    public void otherConnectionByUniqueCodeOrIpAddress() throws Exception {
        WebScanActivity scan = openScanner();
        OtherConnectActivity byCode = openUniqueCode(scan);
        // The unique code was requested with the app's uid.
        assertEquals(scan.app.uid, StandIns.api.waitFor("/api/genUniqueCode", 1000).param("uid"));

        // a site that the code was typed into logs the account in through the relay (L0008)
        sendLoginInfo("coded@example.com", "CodeSite", "code-token");
        // The screen finishes once the relayed login has stored the account.
        waitUntil(byCode::isFinishing, 5000);
        Website w = DaoUtils.getWebsiteDao().getWebsiteBykeys("CodeSite");
        assertEquals("coded@example.com", w.getUserName());
        assertEquals("code-token", w.getToken());

        // by IP address: the address and port a cam site connects to
        Intent byIp = new Intent(main, OtherConnectActivity.class).putExtra("type", 1);
        OtherConnectActivity ip = Robolectric.buildActivity(OtherConnectActivity.class, byIp).setup().get();
        assertEquals(WearUtils.getLocalIpAddress() + ":" + MyApplication.localServer.httpPort, ip.tvCode.getText().toString());
    }

    @Test
    public void loginInfoWithoutATokenStillAddsTheAccount() throws Exception {
        openUniqueCode(openScanner());

        // L0008 from a site that sends no token with the account
        sendLoginInfo("tokenless@example.com", "NoTokenSite", null);
        waitUntil("the account row", () -> DaoUtils.getWebsiteDao().getWebsiteBykeys("NoTokenSite") != null, 5000);
        Website w = DaoUtils.getWebsiteDao().getWebsiteBykeys("NoTokenSite");
        assertEquals("tokenless@example.com", w.getUserName());
        // With no token sent, the row stores an empty token and is still an account row of scan
        // type 0.
        assertEquals("", w.getToken());
        assertEquals(0, w.getScanType());
    }
}
