/*
 * Runs a remote-control session in a web page for the link id passed in the launching intent, and
 * keeps a native timer in step with the server's link status. onCreate builds the WebView, exposes
 * a JavaScript bridge as "controlink", registers with the link manager and EventBus, and requests
 * the first status. A one-second runnable on the handler updates the time label and re-polls
 * status every seventh run; each reply either ends the session or resets timer state. All endings
 * go through endLink, where a lock and a flag let only the first call proceed.
 */
package com.allania.lvs.connect.controlLink;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.component.dxdlog.DXDLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hjq.permissions.XXPermissions;
import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.FlashActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ControlLinkWebJsBody;
import com.allania.lvs.connect.bean.EndControlEvent;
import com.allania.lvs.connect.bean.RefreshControlLinkMsgEvent;
import com.allania.lvs.connect.bean.socketIo.ControlLinkBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkEndLinkBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkSendEndLinkBean;
import com.allania.lvs.connect.socketio.AckListener;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.ContextChecker;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.DialogFactory;
import com.allania.lvs.connect.widget.NewCommonDialog;

import app.adapters.PermissionResultCallback;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlLinkWebViewActivity extends BaseActivity implements ControlLinkListen {

    @BindView(R.id.actionbar_back)
    public ImageButton actionbarBack;
    @BindView(R.id.actionbar_title)
    public TextView actionbarTitle;
    @BindView(R.id.control_end)
    public LinearLayout control_end;
    @BindView(R.id.control_time)
    public TextView control_time;
    @BindView(R.id.iv_report)
    public ImageView ivReport;
    /**
     * Created in code and added to frame_layout in onCreate rather than inflated; onDestroy
     * detaches and destroys it.
     */
    public WebView webView;
    /**
     * The resolved first URL; shouldOverrideUrlLoading compares later URLs against its host.
     */
    private String startUrl;
    /**
     * Taken from the "linkId" extra; endLink sets it to null, so later end messages no longer
     * match and are ignored.
     */
    public String linkId;
    /**
     * Shown in onCreate and again by requestEndLink while waiting for the server; dismissed after
     * page load, on load error or in onDestroy.
     */
    public ProgressDialog loadingDialog;
    public ControlLinkJsInterface jsInterface;

    public FrameLayout frameLayout;
    /**
     * Request held while the user visits the settings screen; onResume retries it once, and
     * onPermissionResult clears it.
     */
    public PermissionRequest pendingPermissionRequest;
    /**
     * Set by the first endLink call so later calls return at once; onCreate resets it to false.
     */
    public boolean ended = false;
    /**
     * Monitor for endLink, which can be reached from the UI thread and from the end-request timer.
     */
    public Object lock = new Object();

    /**
     * Bound to the looper of the thread that builds the activity; carries tickRunnable and the
     * five-second retry, and endLink and onDestroy clear it of every callback.
     */
    public Handler handler = new Handler();
    /**
     * Three-second fallback started by requestEndLink; disposed when endLink runs first or in
     * onDestroy.
     */
    public Disposable timerDisposable;
    /**
     * When false, the timer label still refreshes and polling continues, but the time value does
     * not move.
     */
    public boolean started;
    /**
     * Last expiry value from the server; applyLinkBean treats a negative value as an unlimited
     * link.
     */
    public long expires = -1L;
    /**
     * Time shown in the label, in ticks of one second: it counts up on unlimited links and down on
     * limited ones, clamped at 0.
     */
    public long leftControlTime = 0L;
    public boolean unlimited = true;
    /**
     * Ticks since the last status poll; a poll fires when it would pass 6.
     */
    public int tickCount = 0;

    /**
     * Self-reposting one-second loop; only handler.removeCallbacks or removeCallbacksAndMessages
     * stops it, so any code that posts it must remove it first or two loops would run.
     */
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (started) {
                if (unlimited) {
                    leftControlTime++;
                } else {
                    // Example on a limited link: 2 becomes 1, then 0, then stays 0 because of the
                    // clamp; the loop does not end the link itself, which only happens when a
                    // later poll reports status 2.
                    leftControlTime--;
                    if (leftControlTime < 0) {
                        leftControlTime = 0;
                    }
                }
            }
            tickCount++;
            // tickCount runs 1 to 7, so the seventh tick resets it and polls, giving a status
            // fetch about every seven seconds.
            if (tickCount > 6) {
                tickCount = 0;
                fetchLinkStatus();
            }
            String timeStr = WearUtils.formatTime(leftControlTime);
            control_time.setText(timeStr);
            handler.postDelayed(tickRunnable, 1000);
        }
    };

    /**
     * Fires three seconds after requestEndLink if the server has not confirmed the end by then; it
     * ends locally and skips the end screen. Observable.timer emits on RxJava's computation
     * scheduler by default, so this can run alongside a UI-thread end, and the lock in endLink
     * lets only one of them proceed.
     */
    private void onEndRequestTimeout(Long aLong) throws Exception {
        endLink(getString(R.string.control_link_expired), false, false);
    }

    /**
     * Opens this app's system details screen so the user can enable a refused permission; NEW_TASK
     * lets it start outside the current task.
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public details action with a package URI is used; for older levels the
        // intent names the settings app's details class directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * From API 23 the page's resources are mapped to runtime permissions and requested through
     * XXPermissions, whose callback carries both the request and the mapped set; any exception
     * denies the request. Below API 23 permissions are granted at install, so every requested
     * resource is granted at once.
     */
    @SuppressLint("MissingPermission")
    public final void requestPermissions(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Set<String> permissionSet = mapResourcesToPermissions(request);
                String[] permissions = new String[permissionSet.size()];
                permissions = permissionSet.toArray(permissions);

                // If the activity is no longer alive it returns without granting or denying,
                // leaving the page's request unanswered.
                if (!ContextChecker.isContextAlive(this)) return;
                XXPermissions.with(this)
                        .permission(permissions)
                        .request(new PermissionResultCallback(this, request, permissionSet));
            } catch (Exception e) {
                e.printStackTrace();
                request.deny();
            }
        } else {
            request.grant(request.getResources());
        }
    }

    /**
     * Polls the server for this link's status and applies the reply on the UI thread. Failures are
     * ignored; the tick loop keeps running, so the next poll about seven ticks later serves as the
     * retry.
     */
    public final void fetchLinkStatus() {
        ControlLinkManagerImpl.getInstance().requestControlLinkMsg(linkId, new AckListener() {
            @Override
            public void onSuccess(final String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("control link TAG", "suc: " + body);
                        ControlLinkBean bean = JSON.parseObject(body, ControlLinkBean.class);
                        if (bean == null) return;
                        // Status 1 means the link is in use elsewhere: the session ends and the
                        // end screen is shown.
                        if (bean.getLinkStatus() == 1) {
                            endLink(getString(R.string.notification_control_link_in_use), true, false);
                            return;
                        }

                        // Status 2 means the link has ended. The message defaults to expired,
                        // becomes the controllee text if the punishment marks the controller
                        // banned, and otherwise gets the session-ended prefix when the end person
                        // type is 2; the banned flag is passed on to the end screen.
                        if (bean.getLinkStatus() == 2) {
                            String endDes = getString(R.string.control_link_expired);
                            boolean isControllerBanned = false;
                            if (bean.getPunishment() != null) {
                                isControllerBanned = bean.getPunishment().isControllerBanned();
                                if (isControllerBanned)
                                    endDes = getString(R.string.link_auto_end_controllee_des);
                            }
                            if (!isControllerBanned && bean.getEndInfo() != null && bean.getEndInfo().getEndPersonType() == 2) {
                                endDes =
                                        getString(R.string.session_ended_notification)
                                                + getString(R.string.control_link_expired);
                            }

                            endLink(endDes, true, isControllerBanned);
                            return;
                        }

                        // Any other status refreshes the timer state from the link details when
                        // they are present.
                        ControlLinkBean.LinkBean linkBean = bean.getLink();
                        if (linkBean != null) {
                            applyLinkBean(linkBean);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Maps WebView resource names to Android permissions: audio needs RECORD_AUDIO and
     * MODIFY_AUDIO_SETTINGS, video needs CAMERA, and MIDI and protected media add nothing.
     * Example: a request for audio and video gives three permissions; the set keeps each one only
     * once.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final Set<String> mapResourcesToPermissions(PermissionRequest request) {
        String[] resources = request.getResources();
        Set<String> dangers = new HashSet<>();
        for (String r : resources) {
            if (r.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                dangers.add(Manifest.permission.RECORD_AUDIO);
                dangers.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            } else if (r.equals(PermissionRequest.RESOURCE_MIDI_SYSEX)) {
            } else if (r.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
            } else if (r.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                dangers.add(Manifest.permission.CAMERA);
            }
        }
        return dangers;
    }

    /**
     * Starts the settings screen first and then stores the request; the settings activity starts
     * asynchronously, and onResume retries the stored request when the user returns.
     */
    private void deferPermissionRequest(PermissionRequest request) {
        openAppSettings();
        pendingPermissionRequest = request;
    }

    /**
     * Handles the outcome of a permission prompt. Full grant hands every resource to the page. On
     * a first refusal that includes the microphone, a dialog offers to open settings (confirm) or
     * deny (cancel). Other first refusals, and any refusal of a retried request, are denied at
     * once. Exceptions are only logged.
     */
    public void onPermissionResult(PermissionRequest request, Set<String> dangers,
                                   List<String> deniedPermissions,
                                   boolean allGranted
                                   ) {
        try {
            if (allGranted) {
                request.grant(request.getResources());
            } else {
                if (pendingPermissionRequest == null) {
                    if (dangers.contains(Manifest.permission.RECORD_AUDIO)) {
                        NewCommonDialog.Builder builder = new NewCommonDialog.Builder(this);
                        builder
                                .message(getString(R.string.microphone_permissions_disabled))
                                .onCancel(request::deny)
                                .onConfirm(() -> {
                                    deferPermissionRequest(request);
                                });
                        DialogFactory.create(builder).show();
                        // Returns before the reset below so the request is still unanswered while
                        // the dialog is up; the dialog's buttons decide it.
                        return;
                    }
                    request.deny();
                } else {
                    request.deny();
                }
            }

            // Cleared after an answer so onResume does not retry the same request again.
            pendingPermissionRequest = null;
        } catch (Exception e) {
            DXDLog.d("ControlLinkWebViewActivity", String.format("method = permissionsRequest, errorMsg = %s", e.getMessage()));
        }
    }

    /**
     * Also runs on first start, when nothing is pending; after a return from settings it re-runs
     * the stored request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingPermissionRequest != null) {
            requestPermissions(pendingPermissionRequest);
        }
    }

    /**
     * Resets the timer from server data: it cancels the running tick loop, copies the started flag
     * and time left, sets the mode from the sign of expires, refreshes the label and restarts
     * ticking one second later. Example: expires of -1 with 30 left gives an unlimited link that
     * counts up 30, 31, 32.
     */
    public void applyLinkBean(ControlLinkBean.LinkBean bean) {
        started = bean.isIsStart();
        expires = bean.getExpires();
        handler.removeCallbacks(tickRunnable);
        if (bean.getExpires() < 0) {
            unlimited = true;
        } else {
            unlimited = false;
        }
        if (unlimited) {
            leftControlTime = bean.getLeftControlTime();
        } else {
            leftControlTime = bean.getLeftControlTime();
        }

        String timeStr = WearUtils.formatTime(leftControlTime);
        control_time.setText(timeStr);
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * Forwards a toy command from the link manager to the page; once onDestroy has cleared
     * jsInterface the command is dropped.
     */
    @Override
    public void toyCommand(ControlLinkWebJsBody jsBody) {
        if (jsInterface != null)
            jsInterface.sendToH5(jsBody, true);
    }

    /**
     * End notice from the link manager, moved onto the UI thread before touching views. It acts
     * only when the notice names this activity's link. A banned controller takes precedence over
     * end person type 2, which adds the session-ended prefix to the expired text.
     */
    @Override
    public void endControl(ControlLinkEndLinkBean endLinkBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (linkId != null && linkId.equals(endLinkBean.getLinkId())) {
                    String tip = getString(R.string.control_link_expired);
                    if (endLinkBean.isControllerBanned()) {
                        tip = getString(R.string.link_auto_end_controllee_des);
                    }else if (endLinkBean.getEndPersonType() == 2){
                        tip = getString(R.string.session_ended_notification)
                                + tip;
                    }
                    endLink(tip, true, endLinkBean.isControllerBanned());
                }
            }
        });
    }


    /**
     * Asks the server to end the link and waits: a confirmation arrives as endControl and ends
     * with the end screen, while the three-second timer ends locally without it if no confirmation
     * comes in time.
     */
    public final void requestEndLink() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        ControlLinkManagerImpl.getInstance().sendSocketMessage(new ControlLinkSendEndLinkBean(linkId));
        timerDisposable = Observable.timer(3, TimeUnit.SECONDS).subscribe(aLong -> onEndRequestTimeout(aLong));
    }

    /**
     * Tears the session down once: stops ticks and pending retries, optionally opens the end
     * screen with "content" and "isBanned", disposes the fallback timer, resets the chat control,
     * stops the control instance, clears linkId and finishes.
     */
    public final void endLink(String errorMsg ,boolean showDialog, boolean isControllerBanned) {

        synchronized (lock) {
            if (ended) {
                return;
            }
            ended = true;
            handler.removeCallbacksAndMessages(null);
            if (showDialog) {
                Bundle bundle = new Bundle();
                bundle.putString("content", errorMsg);
                bundle.putBoolean("isBanned", isControllerBanned);
                CommonUtils.startActivityWithBundle(this, ControlLinkEndActivity.class, bundle);
            }

            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            ControlLinkChatControl.getInstance().reset();
            ControlInstance.getInstance().stop();
            linkId = null;
            finish();
        }
    }

    /**
     * Back does not call super, so it never leaves directly; it only offers to end the link, and
     * the activity closes when endLink runs.
     */
    @Override
    public void onBackPressed() {
        new CommonDialog(this, getString(R.string.notification_cant_return), getString(R.string.common_ok), getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                requestEndLink();
            }

            @Override
            public void doCancel() {

            }
        }).show();
    }


    /**
     * Order here matters: the bridge, manager listener and clients are set up before the first
     * status request, so replies and page events find this activity ready. Any exception in setup
     * leads to the restart dialog at the bottom.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_link_web);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Resets the end guard so a new instance can end its own session.
        ended = false;

        Intent intent = getIntent();
        actionbarTitle.setText(getString(R.string.create_link_pop));
        linkId = intent.getStringExtra("linkId");

        control_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog(ControlLinkWebViewActivity.this, ControlLinkWebViewActivity.this.getString(R.string.message_control_end), ControlLinkWebViewActivity.this.getString(R.string.common_ok), ControlLinkWebViewActivity.this.getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
                    @Override
                    public void doConfirm() {
                        requestEndLink();
                    }

                    @Override
                    public void doCancel() {

                    }
                }).show();
            }
        });

        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the report page for this link in an external viewer, passing role 1.
                Uri uri = Uri.parse(WearUtils.reportBaseUrl + "report?linkId=" + linkId + "&role=1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        try {
            frameLayout = findViewById(R.id.frame_layout);
            webView = new WebView(ControlLinkWebViewActivity.this);
            frameLayout.addView(webView);

            // Cache and history are cleared so each session starts without data from an earlier
            // page.
            webView.clearCache(true);
            webView.clearHistory();
            webView.requestFocus();

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setDatabaseEnabled(true);
            String url = intent.getStringExtra("url");
            // URLs that are empty or start with "http" in any case are used as given; anything
            // else is a path added to webBaseUrl, so "x/y" becomes webBaseUrl + "x/y".
            if (WearUtils.isEmpty(url) || url.toLowerCase().startsWith("http")) {

            } else {
                url = WearUtils.webBaseUrl + intent.getStringExtra("url");
            }
            // Stored before loading because shouldOverrideUrlLoading checks navigation against it.
            startUrl = url;
            webView.loadUrl(url);


            settings.setSupportZoom(true);          //支持缩放
            settings.setBuiltInZoomControls(true);  //启用内置缩放装置
            settings.setJavaScriptCanOpenWindowsAutomatically(true); //js可以打开window


            jsInterface = new ControlLinkJsInterface(this, webView);
            // The page reaches the bridge as window.controlink; the chat control receives the same
            // bridge and link id.
            webView.addJavascriptInterface(jsInterface, "controlink");
            ControlLinkChatControl.getInstance().start(jsInterface, linkId);



            // Makes this activity the target for toyCommand and endControl; onDestroy removes it
            // again.
            ControlLinkManagerImpl.getInstance().setListener(this);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Camera and microphone requests from the page follow the runtime permission
                    // flow above.
                    requestPermissions(request);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            actionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CommonDialog(ControlLinkWebViewActivity.this, ControlLinkWebViewActivity.this.getString(R.string.notification_cant_return), ControlLinkWebViewActivity.this.getString(R.string.common_ok), ControlLinkWebViewActivity.this.getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {
                            requestEndLink();
                        }

                        @Override
                        public void doCancel() {

                        }
                    }).show();
                }
            });

            // Indeterminate and cancelable by the user; the page callbacks below dismiss it.
            loadingDialog = ProgressDialog.show(ControlLinkWebViewActivity.this, "", ControlLinkWebViewActivity.this.getString(R.string.common_loading), true, true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);


                    // Page callbacks can arrive after finish, so work stops once the activity is
                    // finishing or destroyed.
                    if (!isFinishing() && !isDestroyed()) { //加上判断
                        String value = "exampleApp";
                        String js = "window.localStorage.setItem('userAgent','" + value + "');";
                        String jsUrl = "javascript:(function({ var localStorage = window.localStorage; localStorage.setItem('userAgent','" + value + "') })()";
                        // KitKat and later run the storage write directly; older levels load it as
                        // a javascript: URL and then reload the page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            view.evaluateJavascript(js, null);
                        } else {
                            view.loadUrl(jsUrl);
                            view.reload();
                        }

                        if (loadingDialog.isShowing()) {
                            // Dismissal waits 100 ms and checks the activity state again, since
                            // the activity may finish during the delay.
                            WearUtils.application.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isDestroyed()) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }
                            }, 100);
                        }
                    }
                }

                // Every URL is consumed, so the WebView never navigates by itself. http and https
                // links on the same host as startUrl or webBaseUrl load here; others open in an
                // external app, and a failure to start one is only printed. Other schemes are
                // consumed with no action.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (WearUtils.isSameHost(url, startUrl, WearUtils.webBaseUrl)) {
                            view.loadUrl(url);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A load error also dismisses the loading dialog so the user is not left
                    // waiting.
                    if (!isFinishing() && !isDestroyed()) { //加上判断
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            });

            // First status request. Unlike fetchLinkStatus it handles the reply without
            // runOnUiThread and also passes the creator to the chat control to update toys.
            ControlLinkManagerImpl.getInstance().requestControlLinkMsg(linkId, new AckListener() {
                @Override
                public void onSuccess(final String body) {
                    Log.e("control link TAG", "suc: " + body);
                    ControlLinkBean bean = JSON.parseObject(body, ControlLinkBean.class);
                    if (bean == null) return;
                    if (bean.getLinkStatus() == 1) {
                        endLink(getString(R.string.notification_control_link_in_use), true, false);
                        return;
                    }

                    if (bean.getLinkStatus() == 2) {
                        String endDes = getString(R.string.control_link_expired);
                        boolean isControllerBanned = false;
                        if (bean.getPunishment() != null) {
                            isControllerBanned = bean.getPunishment().isControllerBanned();
                            if (isControllerBanned) endDes = getString(R.string.link_auto_end_controllee_des);
                        }
                        if (!isControllerBanned && bean.getEndInfo() != null && bean.getEndInfo().getEndPersonType() == 2){
                            endDes =
                                    getString(R.string.session_ended_notification)
                                            + getString(R.string.control_link_expired);
                        }
                        endLink(endDes, true, isControllerBanned);
                        return;
                    }

                    ControlLinkBean.LinkBean linkBean = bean.getLink();
                    // Toys are updated even when link details are missing, before the timer is set
                    // up.
                    ControlLinkChatControl.getInstance().updateToys(bean.getCreator());
                    if (linkBean != null) {
                        applyLinkBean(linkBean);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // With no first reply, the tick loop starts after five seconds anyway. Its
                    // seventh run, about 11 seconds after the failure, polls status again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the handler first so this delayed start cannot add a second
                            // tick loop.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(tickRunnable, 5000);
                        }
                    });
                }
            });


        } catch (Exception e) {
            // The exception is reported to Crashlytics before the user sees the error dialog.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("MyApplication", "当前进程id：" + android.os.Process.myPid());
            CommonDialog dialog = new CommonDialog(this, "Page cannot be displayed. Please try again.", WearUtils.application.getString(R.string.common_ok), false, false, new CommonDialog.ClickListener() {
                @Override
                public void doConfirm() {
                    // Confirming restarts the app at FlashActivity in a cleared task, then calls
                    // MyApplication.exitApp.
                    Intent intent1 = new Intent(ControlLinkWebViewActivity.this, FlashActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ControlLinkWebViewActivity.this.startActivity(intent1);
                    MyApplication.exitApp();
                }

                @Override
                public void doCancel() {

                }
            });
            dialog.show();
            // Shown with only the confirm button, and created as not cancelable, so confirming is
            // the only way out.
            dialog.hideCancelButton();
        }
    }

    /**
     * Releases everything this instance registered: EventBus, handler callbacks, the fallback
     * timer, the bridge and the manager listener, and closes the loading dialog if it is still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        jsInterface = null;
        ControlLinkManagerImpl.getInstance().setListener(null);
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

        //防止webview 占用内存
        if (webView != null) {

            // The WebView is removed from its parent before its cache and history are cleared and
            // it is destroyed.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.clearCache(true);
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
        }
    }

    /**
     * An end request posted on EventBus follows the same path as the end button: server
     * confirmation, or a local end after three seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndControlEvent(EndControlEvent stopEvent) {
        Log.d("ChangeEmail","end control link");
        requestEndLink();
    }

    /**
     * Polls status at once, outside the seven-tick cadence.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshControlLinkMsgEvent event) {
        fetchLinkStatus();
    }

}
