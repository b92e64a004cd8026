/*
 * Runs the start-up calls of MyApplication against StandIns.api and checks what they change:
 * static fields, preferences, the local HTTP and HTTPS servers, stored websites and the update
 * dialog. configs() sets connect.json and cors.json before the class, and the @AfterClass method
 * clears those and the version and toy config files. Most tests only wait, because the calls start
 * with the app and finish on their own. await and app() are public helpers that the other test
 * classes import statically.
 */
package com.allania.lvs.connect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.widget.CommonAdaptDialog;
import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;
import standin.VendorApiServer;

/** The start-up calls of MyApplication against the stand-in vendor API, and what they change. */
public class StartUpApiTest extends AppTest {

    @BeforeClass
    public static void configs() {
        // setInfoPeriod comes as the text "95.7".
        StandIns.api.setConfig("connect.json", "{\"name\": \"Stand-in connect\", \"setInfoPeriod\": \"95.7\"}");
        // An exact origin and an entry beginning with a dot, which corsListIsUsedByTheLocalServer
        // shows matching by host suffix.
        StandIns.api.setConfig("cors.json", "{\"corsUrl\": \"http://127.0.0.1,.cam.example\"}");
    }

    @AfterClass
    public static void files() {
        // null removes each file this class set, so later test classes don't get this class's
        // configs.
        StandIns.api.setConfig("connect.json", null);
        StandIns.api.setConfig("cors.json", null);
        StandIns.api.setConfig("version.json", null);
        StandIns.api.setConfig("toy-config.json", null);
    }

    /**
     * Polls for at most 10 seconds of wall-clock time and checks first, so a condition that
     * already holds returns at once. Each round runs the due main-looper tasks, so replies posted
     * to the main thread take effect, then sleeps 20 ms for background threads. On timeout it
     * throws an AssertionError that names what.
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static MyApplication app() {
        // Casts the Robolectric application; the cast fails if the tests run with another
        // application class.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectConfigSetsTheSetInfoPeriodAndDomain() throws Exception {
        await("the connect config", () -> "Stand-in connect".equals(app().connectName));
        // 95.7 gives 95: the fraction is dropped, not rounded, or the value would be 96.
        assertEquals(95, MyApplication.setInfoPeriod);
        // The period is also kept in preferences under setInfoPeriodKey, read here with default 0.
        assertEquals(95, SPUtils.getObject(app(), app().setInfoPeriodKey, 0));
        assertEquals(StandIns.api.getBaseUrl(), WearUtils.apiDomain);
        assertEquals("2", StandIns.api.waitFor("/app/config/connect", 1000).param("v"));
        // The set-info timer is expected to be started again after the new period is set.
        await("the restarted set-info timer", () -> app().setInfoTimer != null);
    }

    @Test
    public void wsInitStoresUidAndKeysAndConnectsTheRelay() throws Exception {
        // The uid is stored under controlLinksUidKey once ws init succeeds.
        await("the stored uid", () -> !SPUtils.get(app(), app().controlLinksUidKey, "").isEmpty());
        String uid = app().uid;
        assertEquals(uid, SPUtils.get(app(), app().controlLinksUidKey, ""));
        await("the relay connection of this uid",
                () -> StandIns.relay.appConnections().stream().anyMatch(c -> uid.equals(c.uid())));
        // keyPair holds what StandIns.api issued to this uid; its first element must be the x the
        // app now uses.
        String[] xy = StandIns.api.keyPair(uid);
        assertNotNull(xy);
        assertEquals(xy[0], WearUtils.getXYBean().x);
        assertEquals(StandIns.relay.appUrl(), WearUtils.wsServerUrl);
    }

    @Test
    public void corsListIsUsedByTheLocalServer() throws Exception {
        await("the CORS list", () -> "http://127.0.0.1,.cam.example".equals(MyApplication.corsUrl));
        OkHttpClient client = new OkHttpClient();
        String url = "http://127.0.0.1:" + MyApplication.localServer.httpPort + "/GetToys";
        for (String[] c : new String[][]{{"https://www.cam.example", "https://www.cam.example"},
                {"http://other.example", null}}) {
            try (Response r = client.newCall(new Request.Builder().url(url).header("Origin", c[0]).build()).execute()) {
                assertEquals(c[0], c[1], r.header("Access-Control-Allow-Origin"));
            }
        }
    }

    @Test
    public void lanConfigWritesADifferingDebugFlagIntoTheStoredWebsite() throws Exception {
        // Waits until the app uses the key pair issued at this start before lanConfig is encrypted
        // below.
        await("this start's key pair", () -> StandIns.api.keyPair(app().uid) != null
                && StandIns.api.keyPair(app().uid)[0].equals(WearUtils.getXYBean().x));
        // Type2Bean is an inner class, so it is created through a ScanGQMessage instance.
        ScanGQMessage.Type2Bean stored = new ScanGQMessage(2).new Type2Bean();
        stored.setPlatform("lan.example");
        stored.setCallback("https://lan.example/cb");
        Website website = new Website();
        website.setPlatform("lan.example");
        website.setScanType(2);
        website.setEnabled(1);
        // The stored scan message has the same platform and callback as the lanConfig entry below,
        // whose isDebug is "1".
        website.setScanMessage(stored.getScanMessage());
        DaoUtils.getWebsiteDao().add(website);
        String lan = AESUtil.encryptWithBean("[{\"platform\": \"lan.example\", \"status\": \"enable\","
                + " \"isDebug\": \"1\", \"callback\": \"https://lan.example/cb\"}]");
        // Line breaks are removed from the encrypted text, because raw newlines are not allowed
        // inside a JSON string.
        StandIns.api.setConfig("connect.json", "{\"name\": \"Stand-in connect\", \"lanConfig\": \"" + lan.replace("\n", "") + "\"}");
        try {
            app().reloadConfig();
            // The debug flag is written into the stored website only when it differs from the
            // entry's isDebug, which is why the website is stored without it.
            await("the debug flag", () -> DaoUtils.getWebsiteDao().findWebsiteByplatform("lan.example").get(0).isDebugByType2());
        } finally {
            // configs() restores the class's connect.json even if the wait failed, so the other
            // tests see the original name and period.
            configs();
        }
    }

    @Test
    public void toyConfigRefreshAppliesANewerCatalogue() throws Exception {
        // One above the version in use, so the catalogue counts as newer and is applied.
        int dv = Toy.ConfigVersion + 1;
        StandIns.api.setConfig("toy-config.json", "{\"dv\": " + dv + ", \"data\": {\"info\": [{\"type\": \"q\","
                + " \"showName\": \"Q\", \"fullName\": \"Toy Q\", \"realType\": \"q\", \"symbol\": [\"q\"],"
                + " \"func\": {\"v\": true}, \"motors\": [[\"v\"]]}]}}");
        app().loadToyConfig();
        await("the new toy config", () -> Toy.ConfigVersion == dv);
        assertTrue(SPUtils.contains(app(), MyApplication.TOY_CONFIG_KEY));
        String stored = SPUtils.get(app(), MyApplication.TOY_CONFIG_KEY, "");
        // The catalogue is kept encrypted; decryptAuto must give back the text holding the full
        // name.
        assertTrue(AESUtil.decryptAuto(stored).contains("Toy Q"));
    }

    @Test
    public void featuresConfigIsKept() throws Exception {
        // an earlier app of this JVM may have loaded it (static state): ask as a first start does
        InitUtils.featuresEntity = null;
        // The retry count is cleared too, so the fetch starts as a first attempt.
        InitUtils.featuresRetryCount = 0;
        InitUtils.fetchFeaturesConfig();
        await("the features config", () -> InitUtils.featuresEntity != null
                && SPUtils.contains(app(), WearUtils.buildKey("FEATURES_CONFIG")));
        assertEquals("ZZ", InitUtils.featuresEntity.getCountryCode());
    }

    @Test
    public void localHttpsServerUsesTheBuiltInCertificateAndReportsItsExpiry() throws Exception {
        X509Certificate cert = StandIns.api.getCertificate().certificate;
        // Waits up to 10 seconds for the renewal check. Its validityPeriodEnd is the certificate's
        // notAfter as yyyy-MM-dd, formatted here in the JVM's default time zone.
        VendorApiServer.Request check = StandIns.api.waitFor("/gfw/common/checkCertificateRenewal", 10000);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(cert.getNotAfter()), check.param("validityPeriodEnd"));
        // A trust store holding only this certificate: the handshake succeeds only if the local
        // HTTPS server presents a chain it validates, and the peer's first certificate must be
        // this certificate.
        java.security.KeyStore trust = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        // load(null, null) starts an empty key store; setCertificateEntry throws on a store that
        // was never loaded.
        trust.load(null, null);
        trust.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        try (SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket("127.0.0.1", MyApplication.localServer.httpsPort)) {
            socket.startHandshake();
            assertEquals(cert, socket.getSession().getPeerCertificates()[0]);
        }
    }

    @Test
    public void updateDialogOffersANewerVersion() throws Exception {
        StandIns.api.setConfig("version.json", "{\"latestVersion\": \"99.0.0\", \"force\": false,"
                + " \"url\": \"/download/connect.apk\", \"changes\": \"A newer stand-in version\"}");
        // updateChecked is static and an earlier start may have set it, so it is cleared to let
        // this activity check again.
        MyApplication.updateChecked = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("the update dialog", () -> updateDialog() != null);
        CommonAdaptDialog dialog = updateDialog();
        assertEquals("A newer stand-in version",
                ((android.widget.TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.done).performClick();
        Intent view;
        // Skips the other started intents until an ACTION_VIEW one turns up; null means none is
        // left.
        do {
            view = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        assertNotNull(view);
        // The relative url from version.json is resolved against the API base URL.
        assertEquals(StandIns.api.getBaseUrl() + "/download/connect.apk", view.getDataString());
        assertTrue(MyApplication.updateChecked);
    }

    private static CommonAdaptDialog updateDialog() {
        // Only a showing CommonAdaptDialog counts; dismissed ones stay in the shown list and are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonAdaptDialog && d.isShowing()) {
                return (CommonAdaptDialog) d;
            }
        }
        return null;
    }
}
