/*
 * Drives the browser tab of MainActivity under Robolectric. The BrowserWebView is handled through
 * its ShadowWebView, and the "_dsbridge" interface is called by reflection as a page script would,
 * reading back the JavaScript the app evaluates in reply. The tests cover toy listing and orders,
 * the CORS gate on bridge calls, permission requests and the navigation buttons. They also cover
 * the request cache that fetches page files with the page's cookie from a local HttpServer. Each
 * test starts a new activity through openBrowserTab.
 */
package com.allania.lvs.connect.works.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import androidx.viewpager.widget.ViewPager;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.StartUpApiTest;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.webview.BrowserWebView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.xtremeprog.sdk.ble.ToyBle;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class BrowserFragmentTest extends AppTest {
    /**
     * In replies the toy's id is this address in lowercase without colons: 0082059ad3bd.
     */
    private static final String TOY = "00:82:05:9A:D3:BD";

    private BrowserWebView openBrowserTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tl_main_indicator)).getTabAt(3).select();
        // Tab 3 is the browser page of the view pager; idling lets the selection create the
        // fragment's view before it is searched.
        ShadowLooper.idleMainLooper();
        BrowserWebView webView = activity.browserFragment.getView().findViewById(R.id.webView);
        // The start page is opened first so that the current page's host is in the CORS list.
        openPage(webView, WearUtils.browserHome);
        return webView;
    }

    /** The web view loads url as for a page: its client hears the page start and finish. */
    private static void openPage(BrowserWebView webView, String url) {
        // Must come before loadUrl: the shadow then calls the client's page start and finish for
        // that load.
        Shadows.shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(url);
        ShadowLooper.idleMainLooper();
    }

    /** What the page's script does: window._dsbridge.call(method, {data, _dscbstub}); returns the callback's JS. */
    private static String callFromPage(BrowserWebView webView, String method, String data) throws Exception {
        ShadowWebView shadow = Shadows.shadowOf(webView);
        Object bridge = shadow.getJavascriptInterface("_dsbridge");
        // call is invoked by reflection; setAccessible lets the call go through even when the
        // bridge's class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // "_dscbstub" names the page callback cb, so the app's answer is evaluated as cb(...).
        JSONObject arg = new JSONObject().put("_dscbstub", "cb");
        if (data != null) {
            arg.put("data", new JSONObject(data));
        }
        // The call's direct return only acknowledges it; the answer comes later as evaluated
        // JavaScript, after idling.
        assertEquals("{\"code\":0}", call.invoke(bridge, method, arg.toString()));
        ShadowLooper.idleMainLooper();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void getToysFromThePageReturnsTheStandInToys() throws Exception {
        BrowserWebView webView = openBrowserTab();
        connectToy(TOY, "C:11", "LVS-C11");
        String js = callFromPage(webView, "getToys", null);
        assertTrue(js, js.startsWith("cb(\""));
        // js looks like cb("..."). substring(3, length - 1) leaves the quoted JS string, which is
        // parsed as a one-element JSON array to undo its escaping, and that text is read into a
        // Map: cb("{\"type\":\"OK\"}") gives {"type":"OK"}.
        Map<?, ?> reply = WearUtils.gson.fromJson(new org.json.JSONArray("[" + js.substring(3, js.length() - 1) + "]").getString(0), Map.class);
        assertEquals("OK", reply.get("type"));
        Map<?, ?> toy = (Map<?, ?>) ((Map<?, ?>) reply.get("data")).get("0082059ad3bd");
        assertEquals("0082059ad3bd", toy.get("id"));
        assertEquals("11", toy.get("fVersion"));
        // Gson reads JSON numbers into a Map as Double, hence 1.0 and 85.0.
        assertEquals(1.0, toy.get("status"));
        assertEquals(85.0, toy.get("battery"));
    }

    @Test
    public void vibrateOrderFromThePageReachesTheToy() throws Exception {
        BrowserWebView webView = openBrowserTab();
        connectToy(TOY, "C:11", "LVS-C11");
        List<String> received = ToyBle.toy(TOY).received;
        // Cleared so that only commands sent after the call below count.
        received.clear();
        // The orderUrl Vibrate?v=10 should reach the toy as Vibrate:10.
        callFromPage(webView, "getWebServerOrder", "{\"orderUrl\":\"Vibrate?v=10\"}");
        // At most 100 rounds of 20 ms, about two seconds.
        for (int i = 0; i < 100 && !received.toString().contains("Vibrate:10"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(received.toString(), received.toString().contains("Vibrate:10"));
    }

    @Test
    public void aPageOutsideTheCorsListCannotUseTheBridge() throws Exception {
        BrowserWebView webView = openBrowserTab();
        // Until the CORS list has arrived, the gate's answer is not settled.
        StartUpApiTest.await("the CORS list", () -> !WearUtils.isBlank(MyApplication.corsUrl));
        ViewPager pages = MyApplication.getMainActivity().vpMainViewPage;
        openPage(webView, "https://other.example/page");
        callFromPage(webView, "switchToysTab", null);
        // other.example is not in the list, so switchToysTab was ignored and the browser page,
        // item 3, is still shown.
        assertEquals(3, pages.getCurrentItem());
        // the start page's host is in the list
        openPage(webView, WearUtils.browserHome);
        callFromPage(webView, "switchToysTab", null);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void pageCallsWithoutToysOrOrderUrlAreAnswered() throws Exception {
        BrowserWebView webView = openBrowserTab();
        // no toy: the page's callback still hears back, without a value (the bridge lists the toys
        // of the toy manager it first met in this JVM, maybe an earlier app's: its toys are removed)
        Field manager = JsResponseKit.class.getDeclaredField("btWork$delegate");
        manager.setAccessible(true);
        BtWork toys = (BtWork) ((kotlin.Lazy<?>) manager.get(null)).getValue();
        // Iterates over a copy, because removeToy changes the list being walked.
        for (Toy toy : new ArrayList<>(toys.getToys())) {
            toys.removeToy(toy.getAddress(), true);
        }
        assertEquals("cb(undefined)", callFromPage(webView, "getToys", null));
        // an order call without data, and an order of plain values (no orderUrl) holding a number
        assertEquals("cb(undefined)", callFromPage(webView, "getWebServerOrder", null));
        assertEquals("cb(undefined)", callFromPage(webView, "getWebServerOrder", "{\"t\":\"0082059ad3bd\",\"v\":10}"));
    }

    @Test
    public void aPermissionRequestWithNoRuntimePermissionIsDenied() {
        BrowserWebView webView = openBrowserTab();
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(WearUtils.browserHome); }
            // The single resource asked for needs no runtime permission; answers records which of
            // grant or deny the client calls.
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
        Shadows.shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        ShadowLooper.idleMainLooper();
        // Exactly one answer, a deny, and no grant.
        assertEquals(Arrays.asList("deny"), answers);
    }

    @Test
    public void navigationButtonsActOnTheWebView() {
        BrowserWebView webView = openBrowserTab();
        // The buttons live in the web view's parent view.
        View tab = (View) webView.getParent();
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals(WearUtils.browserHome, shadow.getLastLoadedUrl());
        assertTrue(WearUtils.browserHome.startsWith("http://127.0.0.1:"));
        // the page opens a link: two pages in the history, the arrows follow when it has loaded
        shadow.pushEntryToHistory(WearUtils.browserHome);
        shadow.pushEntryToHistory(WearUtils.browserHome + "/page2");
        webView.loadUrl(WearUtils.browserHome + "/page2");
        ShadowLooper.idleMainLooper();
        View back = tab.findViewById(R.id.iv_back);
        assertTrue(back.isClickable());
        assertFalse(tab.findViewById(R.id.iv_next).isClickable());
        back.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // performClick runs the listener even though iv_next is not clickable, so the forward call
        // is still recorded.
        tab.findViewById(R.id.iv_next).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        tab.findViewById(R.id.iv_refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        webView.loadUrl(WearUtils.browserHome + "/page3");
        // After page3 is loaded, home loads the start page again.
        tab.findViewById(R.id.iv_home).performClick();
        assertEquals(WearUtils.browserHome, shadow.getLastLoadedUrl());
    }

    /** A page's server: every file needs the session cookie, /missing.png it doesn't have; each request is recorded with its Cookie header. */
    private static HttpServer site(List<String> seen) throws Exception {
        // Port 0 takes a free port; backlog 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            seen.add(ex.getRequestURI().getPath() + " " + cookie);
            // Only this exact Cookie header counts as the session; a missing header gives
            // "Forbidden" with 403.
            boolean allowed = "session=s-42".equals(cookie);
            byte[] body = (allowed ? "var page = 1;" : "Forbidden").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/javascript");
            boolean missing = ex.getRequestURI().getPath().equals("/missing.png");
            // /missing.png gets 404 even with the cookie; the body is still sent.
            ex.sendResponseHeaders(missing ? 404 : allowed ? 200 : 403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    /** What the web view asks its client for a request of the page. */
    private static WebResourceResponse intercept(BrowserWebView webView, String url) {
        // A GET that carries no headers and is not for the main frame, so any cookie the server
        // sees must come from CookieManager.
        WebResourceRequest resource = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        return Shadows.shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, resource);
    }

    @Test
    public void pageFilesComeThroughTheRequestCacheWithThePageCookie() throws Exception {
        BrowserWebView webView = openBrowserTab();
        List<String> seen = new ArrayList<>();
        HttpServer server = site(seen);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Set for the server's origin, so the request cache can find it by url.
            CookieManager.getInstance().setCookie(base, "session=s-42");
            // Asked twice: both answers must be 200 with the file's text.
            for (int i = 0; i < 2; i++) {
                WebResourceResponse response = intercept(webView, base + "/app.js");
                assertEquals(200, response.getStatusCode());
                try (InputStream in = response.getData()) {
                    assertEquals("var page = 1;", new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            // the second time from the cache; a data request stays with the web view
            assertNull(intercept(webView, base + "/api/data"));
            // The server saw one request only: /app.js, with the cookie, once; /api/data sent
            // none.
            assertEquals(Arrays.asList("/app.js session=s-42"), seen);
            // a file the server doesn't have stays with the web view, each time it is asked for
            for (int i = 0; i < 2; i++) {
                assertNull(intercept(webView, base + "/missing.png"));
            }
        } finally {
            // Stops the server in finally with no delay, even if an assertion failed.
            server.stop(0);
        }
    }
}
