/*
 * Static helpers shared by the Websites tab's tests. They build code texts the way sites do,
 * render a text as a QR bitmap, wait for a condition while running the main looper, find a showing
 * CommonDialog by its message, and empty the website table. waitUntil is the base of dialog. On
 * timeout it reports the messages of the CommonDialogs still showing, so a failed wait shows which
 * error dialog was in the way.
 */
package com.allania.lvs.connect.works.website;

import android.app.Dialog;
import android.graphics.Bitmap;

import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Helpers of the Websites tab's tests: codes as sites build them, waiting, dialogs. */
final class Sites {
    /**
     * Only static helpers, so no instances.
     */
    private Sites() {
    }

    /** A scanned code as a camera frame: the text drawn as a QR image. */
    static Bitmap qrFrame(String text) throws Exception {
        // The pixel loops read the size back from the matrix rather than assuming 240 × 240.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Row-major index: with width 240, module (x=3, y=2) goes to 2*240+3 = 483. Set
                // modules become opaque black, all others opaque white.
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // Stride equals width, as the array has no padding between rows.
        b.setPixels(px, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return b;
    }

    /** A code of another type, built the same way: {"type":n,"data":"<encrypted bean>"}. */
    static String code(int type, Object bean) {
        // The bean is serialized with the app's Gson and encrypted with AESUtil.encryptLegacy.
        // Newlines are removed because the result sits inside a JSON string literal.
        return "{\"type\":" + type + ",\"data\":\""
                + AESUtil.encryptLegacy(WearUtils.gson.toJson(bean)).replace("\n", "") + "\"}";
    }

    static void waitUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        waitUntil("condition", done, timeoutMs);
    }

    static void waitUntil(String what, Callable<Boolean> done, long timeoutMs) throws Exception {
        // The deadline is wall-clock time. The condition is checked before any idling, so one
        // already true returns at once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder shown = new StringBuilder();
                // Lists the messages of CommonDialogs still showing, to name what was on screen
                // when the wait failed.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof CommonDialog && d.isShowing()) {
                        shown.append(" \"").append(((CommonDialog) d).message).append('"');
                    }
                }
                throw new AssertionError("timed out waiting for " + what + "; dialogs shown:" + shown);
            }
            // Idling runs posted main-thread work such as showing dialogs. The short sleep lets
            // background threads move on between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The dialog showing this message, waiting up to 5 s for it. */
    static CommonDialog dialog(String message) throws Exception {
        // A one-element array lets the lambda hand back the first matching dialog. It is never
        // null on return, since a timeout throws.
        CommonDialog[] found = new CommonDialog[1];
        waitUntil("dialog \"" + message + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof CommonDialog && d.isShowing() && message.equals(((CommonDialog) d).message)) {
                    found[0] = (CommonDialog) d;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /** A type-2 code as a cam site builds it (ScanGQMessage.Type2Bean.getScanMessage); tips allowed. */
    static String type2Code(String callback, String platform, String uid, String heart) {
        // Type2Bean is an inner class, so it needs a ScanGQMessage(2) instance. The user name and
        // token match what storeLanSite stores for the same uid.
        ScanGQMessage.Type2Bean bean = new ScanGQMessage(2).new Type2Bean();
        bean.setPlatform(platform);
        bean.setUid(uid);
        bean.setUname("model " + uid);
        bean.setUtoken("ut-" + uid);
        bean.setCallback(callback);
        bean.setHeart(heart);
        bean.setBaseLevel("1");
        return bean.getScanMessage();
    }

    static void clearWebsites() {
        // Deletes each stored row one by one; on an empty table nothing happens.
        for (Website w : DaoUtils.getWebsiteDao().findAllWebsite()) {
            DaoUtils.getWebsiteDao().delT(w);
        }
    }
}
