package com.allania.lvs.connect.works.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.CamSite;

public class WebScanActivityTest extends AppTest {

    private CamSite site;
    private MainActivity main;

    @Before
    public void startSite() throws Exception {
        site = new CamSite();
    }

    @After
    public void stopReports() {
        for (ScanGQMessage m : MyApplication.scanMessages.values()) {
            m.onCancelReportToService();
        }
        MyApplication.scanMessages.clear();
        site.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the hub, taps the Websites tab's scan button and starts the scan screen it asked for. */
    private WebScanActivity openScanner() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.websiteFragment.addQRCodeFragment.ivScanRqCode.performClick();
        ShadowLooper.idleMainLooper();
        Intent next;
        do {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(WebScanActivity.class.getName())));
        assertNotNull("scan screen started", next);
        ActivityController<WebScanActivity> c = Robolectric.buildActivity(WebScanActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** A scanned code as a camera frame: the text drawn as a QR image. */
    private static Bitmap qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        b.setPixels(px, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return b;
    }

    /** A type-2 code as a cam site builds it (ScanGQMessage.Type2Bean.getScanMessage). */
    private String type2Code(String platform, String uid, String heart) {
        ScanGQMessage.Type2Bean bean = new ScanGQMessage(2).new Type2Bean();
        bean.setPlatform(platform);
        bean.setUid(uid);
        bean.setUname("model " + uid);
        bean.setUtoken("ut-" + uid);
        bean.setCallback(site.callbackUrl());
        bean.setHeart(heart);
        bean.setBaseLevel("1");
        return bean.getScanMessage();
    }

    private static void waitUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static CommonDialog latestCommonDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a CommonDialog is shown: " + d, d instanceof CommonDialog && d.isShowing());
        return (CommonDialog) d;
    }

    /** Hands the scanner's result back to the hub, as Android does when the scanner finishes. */
    private void returnResult(WebScanActivity scan) {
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
        assertTrue(scan.remoteView.deliverFrame(qrFrame(type2Code("CamSite", "m1", "1"))));
        ShadowLooper.idleMainLooper();
        // the site asks to control the toys: confirm
        CommonDialog ask = latestCommonDialog();
        assertEquals(String.format(scan.getString(R.string.lan_api_authorizes_control), "CamSite"), ask.message);
        ask.confirmButton.performClick();
        waitUntil(scan::isFinishing, 5000);

        Website w = DaoUtils.getWebsiteDao().findWebsiteById("CamSite:m1");
        assertNotNull(w);
        assertEquals(2, w.getScanType());
        assertEquals("ut-m1", w.getToken());

        // heart 1: reported now and every second
        List<CamSite.Report> reports = site.waitForReports(2, 5000);
        assertTrue("two reports: " + reports.size(), reports.size() >= 2);
        JsonObject report = JsonParser.parseString(reports.get(0).body).getAsJsonObject();
        assertEquals("/callback", reports.get(0).path);
        assertEquals("m1", report.get("uid").getAsString());
        assertEquals("ut-m1", report.get("utoken").getAsString());
        assertEquals("" + MyApplication.localServer.lanHttpPort, report.get("httpPort").getAsString());
        assertTrue(report.get("toys").isJsonObject());

        returnResult(scan);
        ListView list = main.websiteFragment.existQRCodeFragment.existList;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CamSite", ((Website) list.getAdapter().getItem(0)).getPlatform());
    }

    @Test
    public void malformedCodeShowsTheCodesError() throws Exception {
        WebScanActivity scan = openScanner();
        String expected = scan.getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]";
        // a type-2 code whose data does not decrypt
        assertTrue(scan.remoteView.deliverText("{\"type\":2,\"data\":\"bm90IGEgY29kZQ==\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(expected, latestCommonDialog().message);
        // "try again" scans on
        latestCommonDialog().confirmButton.performClick();
        assertTrue(scan.scanEnabled);
        // text that is neither a code nor a site link
        scan.remoteView.deliverText("hello");
        ShadowLooper.idleMainLooper();
        assertEquals(expected, latestCommonDialog().message);
        assertTrue(stored().isEmpty());
    }
}
