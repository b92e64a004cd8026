/*
 * Runs a camera QR scanner screen that turns a scanned or passed-in JSON payload into one of
 * several login or binding flows chosen by the payload's numeric "type". Payloads arrive from the
 * scanner callback, the "webScanCode" and "qrcodeParse" intent extras, or onQrParsed, and all go
 * through processScanResult. Type 5 asks the server for the real payload and feeds it back into
 * processScanResult. Type 1 reports toy states through reportCodeState. Types 0, 2, 4 and 13 pass
 * a login check and then reach signInByQr, type2Login, camSignUp or lanLogin, which replace the
 * stored Website rows for the platform, set the activity result, request a token and finish
 * through closeScanner. The scanEnabled flag and the loading layout are shared by every flow, and
 * network callbacks return to the UI thread through mainHandler or runOnUiThread.
 */
package com.allania.lvs.connect.works.website;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.allania.btservice.work.EventBusScanBindEvent;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ChangeWebsiteEvent;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.ScanQRBean;
import com.allania.lvs.connect.bean.ScanTokenBean;
import com.allania.lvs.connect.bean.SignInDataBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dao.DatabaseHelper;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.DxLiveUtil;
import com.allania.lvs.connect.util.FontScaleAppCompatActivity;
import com.allania.lvs.connect.util.InitUtils;
import com.allania.lvs.connect.util.LogLog;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LoginUtil;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NetworkUtils;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.TipsUtil;
import com.allania.lvs.connect.util.ToastUtil;
import com.allania.lvs.connect.util.TokenUtils;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonAdaptDialog;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.SheetDialog;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebScanActivity extends FontScaleAppCompatActivity {
    public static final String logTag = WebScanActivity.class.getSimpleName();

    public MyApplication app;
    public RemoteView remoteView;
    public LinearLayout loadingLayout;
    public TextView otherConnectionView;
    public SheetDialog bottomDialog;
    public int screenWidth;
    public int screenHeight;
    /**
     * Side of the square scan window in density-independent units; initRemoteView multiplies it by
     * the display density, so a density of 3.0 gives a 720-pixel window.
     */
    public final int scanSize = 240;
    /**
     * Gate for the scanner callback, which drops frames while this is false. It is cleared as soon
     * as a result is taken or a type branch starts, and set back to true by the buttons of the
     * retry and scan-error dialogs, or when handleLoginResponse gets a successful response whose
     * code is neither 1 nor 2.
     */
    public boolean scanEnabled = true;
    /**
     * Set only from the Base64-decoded "webScanCode" extra. If it is non-empty,
     * handleLoginResponse posts set-info and an empty bind event before it reports a failure.
     */
    public String pendingCode = null;
    /**
     * Built while the activity is being constructed, which happens on the main thread, so the
     * runnables posted by the network callbacks run on the UI thread.
     */
    public Handler mainHandler = new Handler();
    public FrameLayout frameLayout;
    /**
     * Created in onCreate and handed to LogsByFeature in onDestroy, so one feature log entry
     * covers the whole life of the screen.
     */
    public LogsFeatureBean featureBean;

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Counts the stored Website rows whose isEnable is true and reports that count as a string
     * under "count". For example, three rows with two enabled report "2". Any exception from the
     * DAO is printed and swallowed, so a failed report never interrupts the login flow that calls
     * it.
     */
    public final void reportWebsiteCount(String eventName) {
        try {
            List<Website> items = DaoUtils.getWebsiteDao().findAllWebsite();
            List<Website> visibleItems = new ArrayList<>();
            for (Website item : items) {
                if (item.isEnable()) {
                    visibleItems.add(item);
                }
            }
            // The double-brace HashMap reads visibleItems, which is effectively final, so the
            // count is taken once the filter loop has finished.
            reportEvent(eventName, new HashMap<String, String>() {
                {
                    put("count", "" + visibleItems.size());
                }
            });
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * type=13的webSite存储
     * */
    public boolean saveType13Website(ScanGQMessage message, String token) {
        boolean toShowKeepWebsite = false;
        if(message != null && message.getType() == 13) {// type = 13
            ScanGQMessage.Type13Bean type13Bean = message.getType13Bean();
            // Loads every stored row keyed by this platform; each of them is deleted below,
            // whatever branch it takes.
            List<Website> contactList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(type13Bean.getPlatform());
            if (contactList != null) {
                for (int i = 0; i < contactList.size(); i++) {
                    Website site = contactList.get(i);
                    // A type-13 row for the same platform and uid is the account being re-scanned.
                    // It is only taken off the DxLiveUtil schedule and is not logged out, and it
                    // makes the method return true.
                    if(site.getScanType() == 13 && site.getPlatform().equals(type13Bean.getPlatform())
                            && !WearUtils.isEmpty(site.getUid()) && site.getUid().equals(type13Bean.getUid())) {
                        toShowKeepWebsite = true;
                        DxLiveUtil.getInstance().removeWebsite(site.getId());
                    }else {
                        // Any other row is logged out. A type-2 row also clears the current tip
                        // website when its openTipSetting is 0, and it announces its removal with
                        // a ChangeWebsiteEvent.
                        if(site.getScanType() == 2 && site.getOpenTipSetting() == 0) {
                            TipsUtil.setCurrentWebsite(null);
                        }
                        if(site.getScanType() == 2) {
                            EventBus.getDefault().post(new ChangeWebsiteEvent(site.getId()));
                        }
                        LoginUtil.sendWebsiteLogout(site);
                    }
                    DaoUtils.getWebsiteDao().delT(contactList.get(i));
                }
            }

            Website website = new Website();
            // The id and the token are both "platform:uid", for example "shop:42". The stored
            // platform is SQLite-escaped, but the id is built from the raw platform.
            website.setId(type13Bean.getPlatform() + ":" + type13Bean.getUid());
            website.setPlatform(DatabaseHelper.sqliteEscape(type13Bean.getPlatform()));
            website.setUserName(type13Bean.getUname());
            website.setUid(type13Bean.getUid());
            website.setToken(type13Bean.getPlatform() + ":" + type13Bean.getUid());
            website.setScanType(message.getType());
            // Keeps the raw scanned payload on the row.
            website.setScanMessage(token);
            website.setSelected(1);
            DaoUtils.getWebsiteDao().add(website);
            SPUtils.put(this, InitUtils.scanNameKey, type13Bean.getUname());
            // Registers the new row with DxLiveUtil under the same id that was used for the
            // removal above.
            DxLiveUtil.getInstance().addWebsiteAndSchedule(website.getId(), website);
        }
        return toShowKeepWebsite;
    }

    /**
     * 保存type=2的website
     */
    public boolean saveType2Website(ScanGQMessage message, String token) {
        boolean toShowKeepWebsite = false;
        if(message != null && message.getType() == 2) {// type = 2
            ScanGQMessage.Type2Bean type2Bean = message.getType2Bean();
            // True when no row exists for this platform; the method returns this value.
            boolean isEmpty = !DaoUtils.getWebsiteDao().isExistWebsiteByKeys(type2Bean.getPlatform());
            int openTipSetting = -1;
            String tipSetting = null;
            if(!isEmpty) {// exist
                List<Website> contactList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(type2Bean.getPlatform());
                if (contactList != null) {
                    for (int i = 0; i < contactList.size(); i++) {
                        Website site = contactList.get(i);
                        if(site.getScanType() == 2 && site.getPlatform().equals(type2Bean.getPlatform())
                                && !WearUtils.isEmpty(site.getUid()) && site.getUid().equals(type2Bean.getUid())) {
                            // Keeps the tip settings of the same type-2 account (same platform and
                            // uid) so they survive a re-scan, even though the row itself is
                            // deleted below.
                            openTipSetting = site.getOpenTipSetting();
                            tipSetting = site.getTipSetting();
                        }else {
                            if(site.getScanType() == 2 && site.getOpenTipSetting() == 0) {
                                TipsUtil.setCurrentWebsite(null);
                            }
                            if(site.getScanType() == 2) {
                                EventBus.getDefault().post(new ChangeWebsiteEvent(site.getId()));
                            }
                            LoginUtil.sendWebsiteLogout(site);
                        }
                        DaoUtils.getWebsiteDao().delT(contactList.get(i));
                    }
                }
            }
            // Runs after the deletions, so it sets openTipSetting to 1 on every type-2 row that is
            // left, including rows of other platforms, before the new row is added.
            List<Website> liveWebsites = DaoUtils.getWebsiteDao().findWebsiteAllType2();
            if(liveWebsites != null && liveWebsites.size() > 0) {
                for (int i = 0; i < liveWebsites.size(); i++) {
                    Website website = liveWebsites.get(i);
                    website.setOpenTipSetting(1);
                    DaoUtils.getWebsiteDao().updateOrAdd(website);
                }
            }

            Website website = new Website();
            website.setId(type2Bean.getPlatform() + ":" + type2Bean.getUid());
            website.setPlatform(DatabaseHelper.sqliteEscape(type2Bean.getPlatform()));
            website.setUserName(type2Bean.getUname());
            website.setUid(type2Bean.getUid());
            website.setToken(type2Bean.getUtoken());
            website.setScanType(message.getType());
            website.setScanMessage(token);
            website.setSelected(1);
            // The value -1 means no earlier row for this account was found, so a first scan stores
            // 0. A re-scan keeps the old value: an old row with 1 stores 1.
            website.setOpenTipSetting(openTipSetting == -1 ? 0 : openTipSetting);
            website.setTipSetting(tipSetting);
            // The boolean base level is stored as 1 or 0.
            website.setBaseLevel(type2Bean.getBaseLevel() ? 1 : 0);
            DaoUtils.getWebsiteDao().add(website);
            SPUtils.put(this, InitUtils.scanNameKey, type2Bean.getUname());
            // true when no website of this platform was stored before
            toShowKeepWebsite = isEmpty;
        }
        return toShowKeepWebsite;
    }

    public final void handleLoginResponse(NormalResponse response, String sid) {
        // Loading is hidden on every path, including the failure paths that go on to show a dialog
        // or finish.
        hideLoading();
        if (response != null && response.isResult()) {
            // Only codes 1 and 2 count as success. Any other code in a successful response only
            // turns scanning back on and leaves the screen open.
            if (response.getCode() == 1 || response.getCode() == 2) {
                app.deviceName = sid;
                try {
                    // If the data is not a LinkedTreeMap, the ClassCastException is caught and the
                    // server message is shown as a toast, but the success path still goes on.
                    LinkedTreeMap<String, Object> dataMap = (LinkedTreeMap<String, Object>)response.getData();
                    if (dataMap != null) {
                        String domain = (String) dataMap.get("wsDomain");
                        // The WebSocket domain is updated and saved only when the server sends a
                        // non-empty value that differs from the current one.
                        if (!WearUtils.isEmpty(domain) && !domain.equals(WearUtils.wsDomain)) {
                            WearUtils.wsDomain = domain;
                            SPUtils.put(WearUtils.application, "wsDomain", WearUtils.wsDomain);
                        }
                    }
                } catch (Exception ignore) {
                    if (!WearUtils.isEmpty(response.getMessage())) {
                        ToastUtil.showShortToast(WebScanActivity.this, response.getMessage());
                    }
                }

                // For code 1 the local server is pointed at a toy: first the first "nora" or "max"
                // toy that is a selected simple toy or is connected, then, if a scanned toy id is
                // set and matches a toy, that toy instead.
                if (response.getCode() == 1) {
                    for (Toy toy : app.getBtWork().getConnectedToys()) {
                        if (toy != null) {
                            if (toy.getType().equals("nora") || toy.getType().equals("max")) {
                                boolean toNoraControl = toy.getSimpleToy().intValue() == 1 && toy.isSelect();
                                if (toNoraControl || app.getBtWork().isToyConnected(toy.getAddress())) {
                                    WebSocketLocalServer.websocketServer.toyAddress = toy.getAddress();
                                    break;
                                }
                            }
                        }
                    }

                    if (!WearUtils.isEmpty(MyApplication.scannedToyId)) {
                        Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(MyApplication.scannedToyId);
                        if (toy != null) {
                            WebSocketLocalServer.websocketServer.toyAddress = toy.getAddress();
                        }
                    }
                }

                // Opens the WebSocket with the non-empty-domain URL variant; the open callback
                // does nothing.
                MyApplication.webSocketClient.connectWithCallback(WearUtils.getWebSocketUrl(true), true,
                        new WebSocketClient.WsOpenSuccessCallBack() {
                            @Override
                            public void open() {

                            }
                        });
                hideLoading();
                closeScanner();
            } else {
                scanEnabled = true;
            }
        } else if (response != null) {
            // When the server result is false: if a code came in through the intent, the same
            // set-info and empty bind event that closeScanner sends go out first, and then the
            // screen finishes with an error result.
            if (!WearUtils.isEmpty(pendingCode)) {
                WearUtils.application.postSetInfo();
                EventBus.getDefault().post(new EventBusScanBindEvent("", 0));
            }

            // Uses the generic scan error when the server gives no message; otherwise it appends
            // the code, so "Denied" with code 3 becomes "Denied[3]".
            String errorMessage = WearUtils.isEmpty(response.getMessage()) ? getString(R.string.app_scan_error) : response.getMessage() + '[' + response.getCode() + ']';
            setErrorResultAndFinish(errorMessage);
        } else {
            // A response that could not be parsed, or was null, closes the scanner with no error
            // result.
            closeScanner();
        }
    }

    /**
     * Shared ending of the successful flows: posts set-info, sends an empty bind event for
     * listeners, then finishes the activity.
     */
    public final void closeScanner() {
        WearUtils.application.postSetInfo();
        EventBus.getDefault().post(new EventBusScanBindEvent("", 0));
        finish();
    }

    /**
     * Single entry point for every payload. When showReject is true, the login check runs without
     * any prompt (checkLoginThen). When it is false, types 2 and 13 first show a confirmation
     * dialog and then use the check that asks before replacing an existing login
     * (checkLoginAndProceed). The scanner callback and onCreate pass false, onQrParsed passes
     * true, and fetchQrData passes through the value it received.
     */
    public void processScanResult(String token, boolean showReject) {
        System.err.println("scan:" + token + "   " + (getMainLooper() == Looper.myLooper()));
        try {
            if(loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // When offline the method returns before parsing, and the retry dialog turns scanning
            // off until one of its buttons is pressed.
            if(!NetworkUtils.isConnected(this)) {
                showRetryDialog(getString(R.string.internet_connect_error) + "[" + NetException.NET_CONNECT_ERROR + "]");
                return;
            }

            // A payload that is not a JSON object, or that has no numeric "type", throws here, and
            // the catch block below then treats it as a possible URL.
            JsonObject json = (JsonObject) new JsonParser().parse(token);
            ScanGQMessage message = new ScanGQMessage(Integer.parseInt("" + json.get("type").getAsInt()));
            message.setData(json.get("data"));

            // The decrypted value is only logged as empty or decrypted; each branch decodes its
            // own bean from the message data.
            String jsonData = json.get("data").toString();
            String scanDataString = AESUtil.decryptAuto(jsonData);
            Log.d(getLogTag(), "finishScan : " + (WearUtils.isEmpty(scanDataString) ? "empty" : "decrypted"));
            if(!WearUtils.isEmpty(json.get("type") + "")) {
                // Clears the remembered user email before any flow; signInByQr sets it again once
                // the server answers.
                LogsByFeature.userEmail = null;
                // Type 5 holds only a token. fetchQrData swaps it for the real payload from the
                // server and calls this method again with the same showReject.
                if(message.getType() == 5 && message.getData() != null) {
                    reportEvent("qrcode_type_5", null);
                    fetchQrData(message, showReject);
                    return;
                }else if(message.getType() == 2) {// type = 2版本入口
                    // Scanning stays off while the dialog or the login runs. Cancelling the dialog
                    // finishes the screen, and confirming it goes to the login check, which can
                    // show a second dialog when another login exists.
                    scanEnabled = false;
                    ScanGQMessage.Type2Bean type2Bean = message.getType2Bean();
                    // A type-2 payload without a uid is rejected with the decode-failure error
                    // code before any dialog appears.
                    if(type2Bean != null && !WearUtils.isEmpty(type2Bean.getUid()))  {
                        if(showReject) {
                            checkLoginThen(message.getType(), message, token);
                        }else {
                            CommonDialog dialog = new CommonDialog(this, String.format(getString(R.string.lan_api_authorizes_control), type2Bean.getPlatform()), getString(R.string.common_confirm), getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
                                @Override
                                public void doCancel() {
                                    finish();
                                }

                                @Override
                                public void doConfirm() {
                                    checkLoginAndProceed(message.getType(), message, token);
                                }
                            });
                            dialog.show();
                            // The cancel button is styled only after show, once the dialog's views
                            // exist.
                            dialog.styleCancelButton();
                        }
                    }else {
                        showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                    }
                    return;
                }else if(message.getType() == 13) {// type = 13版本入口
                    scanEnabled = false;
                    ScanGQMessage.Type13Bean type13Bean = message.getType13Bean();
                    // Same rule as type 2: a missing uid gives the decode-failure dialog;
                    // otherwise the user is asked to authorise control for the named platform.
                    if(type13Bean != null && !WearUtils.isEmpty(type13Bean.getUid()))  {
                        if(showReject) {
                            checkLoginThen(message.getType(), message, token);
                        }else {
                            CommonDialog dialog = new CommonDialog(this, String.format(getString(R.string.lan_api_authorizes_control), type13Bean.getPlatform()), getString(R.string.common_confirm), getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
                                @Override
                                public void doCancel() {
                                    finish();
                                }

                                @Override
                                public void doConfirm() {
                                    checkLoginAndProceed(message.getType(), message, token);
                                }
                            });
                            dialog.show();
                            dialog.styleCancelButton();
                        }
                    }else {
                        showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                    }
                    return;
                }else if(message.getType() == 4) {
                    scanEnabled = false;
                    if(message.getType4Bean() != null &&
                            !WearUtils.isEmpty(message.getType4Bean().getModelToken())) {
                        if(showReject) {
                            checkLoginThen(message.getType(), message, token);
                        }else {
                            checkLoginAndProceed(message.getType(), message, token);
                        }
                    }else {
                        showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                    }
                    return;
                }else if(message.getType() == 1) {
                    scanEnabled = false;
                    MyApplication.currentScanMessage = message;
                    reportCodeState(message.getType1Bean().getSid());
                    return;
                }else if(message.getType() == 0) {// type = 0登录
                    scanEnabled = false;
                    // Type 0 needs a non-empty token and, like type 4, goes straight to the login
                    // check.
                    if(message.getType0Bean() != null
                            && !WearUtils.isEmpty(message.getType0Bean().getToken())
                    ) {
                        if(showReject) {
                            checkLoginThen(message.getType(), message, token);
                        }else {
                            checkLoginAndProceed(message.getType(), message, token);
                        }
                    }else {
                        showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                    }
                    return;
                }
            } else {
                showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(isValidUrl(token)&&token.contains("lovenseflag=")){
                if(loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                Uri uri = Uri.parse(token);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                finish();
                return;
            }else {
                showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                return;
            }
        }
    }

    /**
     * Centres the scan window on the screen. For example, 1080x2340 pixels at density 3.0 gives a
     * side of 720 and the box left 180, right 900, top 810, bottom 1530.
     */
    public final void initRemoteView(Bundle saveInstanceState) {
        float scale = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Rect rect = new Rect();
        rect.left = screenWidth / 2 - ((int) (scanSize * scale) / 2);
        rect.right = screenWidth / 2 + ((int) (scanSize * scale) / 2);
        rect.top = screenHeight / 2 - ((int) (scanSize * scale) / 2);
        rect.bottom = screenHeight / 2 + ((int) (scanSize * scale) / 2);

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)
                .setFormat(0).build();

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only a non-empty first result is used; any other codes decoded in the same frame
                // are ignored.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // 停止回调
                    if (!scanEnabled) return;
                    // The flag is cleared before processing, so frames that arrive while the
                    // payload is handled are dropped until a dialog turns scanning back on.
                    scanEnabled = false;

                    LogLog.log(getLogTag(), "原始：result:" + result[0].getOriginalValue());
                    vibrate3();
                    processScanResult(result[0].getOriginalValue(), false);
                }
            }
        });
        // The view gets the saved state and is added full size to frameLayout, which must be
        // assigned before this method runs.
        remoteView.onCreate(saveInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);
    }

    /**
     * A URL must pass three checks: the java.net.URL constructor, URLUtil, and a full match
     * against Patterns.WEB_URL. "abc" fails the constructor and gives false; a malformed URL never
     * throws out of this method.
     */
    public final boolean isValidUrl(String url) {
        try {
            new URL(url);
            return URLUtil. isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Can be called from network callback threads because the change is posted to the main thread;
     * it is skipped once the activity is finishing or destroyed.
     */
    public final void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if(null != loadingLayout) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The sheet is built and wired only on the first call. Later calls dismiss it if it is showing
     * and show it again, so its listeners are attached only once.
     */
    public final void showOtherConnectDialog() {
        if(bottomDialog == null) {
            bottomDialog = new SheetDialog(WebScanActivity.this, R.layout.bottom_scan_other_connect);
            bottomDialog.show();
            // Both connection options open OtherConnectActivity with "type" 0 or 1 and finish this
            // screen; the cancel option only dismisses the sheet.
            bottomDialog.setOnClickListenerById(R.id.unique_code, new SheetDialog.ClickListener() {
                @Override
                public void onClick2(int index) {
                    Intent intent = new Intent(WebScanActivity.this, OtherConnectActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                }
            });
            bottomDialog.setOnClickListenerById(R.id.ip_address, new SheetDialog.ClickListener() {
                @Override
                public void onClick2(int index) {
                    Intent intent = new Intent(WebScanActivity.this, OtherConnectActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            });
            bottomDialog.setOnClickListenerById(R.id.cancel_from, new SheetDialog.ClickListener() {
                @Override
                public void onClick2(int index) {
                    bottomDialog.dismiss();
                }
            });
        }else {
            if(bottomDialog.isShowing()) {
                bottomDialog.dismiss();
            }
            bottomDialog.show();
        }
    }

    /**
     * Sends the sid together with a JSON string of the selected toys, keyed by device id, to the
     * code-state endpoint, and passes the parsed reply to handleLoginResponse.
     */
    public final void reportCodeState(final String sid) {
        JSONObject json = new JSONObject();
        try {
            Map<String, HashMap<String, Object>> toyData = new HashMap<>();
            for (Toy toy: WearUtils.application.getBtWork().getToys()) {
                if(!toy.isSelect()) continue;

                // When a scanned toy id is set, only that toy is reported; otherwise every
                // selected toy is.
                if((WearUtils.isEmpty(MyApplication.scannedToyId) || toy.getDeviceId().equals(MyApplication.scannedToyId))) {
                    HashMap<String, Object> toyInfoMap = new HashMap<>();
                    String deviceType = toy.getDeviceType();
                    String deviceId = "";
                    // The key is the third part of a three-part deviceType, lowercased, with a
                    // trailing ";" removed, so "a:b:C3F1;" becomes "c3f1". Toys whose type does
                    // not split into exactly three parts all share the key "", and a later one
                    // replaces an earlier one.
                    if(!WearUtils.isEmpty(deviceType) && deviceType.split(":").length == 3) {
                        deviceId = toy.getDeviceType().split(":")[2].toLowerCase();
                        if(deviceId.endsWith(";")) {
                            deviceId = deviceId.substring(0, deviceId.length()-1);
                        }
                    }
                    toyInfoMap.put("type", toy.getType());
                    boolean toNoraControl = toy.getSimpleToy().intValue() == 1 && toy.isSelect();
                    // Status 1 is sent for a selected simple toy; any other toy sends 1 if
                    // connected and 0 if not.
                    int value = toNoraControl ? 1 : -1;// 传给服务端的状态
                    if(value == -1) {
                        value = WearUtils.application.getBtWork().isToyConnected(toy.getAddress()) ? 1 : 0;
                    }
                    toyInfoMap.put("status", value);
                    toyInfoMap.put("nickName", toy.getReName());
                    toyData.put(deviceId, toyInfoMap);
                }
            }
            json.put("sid", sid);
            // toyData is nested as a Gson-encoded string, not as a JSON object.
            json.put("toyData", new Gson().toJson(toyData));
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
        }
        Log.d("params", "params==" + json.toString());
        NetworkNewUtils.getInstance(WearUtils.application).postJson("/app/ws/codeState",
                json.toString(), new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(final String s) {
                        // A reply that arrives after the activity is destroyed is dropped; an
                        // empty body gives the retry dialog with the service-data error code.
                        if(isDestroyed()) return;
                        if(WearUtils.isEmpty(s)) {
                            showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
                            return;
                        }
                        Gson gson = new Gson();
                        final NormalResponse response = gson.fromJson(s, NormalResponse.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleLoginResponse(response, sid);
                            }
                        });
                    }

                    @Override
                    public void onError(NetException e) {
                        showRetryDialog(getString(R.string.app_scan_error) + "[" + e.getCode() + "]");
                    }
                });
    }

    /**
     * Posts to the main thread, then returns RESULT_OK with the message under "web_scan_error", so
     * the caller has to read the extra to tell the failure apart from success.
     */
    public final void setErrorResultAndFinish(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("web_scan_error", message);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Hides loading, turns scanning off and closes the connection sheet before showing the dialog.
     * Both dialog callbacks turn scanning back on; the confirm callback also opens the
     * other-connection sheet. Exceptions from building the dialog are printed and swallowed.
     */
    public final void showRetryDialog(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideLoading();
                    scanEnabled = false;
                    if(bottomDialog != null && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    new CommonDialog(WebScanActivity.this, message, getString(R.string.common_other_modes), getString(R.string.common_try_again), false, true, new CommonDialog.ClickListener() {
                        @Override
                        public void doCancel() {
                            scanEnabled = true;
                        }
                        @Override
                        public void doConfirm() {
                            scanEnabled = true;
                            showOtherConnectDialog();
                        }
                    }).show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the type-0 token with the local LAN address and ports to the QR sign-in endpoint. On
     * success it decrypts the account data, replaces the platform's stored rows with one for the
     * returned email, returns that row to the caller and closes the scanner.
     */
    public final void signInByQr(final ScanGQMessage message) {
        LogsByFeature.userEmail = null;
        Map<String, Object> params = new HashMap<>();
        params.put("qrData", message.getType0Bean().getToken());
        params.put("uid", app.uid);
        params.put("pf", TokenUtils.getPlatformName());
        params.put("supportToyStatus", 1);// 用1表示true,0表示false
        params.put("ip", WearUtils.getLocalIp());
        params.put("port", MyApplication.localServer.lanHttpPort);
        params.put("sslPost", MyApplication.localServer.lanHttpsPort);
        NetworkNewUtils.getInstance(WearUtils.application).post("/app/qr/signin", params , new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(final String s) {
                if(isDestroyed()) return;
                if(!WearUtils.isEmpty(s)) {
                    SignInDataBean result = new Gson().fromJson(s, SignInDataBean.class);
                    if(result != null && result.isResult() && result.getData() != null) {
                        String jsonStr = AESUtil.decryptWithBean(result.getData());
                        // The decrypted JSON is read into a plain map. The email and uid are taken
                        // from it, and the uid becomes the toy-status target when it is present.
                        Map<String, Object> map = WearUtils.gson.fromJson(jsonStr, HashMap.class);
                        if(map != null) {
                            String email = (String) map.get("email");
                            LogsByFeature.userEmail = email;
                            String uid = (String)map.get("uid");
                            if(!WearUtils.isEmpty(uid)) {
                                ToyStatusUtil.getInstance().setTargetId(uid);
                            }
                            // 删除当前的网站
                            if(DaoUtils.getWebsiteDao().isExistWebsiteByKeys(message.getType0Bean().getPlatform())) {
                                List<Website> contactList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(message.getType0Bean().getPlatform());
                                if (contactList != null) {
                                    for (int i = 0; i < contactList.size(); i++) {
                                        Website site = contactList.get(i);
                                        // Rows that are not the same type-0 account (same platform
                                        // and user name equal to the email) are logged out first;
                                        // every matched row is deleted.
                                        if(!(site.getScanType() == 0 && site.getPlatform().equals(message.getType0Bean().getPlatform())
                                                && site.getUserName().equals(email))) {
                                            if(site.getScanType() == 2 && site.getOpenTipSetting() == 0) {
                                                TipsUtil.setCurrentWebsite(null);
                                            }
                                            if(site.getScanType() == 2) {
                                                EventBus.getDefault().post(new ChangeWebsiteEvent(site.getId()));
                                            }
                                            LoginUtil.sendWebsiteLogout(site);
                                        }
                                        DaoUtils.getWebsiteDao().delT(site);
                                    }
                                }
                            }

                            // User name and uid are both the returned email.
                            Website website = new Website();
                            website.setPlatform(DatabaseHelper.sqliteEscape(message.getType0Bean().getPlatform()));
                            website.setUserName(email);
                            website.setUid(email);
                            website.setToken(message.getType0Bean().getToken());
                            website.setScanType(message.getType());
                            website.setSelected(1);
                            DaoUtils.getWebsiteDao().add(website);
                            SPUtils.put(WebScanActivity.this, InitUtils.scanNameKey, email);
                            LogUtils.userEmail = email;
                            Intent intent = new Intent();
                            // The result extra holds the row read back by platform after the
                            // insert.
                            intent.putExtra("web_bean_key", DaoUtils.getWebsiteDao().getWebsiteBykeys(message.getType0Bean().getPlatform()));
                            setResult(RESULT_OK, intent);
                            reportWebsiteCount("account_login_allania_success");
                            hideLoading();
                            TokenUtils.genToken(email, "0", message.getType0Bean().getPlatform(), null, new TokenUtils.TokenInitListen() {
                                @Override
                                public void onResult(boolean success, String token) {
                                    if(success) {
                                        Log.d(getLogTag(), "getTokenInitResult: '" + success);
                                    }else {
                                        Log.d(getLogTag(), "getTokenInitResult: '" + token);
                                    }
                                }
                            });
                            closeScanner();
                        }else {
                            showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
                        }
                    }else {
                        String errorCode = "" + NetException.SERVICE_DATA_ERROR;
                        String errorMessage = getString(R.string.app_scan_error);
                        if(result != null) {
                            errorCode = "" + result.getCode();
                            errorMessage = result.getMessage();
                        }
                        // Codes 50053 and 50054 swap the server message for the expired-code text,
                        // so code 50053 shows that text followed by "[50053]".
                        if(errorCode.equals("50053") || errorCode.equals("50054")) {
                            errorMessage = getString(R.string.scan_qr_expired);
                        }
                        showRetryDialog(errorMessage + "[" + errorCode + "]");
                    }
                }else {
                    // An empty body, like an unparsable one, gives the retry dialog with the
                    // service-data error code.
                    showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
                }
            }

            @Override
            public void onError(NetException e) {
                showRetryDialog(getString(R.string.app_scan_error) + "[" + e.getCode() + "]");
            }
        });
    }

    /**
     * Type 13 needs no server request. It saves the row, sends the login message, sets the result
     * and reports the count, then requests a token and closes the scanner. Any exception, such as
     * a missing bean, gives the retry dialog instead.
     */
    public final void lanLogin(final String token, final ScanGQMessage message) {
        try {
            Map<String, Object> params = new HashMap<>();
            ScanGQMessage.Type13Bean type13Bean = message.getType13Bean();
            // The dataInfo and source parameters are added only when a uid is present; otherwise
            // genToken gets an empty map.
            if(!WearUtils.isEmpty(type13Bean.getUid())) {
                List<Map<String, String>> dataInfo = new ArrayList<>();
                Map<String, String> profileMap = new HashMap<>();
                profileMap.put("uid", type13Bean.getUid());
                profileMap.put("platform", type13Bean.getPlatform());
                dataInfo.add(profileMap);
                params.put("dataInfo", dataInfo);
                params.put("source", "0");
            }

            // The return value is ignored; the DxLiveUtil scheduling done inside the save is the
            // part this flow relies on.
            saveType13Website(message, token);
            LoginUtil.sendUserLoginMsg(message.getType(), type13Bean.getUid(), type13Bean.getPlatform());
            setResult(RESULT_OK, new Intent());
            reportWebsiteCount("account_login_lan_success");
            hideLoading();
            TokenUtils.genToken(type13Bean.getUid(), "13", type13Bean.getPlatform(), params, new TokenUtils.TokenInitListen() {
                @Override
                public void onResult(boolean success, String token) {
                    if(success) {
                        Log.d(getLogTag(), "getTokenInitResult: success");
                    }else {
                        Log.d(getLogTag(), "getTokenInitResult: " + token);
                    }
                }
            });
            closeScanner();
        }catch (Exception e) {
            e.printStackTrace();
            showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
        }
    }

    /**
     * Type 2 saves the row, stops any reporter already stored for the platform or user name,
     * starts a new reporter when needed, and then finishes like the LAN flow. A heart value too
     * large for an int throws in Integer.valueOf and ends in the retry dialog.
     */
    public final void type2Login(final String token, final ScanGQMessage message) {
        try {
            Map<String, Object> params = new HashMap<>();
            ScanGQMessage.Type2Bean type2Bean = message.getType2Bean();
            if(!WearUtils.isEmpty(type2Bean.getUid())) {
                List<Map<String, String>> dataInfo = new ArrayList<>();
                Map<String, String> profileMap = new HashMap<>();
                profileMap.put("uid", type2Bean.getUid());
                profileMap.put("platform", type2Bean.getPlatform());
                dataInfo.add(profileMap);
                params.put("dataInfo", dataInfo);
                params.put("source", "0");
            }

            boolean toShowKeepWebsite = saveType2Website(message, token);
            LoginUtil.sendUserLoginMsg(message.getType(), type2Bean.getUid(), type2Bean.getPlatform());

            // The reporter stored under the platform wins over one stored under the user name;
            // only one of them is cancelled.
            if(MyApplication.scanMessages != null
                    && (MyApplication.scanMessages.get(type2Bean.getPlatform()) != null || MyApplication.scanMessages.get(type2Bean.getUname()) != null)) {
                (MyApplication.scanMessages.get(type2Bean.getPlatform()) != null
                        ? MyApplication.scanMessages.get(type2Bean.getPlatform())
                        : MyApplication.scanMessages.get(type2Bean.getUname())).onCancelReportToService();
            }

            List<Website> webSiteList = DaoUtils.getWebsiteDao().findAllWebsite();
            // When the platform had no earlier row, a reporter starts only if more than one
            // website is stored in total; a platform that was already known always gets one.
            if(toShowKeepWebsite) {
                if(webSiteList.size() > 1) {
                    // The heart value is the report interval. A positive number starts periodic
                    // reporting, 0 (also used for empty or non-numeric text) sends a single
                    // report, and values below zero start neither. "30" starts periodic reporting
                    // with 30, "abc" sends one report.
                    String interval = type2Bean.getHeart();
                    int intervalInt = 0;
                    if(!WearUtils.isEmpty(interval) && WearUtils.isNumeric(interval)) {
                        intervalInt = Integer.valueOf(interval);
                    }

                    if(intervalInt > 0) {
                        message.createAutoReportToService(intervalInt);
                    }else if(intervalInt == 0) {
                        message.reportToService();
                    }
                    if(MyApplication.scanMessages != null) {
                        MyApplication.scanMessages.put(type2Bean.getPlatform(), message);// 存储上报类了
                    }
                }
            }else {
                String interval = type2Bean.getHeart();
                int intervalInt = 0;
                if(!WearUtils.isEmpty(interval) && WearUtils.isNumeric(interval)) {
                    intervalInt = Integer.valueOf(interval);
                }

                if(intervalInt > 0) {
                    message.createAutoReportToService(intervalInt);
                }else if(intervalInt == 0) {
                    message.reportToService();
                }
                if(MyApplication.scanMessages != null) {
                    MyApplication.scanMessages.put(type2Bean.getPlatform(), message);// 存储上报类了
                }
            }
            setResult(RESULT_OK, new Intent());
            reportWebsiteCount("account_login_lan_success");
            hideLoading();
            TokenUtils.genToken(type2Bean.getUid(), "2", type2Bean.getPlatform(), params, new TokenUtils.TokenInitListen() {
                @Override
                public void onResult(boolean success, String token) {
                    if(success) {
                        Log.d(getLogTag(), "getTokenInitResult: success");
                    }else {
                        Log.d(getLogTag(), "getTokenInitResult: " + token);
                    }
                }
            });
            closeScanner();
        }catch (Exception e) {
            e.printStackTrace();
            showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
        }
    }

    /**
     * Sends the model token and the app uid to the cam sign-up endpoint. On success it replaces
     * the platform's rows with one keyed "platform:modelToken", holding the returned email and the
     * model id, and requests a token for the model id.
     */
    public final void camSignUp(final ScanGQMessage message) {
        final ScanGQMessage.Type4Bean type4Bean = message.getType4Bean();
        Map<String, Object> params = new HashMap<>();
        params.put("qrData", type4Bean.getModelToken());
        params.put("uid", app.uid);
        NetworkNewUtils.getInstance(WearUtils.application).post("/app/camApi/scanSignup", params, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(final String s) {
                if(isDestroyed()) return;
                if(!WearUtils.isEmpty(s)) {
                    SignInDataBean result = new Gson().fromJson(s, SignInDataBean.class);
                    if(result != null && result.isResult() && result.getData() != null) {
                        String jsonStr = AESUtil.decryptWithBean(result.getData().toString());
                        Map<String, Object> map = WearUtils.gson.fromJson(jsonStr, HashMap.class);
                        if(map != null) {
                            String email = (String) map.get("email");
                            List<Website> contactList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(type4Bean.getPlatform());
                            if (contactList != null) {
                                for (int i = 0; i < contactList.size(); i++) {
                                    Website site = contactList.get(i);
                                    // Rows that are not the same type-4 account (same platform and
                                    // user name equal to the email) are logged out; every row
                                    // found for the platform is deleted.
                                    if(!(site.getScanType() == 4 && site.getPlatform().equals(type4Bean.getPlatform())
                                            && site.getUserName().equals(email))) {
                                        if(site.getScanType() == 2 && site.getOpenTipSetting() == 0) {
                                            TipsUtil.setCurrentWebsite(null);
                                        }
                                        if(site.getScanType() == 2) {
                                            EventBus.getDefault().post(new ChangeWebsiteEvent(site.getId()));
                                        }
                                        LoginUtil.sendWebsiteLogout(site);
                                    }
                                    DaoUtils.getWebsiteDao().delT(contactList.get(i));
                                }
                            }

                            Website website = new Website();
                            website.setId(type4Bean.getPlatform() + ":" + type4Bean.getModelToken());
                            website.setPlatform(DatabaseHelper.sqliteEscape(type4Bean.getPlatform()));
                            website.setUserName(email);
                            website.setUid(email);
                            website.setToken(type4Bean.getModelToken());
                            website.setModelId(type4Bean.getModelId());
                            website.setScanType(message.getType());
                            website.setSelected(1);
                            DaoUtils.getWebsiteDao().add(website);
                            SPUtils.put(WebScanActivity.this, InitUtils.scanNameKey, email);
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            reportWebsiteCount("account_login_cam_success");
                            hideLoading();
                            TokenUtils.genToken(type4Bean.getModelId(), "4", type4Bean.getPlatform(), null, new TokenUtils.TokenInitListen() {
                                @Override
                                public void onResult(boolean success, String token) {
                                    if(success) {
                                        Log.d(getLogTag(), "getTokenInitResult: Success");
                                    }else {
                                        Log.d(getLogTag(), "getTokenInitResult: " + token);
                                    }
                                }
                            });
                            closeScanner();
                        }else {
                            showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
                        }
                    }else {
                        // Each failure path hides loading before the retry dialog, which hides it
                        // again on the main thread.
                        hideLoading();
                        String errorCode = "" + NetException.SERVICE_DATA_ERROR;
                        String errorMessage = getString(R.string.app_scan_error);
                        if(result != null) {
                            errorCode = "" + result.getCode();
                            errorMessage = result.getMessage();
                        }
                        showRetryDialog(errorMessage + "[" + errorCode + "]");
                    }
                }else {
                    hideLoading();
                    showRetryDialog(getString(R.string.app_scan_error) + "[" + NetException.SERVICE_DATA_ERROR + "]");
                }
            }

            @Override
            public void onError(NetException e) {
                hideLoading();
                showRetryDialog(getString(R.string.app_scan_error) + "[" + e.getCode() + "]");

            }
        });
    }

    /**
     * Decrypts the type-5 data into a token bean. A null bean makes getToken throw, and the catch
     * block of processScanResult turns that into the scan-error dialog; an empty token ends the
     * screen with an error result.
     */
    public final void fetchQrData(final ScanGQMessage message, final boolean showReject) {
        String jsonStr = AESUtil.decryptAuto(message.getData().toString());
        ScanTokenBean bean = WearUtils.gson.fromJson(jsonStr, ScanTokenBean.class);

        if(WearUtils.isEmpty(bean.getToken())) {
            hideLoading();
            setErrorResultAndFinish(getString(R.string.app_scan_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", bean.getToken());
        params.put("appType", "connect");
        params.put("appId", LogUtils.appId);
        params.put("platform", "android");
        NetworkNewUtils.getInstance(WearUtils.application).post("/app/qr/getQrData", params, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(final String s) {
                try {
                    if(isDestroyed()) return;
                    boolean toShowRetryInfo = true;
                    String errorCode = ""+NetException.SERVICE_DATA_ERROR;
                    String errorMessage = getString(R.string.app_scan_error);
                    if(!WearUtils.isEmpty(s)) {
                        ScanQRBean bean = WearUtils.gson.fromJson(s, ScanQRBean.class);
                        // A successful reply with a non-empty inner payload is turned back into
                        // JSON and fed to processScanResult on the main thread; a successful reply
                        // with an empty payload only hides loading.
                        if(bean != null && bean.isResult() && bean.getData() != null) {
                            toShowRetryInfo = false;
                            if(!WearUtils.isEmpty(bean.getData().getData())) {
                                final String scanJson = WearUtils.gson.toJson(bean.getData());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processScanResult(scanJson, showReject);
                                    }
                                });
                            }else {
                                hideLoading();
                            }
                        }else if(bean != null) {
                            errorCode = "" + bean.getCode();
                            errorMessage = bean.getMessage();
                        }
                    }

                    if(toShowRetryInfo) {
                        // The same expired-code swap as sign-in. Code "400" is replaced by the
                        // generic scan error, so it shows that text followed by "[400]".
                        if(errorCode.equals("50053") || errorCode.equals("50054")) {
                            errorMessage = getString(R.string.scan_qr_expired);
                        }
                        if(errorCode.equals("400")) {
                            errorMessage = getString(R.string.app_scan_error);
                        }
                        showScanErrorDialog(errorMessage + "[" + errorCode + "]");
                    }
                } catch (Exception e) {
                    showScanErrorDialog(getString(R.string.scan_code_correct_error) + "[" + NetException.DECODE_QR_CODE_FAILURE + "]");
                }
            }

            @Override
            public void onError(NetException e) {
                // Uses the exception's own message when it has one; otherwise it shows the decode
                // error with the exception code.
                showScanErrorDialog(WearUtils.isEmpty(e.getMessage())
                        ? (getString(R.string.scan_code_correct_error) + "[" + e.getCode() + "]") :
                        e.getMessage());
            }
        });
    }

    /**
     * Like the retry dialog, but one callback finishes the screen and the other only turns
     * scanning back on, without offering other connection modes.
     */
    public final void showScanErrorDialog(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideLoading();
                    scanEnabled = false;
                    if(bottomDialog != null && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    new CommonDialog(WebScanActivity.this, message, getString(R.string.common_try_again), getString(R.string.common_cancel), false, true, new CommonDialog.ClickListener() {
                        @Override
                        public void doCancel() {
                            finish();
                        }
                        @Override
                        public void doConfirm() {
                            scanEnabled = true;
                        }
                    }).show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks for an existing login and continues with the scan type without asking the user.
     */
    public final void checkLoginThen(final int type, final ScanGQMessage message, final String token) {
        // The login callbacks are moved to the UI thread, and only types 0, 4, 13 and 2 lead
        // anywhere. When a login already exists, it is handed to sendLoginRequest together with a
        // type-specific id (empty for type 0, the model id for type 4, the uid for types 13 and 2)
        // before the same flow runs; exceptions there are printed and swallowed.
        LoginUtil.checkScanMessageLogin(message, new LoginUtil.OnCheckUserIsLogin() {
            @Override
            public void onNotLogin() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                signInByQr(message);
                                break;
                            case 4:
                                camSignUp(message);
                                break;
                            case 13:
                                lanLogin(token, message);
                                break;
                            case 2:
                                type2Login(token, message);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onLoggedIn(final String uid, final String userType, final String userName, final String deviceName, final String showName, final String platform, final String loginTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (type) {
                                case 0:
                                    LoginUtil.sendLoginRequest(uid, userType, userName, platform, "");
                                    signInByQr(message);
                                    break;
                                case 4:
                                    LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType4Bean().getModelId());
                                    camSignUp(message);
                                    break;
                                case 13:
                                    LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType13Bean().getUid());
                                    lanLogin(token, message);
                                    break;
                                case 2:
                                    LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType2Bean().getUid());
                                    type2Login(token, message);
                                    break;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry for a code parsed outside the camera. Passing true skips every confirmation prompt,
     * and scanning is turned off first so a camera frame cannot start a second flow.
     */
    public void onQrParsed(final String token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanEnabled = false;
                processScanResult(token, true);
            }
        });
    }

    /**
     * A single 200 ms pulse that marks an accepted scan.
     */
    public final void vibrate3() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass gets null, so it restores no saved state; the real bundle still goes to
        // the scanner view through initRemoteView.
        super.onCreate(null);
        setContentView(R.layout.activity_web_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        // The default action bar home, icon and title are hidden; the toolbar's own back view and
        // title view take their place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View backView = toolbar.findViewById(R.id.toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.common_qr_scan));

        app = (MyApplication) getApplication();
        // Registered here and again in onResume; checkLoginAndProceed builds its dialog on the
        // current activity.
        app.setCurrentActivity(this);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        otherConnectionView = (TextView) findViewById(R.id.other_connection);
        // Must run after frameLayout and loadingLayout are found, because initRemoteView adds the
        // view to frameLayout and a scan result shows loadingLayout.
        initRemoteView(savedInstanceState);

        String webScanCode = getIntent().getStringExtra("webScanCode");
        if(!WearUtils.isEmpty(webScanCode)) {
            // The Base64 extra is decoded into pendingCode and processed at once, inside onCreate,
            // while the camera is still starting.
            pendingCode = new String(Base64.decode(webScanCode, Base64.DEFAULT));
            if(!WearUtils.isEmpty(pendingCode)) {
                processScanResult(pendingCode, false);
            }
        }

        otherConnectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherConnectDialog();
            }
        });

        featureBean = new LogsFeatureBean(LogsFeatureBean.ACTION_SCAN_QR);
        Intent intent = getIntent();
        if (intent != null) {
            final String qrcodeParse = intent.getStringExtra("qrcodeParse");
            if (!WearUtils.isEmpty(qrcodeParse)) {
                // The "qrcodeParse" payload is posted so that it runs after onCreate returns. If
                // both extras are present, both payloads are processed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanEnabled = false;
                        processScanResult(qrcodeParse, false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // The scanner view is torn down before the superclass; the feature log is added after it.
        remoteView.onDestroy();
        super.onDestroy();
        LogsByFeature.addFeatureLog(featureBean);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen but is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
        // The scanner view follows the activity lifecycle: it resumes and starts after the
        // superclass and stops before it.
        remoteView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    public void onStop() {
        remoteView.onStop();
        super.onStop();
    }

    /**
     * Checks for an existing login; if one exists, asks the user before replacing it.
     * */
    public final void checkLoginAndProceed(final int type, final ScanGQMessage message, final String token) {
        // Same routing as checkLoginThen, except that an existing login leads to a dialog: cancel
        // hides loading and finishes the screen, and confirm sends the login request and runs the
        // type's flow.
        LoginUtil.checkScanMessageLogin(message, new LoginUtil.OnCheckUserIsLogin() {
            @Override
            public void onNotLogin() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                signInByQr(message);
                                break;
                            case 4:
                                camSignUp(message);
                                break;
                            case 13:
                                lanLogin(token, message);
                                break;
                            case 2:
                                type2Login(token, message);
                                break;
                        }
                    }
                });

            }

            @Override
            public void onLoggedIn(final String uid, final String userType, final String userName, String deviceName, String showName, final String platform, String loginTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each text part falls back to a single space. A device name "Pixel"
                            // becomes " (Pixel)" and is passed through decodeString, and a login
                            // time becomes " at " followed by the formatted date, all filled into
                            // the logged-in message.
                            String oldName = !WearUtils.isEmpty(deviceName) ? LoginUtil.decodeString(" (" + deviceName + ")") : " ";
                            String formatTime = !WearUtils.isEmpty(loginTime) ? " at " + DateUtils.formatDate(loginTime) : " ";
                            String loginType = !WearUtils.isEmpty(showName) ? " (" + showName + ")" : " ";
                            CommonAdaptDialog dialog = new CommonAdaptDialog(MyApplication.getCurrentActivity(),
                                    String.format(getString(R.string.scan_logged_error),
                                            loginType, oldName, formatTime),
                                    getString(R.string.common_ok), getString(R.string.common_cancel), false, new CommonAdaptDialog.ClickListener() {
                                @Override
                                public void doCancel() {
                                    try {
                                        hideLoading();
                                        finish();
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void doConfirm() {
                                    switch (type) {
                                        case 0:
                                            LoginUtil.sendLoginRequest(uid, userType, userName, platform, "");
                                            signInByQr(message);
                                            break;
                                        case 4:
                                            LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType4Bean().getModelId());
                                            camSignUp(message);
                                            break;
                                        case 13:
                                            LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType13Bean().getUid());
                                            lanLogin(token, message);
                                            break;
                                        case 2:
                                            LoginUtil.sendLoginRequest(uid, userType, userName, platform, message.getType2Bean().getUid());
                                            type2Login(token, message);
                                            break;
                                    }
                                }
                            });
                            dialog.show();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
