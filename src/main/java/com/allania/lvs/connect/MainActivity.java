/*
 * Hosts the app's main screen: a four-tab pager (devices, website, control link, browser), a
 * status icon for the long-lived socket connection, and the main-thread handlers for many EventBus
 * events posted elsewhere in the app. onCreate binds the views, builds the pages, starts services,
 * asks for permissions, registers the network receiver and EventBus, and starts two repeating
 * jobs: a ping every 5 seconds and a diagnostic report every 2 minutes. Ping results and the
 * back-press timeout both go through one main-thread Handler, which updates the static
 * isNetworkSmooth flag that the icon and status dialog read. Incoming links are decoded into a Cam
 * API login or an automatic toy connect followed by QR scan handling. onDestroy undoes the
 * registrations and cancels the timers that onCreate started.
 */
package com.allania.lvs.connect;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.component.dxdlog.DXDLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.allania.lvs.connect.bean.CamCodeRefreshEvent;
import com.allania.lvs.connect.bean.CheckIsNewBean;
import com.allania.lvs.connect.bean.ChooseToyByControlHandler;
import com.allania.lvs.connect.bean.ConnectStatusEvent;
import com.allania.lvs.connect.bean.DoctorBean;
import com.allania.lvs.connect.bean.LogFeaturesConfigBean;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.NetWorkSpeedStatusEvent;
import com.allania.lvs.connect.bean.OrgyLogEvent;
import com.allania.lvs.connect.bean.RTokenEndReflashEvent;
import com.allania.lvs.connect.bean.ReloadWebHandler;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyDfuEvent;
import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.bean.ToyStatusEvent;
import com.allania.lvs.connect.bean.WebSockQRCode;
import com.allania.lvs.connect.broadcase.CamApiService;
import com.allania.lvs.connect.broadcase.NetWorkStateReceiver;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.forbidden.ForbiddenKit;
import com.allania.lvs.connect.forbidden.ForbiddenUseEvent;
import com.allania.lvs.connect.forbidden.HandleLinkEvent;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.orgySetting.OrgySetting;
import com.allania.lvs.connect.orgySetting.OrgySettingEvent;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.BroadcastHelper;
import com.allania.lvs.connect.util.CamApiUtil;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.DoctorUtils;
import com.allania.lvs.connect.util.EventBusKit;
import com.allania.lvs.connect.util.FontScaleAppCompatActivity;
import com.allania.lvs.connect.util.KeyBoardUtils;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.OrgyLogUtil;
import com.allania.lvs.connect.util.PatternUtils;
import com.allania.lvs.connect.util.PingNet;
import com.allania.lvs.connect.util.RequestPermission;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.StringUtils;
import com.allania.lvs.connect.util.SystemUtil;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.TokenUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.ChooseControlToyDialog;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.FloatBall;
import com.allania.lvs.connect.widget.TestTokenPop;
import com.allania.lvs.connect.widget.WebSocketConnectStatusDialog;
import com.allania.lvs.connect.works.browser.BrowserFragment;
import com.allania.lvs.connect.works.browser.ConnectNowEvent;
import com.allania.lvs.connect.works.device.DevicesFragment;
import com.allania.lvs.connect.works.device.ToyDfuActivity;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.llong.JobService;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;
import com.allania.lvs.connect.works.plugins.WebWorks;
import com.allania.lvs.connect.works.tip.TipActivity;
import com.allania.lvs.connect.works.website.WebsiteFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener only so the QR-scan tab can route its clicks to onClick below.
 */
public class MainActivity extends FontScaleAppCompatActivity implements View.OnClickListener {

    /**
     * Static host name pinged every 5 seconds by the ping timer, read through getServerHost.
     */
    public static String serverHost = "apps.service-api.example";
    /**
     * Start time of the current burst of title taps, not of the latest tap; it is only set when
     * the burst count is zero.
     */
    public long lastTitleClickTime; //最近的点击的时间
    /**
     * Number of taps in the current burst; reaching exactly 3 opens DoctorActivity.
     */
    public int titleClickCount; //点击的次数
    //隐藏后的布局
    public LinearLayout fixedButtonLayout;
    //布局里面的文字
    public TextView orgyJoinText;
    //布局里面的图片
    public ImageView orgyLogo;
    @BindView(R.id.bnt_tip_screen)
    public ImageView bntTipScreen;
    @BindView(R.id.insert_title)
    public TextView insertTitle;
    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.pin_tip)
    public RelativeLayout pinTip;

    @BindView(R.id.tl_main_indicator)
    public TabLayout tlMainIndicator;
    @BindView(R.id.vp_main_viewpage)
    public ViewPager vpMainViewPage;
    @BindView(R.id.tab_qr_scan)
    public TextView tabQrScan;
    /**
     * Shown or hidden by the ForbiddenUseEvent and HandleLinkEvent subscribers.
     */
    @BindView(R.id.container_forbidden_use)
    public FragmentContainerView containerForbiddenUse;
    /**
     * The four page fragments are null until createFragments runs from setupViewPager, so event
     * handlers check them for null before use.
     */
    public DevicesFragment devicesFragment = null;
    public WebsiteFragment websiteFragment = null;
    public ControlLinkFragment controlLinkFragment = null;
    public BrowserFragment browserFragment = null;


    /**
     * Order in this list fixes the tab positions used by setCurrentItem and onPageScrolled: 0
     * devices, 1 website, 2 control link, 3 browser.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    public NetWorkStateReceiver networkReceiver;
    public MyApplication app;
    /**
     * Static, and written only by speedHandler on the main thread; true until the first ping
     * result says otherwise.
     */
    public static boolean isNetworkSmooth = true;
    public String[] permissions = RequestPermission.getPermissions();
    public SimpleToy simpleToy = null;

    /**
     * Created on the first startDoctorReport call and released in onDestroy.
     */
    public DoctorUtils doctorUtils;
    /**
     * Holds the one pending 2-minute report timer, so a restart or onDestroy can cancel it.
     */
    public Subscription timerSubscription;

    /**
     * Restarts the diagnostic check and arms a one-shot 2-minute timer whose callback uploads the
     * report and calls this method again, which makes a repeating cycle. Because the previous
     * subscription is cancelled first, each call leaves at most one timer pending.
     */
    public final void startDoctorReport() {
        if (doctorUtils == null){
            doctorUtils = new DoctorUtils(null);
        }
        // Any running trace route is stopped before a new check begins.
        doctorUtils.cancelTraceRoute();
        doctorUtils.startCheck();
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()){
            timerSubscription.unsubscribe();
        }
        // Observable.timer emits once; observeOn moves the callback, the upload and the next
        // restart onto the main thread.
        timerSubscription = Observable.timer(2, TimeUnit.MINUTES).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                DoctorBean report = doctorUtils.getReport();
                // The trace route text is blanked before the report is serialized and uploaded.
                report.getNet_work_info().setTrace_route("");
                LogUtils.uploadLog("Z0003", WearUtils.gson.toJson(report));
                // Re-entering here starts a fresh check and the next 2-minute wait.
                startDoctorReport();
            }
        });
    }

    public TextView versionText = null;
    public LogsFeatureBean logsFeatureBean = null;
    /**
     * Static flag set by the first back press and cleared 2 seconds later when speedHandler
     * receives the delayed message with what 0.
     */
    public static boolean exitPending = false; //退出提醒
    private static String getServerHost() {
        return serverHost;
    }

    /**
     * Created during field initialisation on the main thread, so it uses the main looper. Two
     * kinds of message arrive: pingMessageWhat carries a ping result string from the timer thread,
     * and any other what value (handleBackPress sends 0) ends the exit window. Runnables posted
     * here by startConnectCountdown run directly and never reach this callback.
     */
    public Handler speedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == pingMessageWhat) {
                try {
                    boolean oldV = isNetworkSmooth;
                    String speedPing = (String) msg.obj;
                    // No ping result counts as a slow network.
                    if (WearUtils.isEmpty(speedPing)) {
                        isNetworkSmooth = false;
                    } else {
                        // Numeric results are compared with 200: "85.4" marks the network smooth,
                        // "200" or "350" marks it slow. A non-empty, non-numeric result leaves the
                        // flag unchanged.
                        if (WearUtils.isNumeric(speedPing)) {
                            if (Double.valueOf(speedPing) >= 200) {
                                isNetworkSmooth = false;
                            } else {
                                isNetworkSmooth = true;
                            }
                        }
                    }
                    // The event is posted only when the flag flips, for example smooth to slow,
                    // not after every ping.
                    if (oldV != isNetworkSmooth) {
                        EventBus.getDefault().post(new NetWorkSpeedStatusEvent(isNetworkSmooth));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //退出提醒超时
                exitPending = false;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Icon image is chosen from three states: connected and smooth, connected and slow, or
     * disconnected.
     */
    public ImageView connectStatusIcon;//长连接状态
    /**
     * Must differ from 0, the what value handleBackPress sends for the exit timeout.
     */
    public final int pingMessageWhat = 109999;
    public Timer pingTimer = null;
    /**
     * Created on the first icon tap and then reused, with its text updated in place.
     */
    public WebSocketConnectStatusDialog connectStatusDialog = null;
    /**
     * Timer for the auto-connect wait; cancelled and nulled when the wait ends or in onDestroy.
     */
    public Timer countdownTimer = null;
    /**
     * Reset to 10 on each startConnectCountdown and decremented once per second on the main
     * thread.
     */
    public int connectCountdown = 10;

    /**
     * Order matters here: the layout is inflated and bound before any view is touched, the pages
     * exist before EventBus delivers events that use them, and simpleToy is built before
     * resetSimpleToy reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // ButterKnife looks up the @BindView fields in the layout just set, so it has to follow
        // setContentView.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.insert_title).setVisibility(View.VISIBLE);
        versionText = findViewById(R.id.insert_version);
        fixedButtonLayout = findViewById(R.id.tv_domain_start);
        orgyLogo = findViewById(R.id.orgy_logo);
        orgyJoinText = findViewById(R.id.tv_orgy_join);
        connectStatusIcon = findViewById(R.id.iv_connect_status);
        // The version label stays hidden when no version name is known; a version of "999.999.999"
        // is shown as "999".
        if (!WearUtils.isEmpty(WearUtils.versionName)) {
            versionText.setVisibility(View.VISIBLE);
            if (WearUtils.versionName.equals("999.999.999")) {
                versionText.setText("999");
            } else {
                versionText.setText(WearUtils.versionName + "");
            }
        }
        // The pin tip stays hidden until showPinTip is called; its close icon hides it again.
        pinTip.setVisibility(View.GONE);
        //订阅隐藏相关
        OrgySetting.getInstance().syncOrgyActivity();

        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);

        // The activity records itself with the application both as the current activity and as the
        // main activity.
        app = (MyApplication) getApplication();
        app.setCurrentActivity(this);
        app.setMainActivity(this);

        //控制长连接的服务的状态提示
        PatternUtils.setEnabled(false);
        connectStatusIcon.setVisibility(View.VISIBLE);
        // Initial icon state only; later changes come from ConnectStatusEvent and
        // NetWorkSpeedStatusEvent.
        if (MyApplication.webSocketClient.isConnected()){
            connectStatusIcon.setImageResource(R.mipmap.debug_connect);
        }else{
            connectStatusIcon.setImageResource(R.mipmap.debug_disconnect);
        }

        // Builds the status text from the socket connection flag and isNetworkSmooth, then shows
        // it in one reused dialog.
        connectStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statusMessage = getResources().getString(R.string.websocket_status_connect);
                if (WebSocketClient.connected){
                    if (isNetworkSmooth){
                        statusMessage = getResources().getString(R.string.websocket_status_connect);
                    }else{
                        statusMessage = getResources().getString(R.string.websocket_status_slownet);
                    }
                }else{
                    statusMessage = getResources().getString(R.string.websocket_status_disconnect);
                }
                if (connectStatusDialog == null){
                    connectStatusDialog = new WebSocketConnectStatusDialog(MainActivity.this, statusMessage);
                    connectStatusDialog.show();
                }
                else{
                    connectStatusDialog.updateStatus(statusMessage);
                    // The dialog may have been dismissed by the user, so it is shown again if it
                    // is not already showing.
                    if (!connectStatusDialog.isShowing()){
                        connectStatusDialog.show();//有可能用户手动关闭该dialog导致
                    }
                }


            }
        });
        setupViewPager();
        startService(new Intent(this, JobService.class));
        simpleToy = new SimpleToy(this);
        // Runs only while the application has not yet checked for updates; the current app version
        // is stored under "check_app_version" before the check starts.
        if (!MyApplication.updateChecked) {
            String spVersion = SPUtils.get(this, "check_app_version", null);
            if (WearUtils.isEmpty(spVersion) || !spVersion.equals(LogUtils.getAppVersion())) {

                SPUtils.put(this, "check_app_version", LogUtils.getAppVersion());
            }
            MyApplication.checkNewVersion();
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        try {
            // Anonymous Firebase sign-in is attempted only when an auth instance exists; the
            // outcome is only logged, and any exception is swallowed.
            Task<AuthResult> signIn = MyApplication.firebaseAuth != null ? MyApplication.firebaseAuth.signInAnonymously() : null;
            if (signIn != null)
                signIn.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("MainActivity", "signInAnonymously:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("MainActivity", "signInAnonymously", task.getException());
                        }
                    }
                });
        } catch (Exception e) {
        }
        requestAppPermissions();
        requestNotificationPermission();

        // The receiver is reused if one exists; onDestroy unregisters the same instance.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        BroadcastHelper.registerReceiver(this,networkReceiver, filter);

        // Each registration here has to be matched by the unregister in onDestroy. Sticky events
        // such as ForbiddenUseEvent and CheckIsNewBean are delivered as soon as this runs.
        EventBus.getDefault().register(this);
        tabQrScan.setOnClickListener(this);
        // Saved toys are restored after the EventBus registration.
        restoreSavedToys();
        //Tip Screen button
        bntTipScreen.setVisibility(View.GONE);
        bntTipScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(MainActivity.this, TipActivity.class);
            }
        });

        // Floating fullscreen button that opens TipActivity; it starts hidden and only the
        // TipSetting subscriber can show it.
        floatBall = new FloatBall.Builder(this, (FrameLayout) findViewById(R.id.main_layout_root_layout))
                .setMarginTop(190)
                .setMarginRight(90)
                .setWidth(150)
                .setHeight(150)
                .setIconRes(R.mipmap.button_fullscreen)
                .setAnimDuration(500)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.startActivity(MainActivity.this, TipActivity.class);
                    }
                })
                .setContentView(new ImageView(this))
                .build();
        floatBall.setVisibility(View.GONE);

        LogUtils.init();
        // Needs simpleToy, which is created earlier in onCreate.
        resetSimpleToy();
        LogsByFeature.uploadDeviceInfo(null);

        fixedButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgySetting.getInstance().showOrgyWebView();
                OrgyLogUtil.getInstance().log("fixed_button_click");
            }
        });
        // When the app is still subject to battery optimization, a dialog offers to open the
        // system request for an exemption.
        boolean ignoringBatteryOptimizations = SystemUtil.isIgnoringBatteryOptimizations(this);
        if (!ignoringBatteryOptimizations) {
            new CommonDialog(this, this.getString(R.string.app_close_battery_optimization),
                    this.getString(R.string.common_ok), this.getString(R.string.common_cancel),
                    true, 200, new CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {
                            MainActivity.this.requestIgnoreBatteryOptimization();
                        }

                        @Override
                        public void doCancel() {

                        }
                    }).show();
        }
        //创建一个timer每隔5s时间检测下网络速度
        startPingTimer();
        Intent intent = new Intent(this, CamApiService.class);
        // From Android 8.0 on, a service started while the app may be in the background must be
        // started with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Request body describing this app and device for the feature-config call.
        Map<String,Object> refersCharts = new HashMap<>();
        refersCharts.put("appType","connect");
        refersCharts.put("platform","android");
        refersCharts.put("model",Build.MODEL);
        refersCharts.put("version",WearUtils.versionName);
        refersCharts.put("systemVersion", Build.VERSION.RELEASE);
        refersCharts.put("remark","");
        refersCharts.put("apv","101");
        NetworkNewUtils.getInstance(app).post("/wear/log/featuresConfig", refersCharts,new ResponseSimpleCallBack<String>() {

            @Override
            public void onSuccess(String res) {
                // The config is applied only when the response code is 0 and data is present;
                // network errors are ignored.
                LogFeaturesConfigBean logFeaturesConfigBean = JSON.parseObject(res, LogFeaturesConfigBean.class);
                if(logFeaturesConfigBean.code == 0 && logFeaturesConfigBean.data != null){
                    // 处理数据
                    LogUtils.setFeaturesConfig((HashMap) logFeaturesConfigBean.data);
                }
            }

            @Override
            public void onError(NetException netError) {

            }
        });
        // The launch intent is checked for a deep link first and then for a browser-jump request.
        handleIncomingIntent(this.getIntent());
        handleWebJumpIntent(this.getIntent());
        // Triple-tap detector measured from the first tap of a burst. Taps at 0, 300 and 450 ms
        // give a count of 3 and open DoctorActivity. Taps at 0, 400 and 800 ms do not: at 800 the
        // gap from 0 is over 500, so the count resets, and the 800 ms tap starts a new burst with
        // count 1.
        insertTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastTitleClickTime != 0){
                    if (System.currentTimeMillis() - lastTitleClickTime > 500){
                        titleClickCount = 0;
                    }
                }
                if (titleClickCount == 0){
                    lastTitleClickTime = System.currentTimeMillis();
                }
                titleClickCount ++;

                if (titleClickCount == 3){
                    CommonUtils.startActivity(MainActivity.this, DoctorActivity.class);
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinTip.setVisibility(View.GONE);
            }
        });
        // An empty click listener still makes the tip clickable, so taps on it are consumed rather
        // than reaching the views beneath.
        pinTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The account check runs only when a generated token key is stored.
        if (!WearUtils.isEmpty(SPUtils.getString("gen_token_Key"))) {
            TokenUtils.checkAccountInfo();
        }
        startDoctorReport();

    }

    /**
     * Re-registers as the current activity, keeps the screen on while resumed, and clears every
     * notification the app has posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerActivityWithApp();//注册到应用程序
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fixed-button view is logged again on each resume while the button is visible.
        if (fixedButtonLayout != null && fixedButtonLayout.getVisibility() == View.VISIBLE){
            OrgyLogUtil.getInstance().log("fixed_button_view");
        }
    }

    /**
     * Clearing the flag here means the screen is kept on only while this activity is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void registerActivityWithApp() {
        app.setCurrentActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerActivityWithApp();
    }

    /**
     * Synchronized and cancel-first, so repeated calls leave exactly one timer running. The ping
     * runs on the Timer thread; its result is passed to speedHandler so the flag and events are
     * handled on the main thread. schedule uses a fixed delay, so a slow ping pushes later pings
     * back.
     */
    public final synchronized void startPingTimer() {
        try{
            if (pingTimer != null){
                pingTimer.cancel();
                pingTimer = null;
            }
            pingTimer = new Timer();
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try{
                        String pingResult = PingNet.ping(1, 1, getServerHost());
                        Message msg = new Message();
                        msg.what = pingMessageWhat;
                        msg.obj = pingResult;
                        speedHandler.sendMessage(msg);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 5 * 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes onCreate in reverse: EventBus and the network receiver are unregistered, diagnostics
     * are stopped, and the report, ping and countdown timers are cancelled before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
        if (doctorUtils != null){
            doctorUtils.destroy();
        }
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()){
            timerSubscription.unsubscribe();
        }
        try{
            if (pingTimer != null){
                pingTimer.cancel();
                pingTimer = null;
            }
            if (countdownTimer != null){
                countdownTimer.cancel();
                countdownTimer = null;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * An intent with eventKey "changeEmail" only switches to the website tab at position 1; any
     * other new intent goes through deep-link handling.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && TextUtils.equals("changeEmail", extras.getString("eventKey"))) {
            vpMainViewPage.setCurrentItem(1);
        } else {
            handleIncomingIntent(intent);
        }
    }

    /**
     * The link is passed to ForbiddenKit before the null check. Only a data URI goes on to the
     * login and auto-connect steps, and the data is cleared afterwards so that a later read of the
     * same Intent finds nothing to handle again.
     */
    public final void handleIncomingIntent(Intent intent) {
        ForbiddenKit.handleLink(intent);
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            handleCamApiLogin(data);
            handleAutoConnectUri(data);
            intent.setData(null);
        }
    }

    //解密链接中的登录信息并登录 Cam API
    public final void handleCamApiLogin(Uri uri) {
        String dataInfo = uri.getQueryParameter("dataInfo");
        if (!WearUtils.isEmpty(dataInfo)) {
            Log.d("MainActivity", "getQueryParameter: dataInfo received");
            String loginInfo;
            try {
                loginInfo = AESUtil.decryptAuto(dataInfo);
                if (loginInfo == null) {
                    throw new IllegalArgumentException("dataInfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                T.showAppToast(WebWorks.codeMessages.get(601));
                return;
            }
            CamApiUtil.handleScanLogin(loginInfo, new CamApiUtil.CamApiLoginListen() {
                @Override
                public void onLoginResult(int code, String message) {
                    if (code != 200) {
                        T.showAppToast(WebWorks.codeMessages.get(code));
                    }
                }
            });
        }
    }

    //通过链接中的 code 自动连接玩具并开始同步控制
    public final void handleAutoConnectUri(Uri uri) {
        if (uri != null) {
            String code = uri.getQueryParameter("code");
            if (!WearUtils.isEmpty(code)) {
                if (!app.getBtWork().isBluetoothEnabled()) {
                    CommonDialog cd = new CommonDialog(this,
                            "Automatic connect and sync failed, please connect manually and try it again.",
                            this.getString(R.string.common_ok), false, false, new CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {

                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    cd.show();
                    cd.styleConfirmButtonPink();
                } else {
                    // One progress dialog is kept and shown again if it was dismissed.
                    if (connectProgressDialog == null) {
                        connectProgressDialog = ProgressDialog.show(this, "",
                                "Trying to connect to your toy and start sync control\u2026", true, true);
                    } else if (!connectProgressDialog.isShowing()) {
                        connectProgressDialog.show();
                    }
                    startConnectCountdown(code);
                }
            }
        }
    }

    //每秒检查一次玩具是否已连接，最多等待10次，然后打开扫描到的码
    public final void startConnectCountdown(final String code) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        connectCountdown = 10;
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    speedHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectCountdown--;
                            // The null check stops a tick that was already queued before
                            // cancellation from opening the code a second time.
                            if ((app.getBtWork().hasConnectedToy() || connectCountdown <= 0) && countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                                if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                                    connectProgressDialog.dismiss();
                                }
                                openScannedUrlDelayed(code, 10);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * Back presses go through the double-press logic instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The first press opens a 2-second window; a second press inside it moves the task to the
     * background instead of finishing the activity. No message is shown to the user here.
     */
    public final void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            speedHandler.sendEmptyMessageDelayed(0,2000);
        }else{
            try{
                if(app != null && MyApplication.getCurrentActivity() != null){
                    this.moveTaskToBack(false);
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * A result for request 666 that carries a "web_scan_error" string only shows that error. Every
     * other result is forwarded to the website and control-link fragments when they are attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666 && resultCode == RESULT_OK && data != null
                && !WearUtils.isEmpty(data.getStringExtra("web_scan_error"))) {
            CommonDialog cd = new CommonDialog(this, data.getStringExtra("web_scan_error"), this.getString(R.string.common_ok), false, true, new CommonDialog.ClickListener() {
                @Override
                public void doConfirm() {

                }

                @Override
                public void doCancel() {

                }
            });
            cd.show();
            cd.styleConfirmButtonPink();
            return;
        }
        //使用Website相机内二维码扫描控制
        if (websiteFragment != null && websiteFragment.isAdded())
            websiteFragment.handleActivityResult(requestCode, resultCode, data);
        if (controlLinkFragment != null && controlLinkFragment.isAdded())
            controlLinkFragment.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the default user's saved toys. Types missing from Toy.NAME_MAP are skipped, and each
     * remaining toy gets the stored rename found by its normalized MAC address. Simple toys are
     * given status 1 and battery 80, and are deleted from storage when SimpleToy is disabled. The
     * rest are added to the Bluetooth work object.
     */
    public final void restoreSavedToys() {
        List<Toy> toys = DaoUtils.getToyDao().findByEmail(app.getDefaultUser());
        // Read once before the loop, so every simple toy in one pass gets the same decision.
        boolean showEdu = SimpleToy.isEnabled();
        if (WearUtils.isListEmpty(toys))
            return;
        for (Toy toy : toys) {
            if (!Toy.NAME_MAP.containsKey(toy.getType()))
                continue;
            ToyRename tr = DaoUtils.getToyRenameDao().findToyName(StringUtils.normalizeMacAddress(toy.getAddress()));
            toy.setReName(tr == null ? "" : tr.getName());
            if (toy.getSimpleToy() == 1) {
                toy.setStatus(1);
                toy.setBattery(80); // set 80 battery
                if (!showEdu) {
                    DaoUtils.getToyDao().delT(toy);
                    continue;
                }
            }
            app.getBtWork().addToy(true, toy, false, false);
        }

    }

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * When the network receiver posts itself, the open status dialog gets its text refreshed using
     * the same three-way choice as the icon tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetWorkStateReceiver event) {

        if (event != null) {
            try {
                if (connectStatusDialog != null && connectStatusDialog.isShowing()) {
                    String statusMessage = getResources().getString(R.string.websocket_status_connect);
                    if (WebSocketClient.connected) {
                        if (isNetworkSmooth) {
                            statusMessage = getResources().getString(R.string.websocket_status_connect);
                        } else {
                            statusMessage = getResources().getString(R.string.websocket_status_slownet);
                        }
                    } else {
                        statusMessage = getResources().getString(R.string.websocket_status_disconnect);
                    }
                    connectStatusDialog.updateStatus(statusMessage);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sticky copy is removed first so that a later registration does not replay an outdated
     * forbidden state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onForbiddenUseEvent(ForbiddenUseEvent forbiddenUseEvent) {
        EventBusKit.removeSticky(forbiddenUseEvent);
        if(forbiddenUseEvent.isForbidden()) {
            containerForbiddenUse.setVisibility(View.VISIBLE);
        }else{
            containerForbiddenUse.setVisibility(View.GONE);
        }
    }
    /**
     * Only a successful link hides the forbidden-use container; a failure leaves it as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleLinkEvent(HandleLinkEvent event) {
        EventBusKit.removeSticky(event);
        if(event.getHandleLinkSuccess())
            containerForbiddenUse.setVisibility(View.GONE);
    }
    /**
     * Acts only when page 0 is the devices fragment and that fragment accepts the setting. The
     * fixed button is shown when the entrance value is 1 and no banner is shown, and hidden in
     * every other case; its view is logged only on the change from hidden to visible. The logo is
     * loaded only when an image URL is given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OrgySettingEvent event) {
        if (fragments != null && fragments.size() > 0 && fragments.get(0) instanceof DevicesFragment){
            if (event != null){
                if (((DevicesFragment) fragments.get(0)).handleOrgySetting(event)){
                    if (event.getFixedBtnEntrance() == 1){
                        if (!event.isShowBanner()){
                            if (fixedButtonLayout.getVisibility() == View.GONE){
                                OrgyLogUtil.getInstance().log("fixed_button_view");
                            }
                            fixedButtonLayout.setVisibility(View.VISIBLE);
                            orgyJoinText.setText(event.getFixedBtnTitle());
                            if (!WearUtils.isEmpty(event.getFixedBtnImg())){
                                orgyLogo.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(event.getFixedBtnImg(),orgyLogo);
                            }else{
                                orgyLogo.setVisibility(View.GONE);
                            }
                        }else{
                            fixedButtonLayout.setVisibility(View.GONE);
                        }

                    }else{
                        fixedButtonLayout.setVisibility(View.GONE);
                    }
                }

            }
        }

    }


    public FloatBall floatBall;

    /**
     * In the test environment the simple toy is set to state 0.
     */
    public final void resetSimpleToy() {
        if (WearUtils.isTestEnv()) {
            simpleToy.setState(0);
        }
    }

    public void showTestTokenPop() {
        if (WearUtils.isTestEnv()) {
            new TestTokenPop(this).show();
        }
    }

    /**
     * Shared by handleAutoConnectUri and startConnectCountdown.
     */
    public ProgressDialog connectProgressDialog;
    /**
     * A manual scan from the tab clears it to null; handleScannedCode stores the scanned code here
     * before the camera opens.
     */
    public String pendingQrCode = "";

    /**
     * Only the QR-scan tab is handled: it clears any pending code and then asks for the camera.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_qr_scan:
                setPendingQrCode(null);
                requestCameraPermission();
                break;
        }
    }
    /**
     * Switches to the devices page at position 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectNowEventEvent(ConnectNowEvent event) {
        vpMainViewPage.setCurrentItem(0);
    }
    /**
     * Runs on the UI thread. Connected toys of type "nora" or "max" are disconnected first, with
     * the type compared without regard to case. Then the code is stored, the devices page is
     * selected and the camera permission flow begins.
     */
    public final void handleScannedCode(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Toy t : WearUtils.application.getBtWork().getToys()) {
                    if (t != null && (t.getType().toLowerCase().equals("nora".toLowerCase())||t.getType().toLowerCase().equals("max".toLowerCase()))) {
                        WearUtils.application.getBtWork().disconnect(t.getAddress());
                    }
                }
                setPendingQrCode(code);
                vpMainViewPage.setCurrentItem(0);
                requestCameraPermission();
            }
        });
    }

    /**
     * Mirrors whether webLoginMap has any entries; it is updated after every NotifyWebLogin event.
     */
    public boolean hasWebLogins = false;
    /**
     * Keyed by the event's message; a state above 0 adds an entry and any other state removes it.
     */
    public HashMap<String, ControlLinkFragment.NotifyWebLogin> webLoginMap = new HashMap<>();

    public String getPendingQrCode() {
        return pendingQrCode;
    }

    /**
     * Only on Android 6.0 and later, where the exemption request exists; an activity failure is
     * ignored.
     */
    public final void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = this.getPackageName();
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setData(Uri.parse("package:" + packageName));
                this.startActivityForResult(intent,1001);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * EventBus dispatches these overloads by event type. Connected with a smooth network shows the
     * connect icon, connected with a slow one shows the slow-net icon, and disconnected shows the
     * disconnect icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(ConnectStatusEvent event) {
        connectStatusIcon.setVisibility(View.VISIBLE);
        if (event.isConnect()){
            if (isNetworkSmooth){
                connectStatusIcon.setImageResource(R.mipmap.debug_connect);
            }else{
                connectStatusIcon.setImageResource(R.mipmap.debug_slownet);
            }
        }else{
            connectStatusIcon.setImageResource(R.mipmap.debug_disconnect);
        }

    }

    /**
     * Toy status changes are passed to the devices page when it exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(ToyStatusEvent event) {
        if (devicesFragment != null) {
            devicesFragment.onToyStatusEvent(event);
        }
    }

    /**
     * The banner view is logged only when the fixed button is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OrgyLogEvent event) {
        if (fixedButtonLayout.getVisibility() == View.GONE){
            OrgyLogUtil.getInstance().log("banner_view");
        }
    }

    //从官网扫描之后传递给App的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final WebSockQRCode event) {
        if (event != null) {
            if(!WearUtils.isEmpty(event.getQd())) {
                MyApplication.scannedToyId = event.getT();
                WearUtils.isEmpty(event.getT());
                openScannedUrlDelayed(event.getQd(), 2000);
            }
        }

    }

    /**
     * After the map and flag are updated, NotifyToyLink is posted so listeners refresh their link
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ControlLinkFragment.NotifyWebLogin wl) {
        if (wl != null) {
            if (wl.state > 0) {
                webLoginMap.put(wl.message, wl);
            } else {
                webLoginMap.remove(wl.message);
            }
            if (webLoginMap.entrySet().size() > 0) {
                hasWebLogins = true;
            } else {
                hasWebLogins = false;
            }
            EventBus.getDefault().post(new ControlLinkFragment.NotifyToyLink());
        }

    }
    /**
     * The float ball is shown only when setting data exists and app feedback is turned on. In
     * every other case both the float ball and the tip button are hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TipSetting s) {
        if (s != null) {
            if(s.getData() != null && s.getData().isOpenAppFeedback()){
                floatBall.setVisibility(View.VISIBLE);
            }else{
                bntTipScreen.setVisibility(View.GONE);
                floatBall.setVisibility(View.GONE);
            }


        } else {
            bntTipScreen.setVisibility(View.GONE);
            floatBall.setVisibility(View.GONE);
        }

    }

    /**
     * The website page refreshes its list only when the event's check flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ReloadWebHandler data) {
        if (data != null) {
            if(data.isCheck()){
                if (websiteFragment != null){
                    websiteFragment.refreshExistList();
                }

            }
        }
    }
    /**
     * controlId is JSON whose "data" field holds another JSON string. For example, data
     * {"creator":"lan","tid":"X"} gives isOpenPop true and lanAppName "X". Malformed JSON leaves
     * both defaults. With no session toy ids, or while the local socket server is open, the dialog
     * opens only for the "lan" case; otherwise it always opens and receives the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ChooseToyByControlHandler data) {
        boolean isOpenPop = false;
        String lanAppName = "";
        try {
            String controlId = new JSONObject(data.getControlId()).optString("data", "");
            if(!WearUtils.isEmpty(controlId)) {
                JSONObject aesDecodeData = new JSONObject(controlId);
                String creator = aesDecodeData.optString("creator", "");
                if(!WearUtils.isEmpty(creator) && creator.equals("lan")){
                    isOpenPop = true;
                    lanAppName = aesDecodeData.optString("tid", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(WearUtils.isEmpty(MyApplication.sessionToyIds) || WebSocketLocalServer.websocketServer.isOpen()) {
            if(isOpenPop) {
                ChooseControlToyDialog chooseControlToyDialog = new ChooseControlToyDialog(MainActivity.this,true,lanAppName);
                chooseControlToyDialog.show();
            }
        }else{
            ChooseControlToyDialog chooseControlToyDialog = new ChooseControlToyDialog(MainActivity.this,isOpenPop,lanAppName);
            chooseControlToyDialog.show();
        }
    }

    /**
     * Tells the website page to show its list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CamCodeRefreshEvent data) {
        if(websiteFragment != null && websiteFragment.isAdded()) {
            websiteFragment.showExistFragment();
        }
    }

    /**
     * Tells the website page to go back to its initial view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RTokenEndReflashEvent data) {
        if(websiteFragment != null && websiteFragment.isAdded()) {
            websiteFragment.showInitialFragment();
        }
    }
    /**
     * The sticky event is removed before starting WarmPromptActivity, so it is handled only once.
     */
    @Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CheckIsNewBean data) {
        EventBus.getDefault().removeStickyEvent(data);
        Intent intent = new Intent(MainActivity.this,WarmPromptActivity.class);
        intent.putExtra("data",data);
        startActivity(intent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ToyDfuEvent event) {
        this.onToyDfuEvent(event);
    }



    /**
     * Address and type of the latest DFU request, recorded before any permission prompt.
     */
    public String pendingDfuAddress;
    public boolean pendingDfuIsS43;
    /**
     * Opens the firmware update screen for the device; an empty id does nothing.
     */
    public final void openToyDfuActivity(String deviceId,boolean is43) {
        if(WearUtils.isEmpty(deviceId)){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dfu_toy_address_Id", deviceId);
        bundle.putBoolean("dfu_toy_iss43",is43);
        CommonUtils.startActivityWithBundle(MainActivity.this, ToyDfuActivity.class,bundle);
    }

    /**
     * On Android 10 and later the storage permission check is skipped; on earlier versions the
     * screen opens only after WRITE_EXTERNAL_STORAGE is granted.
     */
    public void onToyDfuEvent(final ToyDfuEvent event) {
        pendingDfuAddress = event.getAddress();
        pendingDfuIsS43 = event.isS43();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openToyDfuActivity(event.getAddress(),event.isS43());
        } else {
            requestStoragePermissionForDfu(event);
        }
    }

    /**
     * Opens the DFU screen only when every requested permission is granted. A permanent denial
     * opens the app's permission settings; any other denial is only logged.
     */
    public final void requestStoragePermissionForDfu(final ToyDfuEvent event) {
        XXPermissions.with(MainActivity.this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            openToyDfuActivity(event.getAddress(),event.isS43());
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            DXDLog.f("MainActivity", "method = openToyDfuActivity, 获取外部存储权限被永久拒绝授权");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        } else {
                            DXDLog.f("MainActivity", "method = openToyDfuActivity, 获取外部存储权限失败");
                        }
                    }
                });
    }

    /**
     * On grant the website page starts its scan, so this needs setupViewPager to have run. Every
     * denial shows the camera rationale dialog.
     */
    public void requestCameraPermission() {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            websiteFragment.startWebScan();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        showCameraPermissionRationale(permissions);
                    }
                });

    }

    /**
     * Does nothing when every permission is already granted. Otherwise it explains the request
     * first and asks only if the user confirms; a permanent denial shows the camera rationale
     * dialog with the denied list.
     */
    public final void requestAppPermissions() {

        if (XXPermissions.isGranted(this, permissions)) {
            return;
        }
        new CommonDialog(this, this.getString(R.string.app_request_permissions_notice),
                this.getString(R.string.common_confirm), this.getString(R.string.common_cancel),
                true, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                XXPermissions.with(MainActivity.this)
                        .permission(permissions)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions,
                                                  boolean allGranted) {
                                if (allGranted) {
                                    Log.i("MainActivity", "获取成功的权限" + Arrays.toString(MainActivity.this.permissions));
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions,
                                                 boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showCameraPermissionRationale(permissions);
                                } else {
                                    Log.i("MainActivity", "获取失败的权限");

                                }
                            }
                        });
            }

            @Override
            public void doCancel() {


            }
        }).show();

    }

    /**
     * Asked on every onCreate; a permanent denial sends the user to the app's permission settings
     * page.
     */
    public final void requestNotificationPermission() {
        XXPermissions.with(this)
                .permission("android.permission.POST_NOTIFICATIONS")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        }
                    }
                });
    }

    /**
     * Confirming opens the system permission page for the given permissions.
     */
    public final void showCameraPermissionRationale(@NonNull final List<String> permissionList) {
        new CommonDialog(this, this.getString(R.string.app_open_camera_permission),
                this.getString(R.string.common_confirm), this.getString(R.string.common_cancel),
                true, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                XXPermissions.startPermissionActivity(MainActivity.this, permissionList);

            }

            @Override
            public void doCancel() {

            }
        }).show();
    }

    //发起浏览器的逻辑
    public final void handleWebJumpIntent(Intent intent) {
        try {
            int type = intent.getIntExtra("type", 0);
            int jumpType = intent.getIntExtra("isJumpUrl", 0);
            if (type == 7218 && jumpType == 5413) {
                String url = intent.getStringExtra("url");
                if (!WearUtils.isEmpty(url)) {
                    url = url.trim();
                    Uri webUri = Uri.parse(url);
                    String scheme = webUri.getScheme();
                    if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                        return;
                    }
                    Intent intent2 = new Intent();
                    intent2.setData(webUri);//Url 就是你要打开的网址
                    intent2.setAction(Intent.ACTION_VIEW);
                    if (intent2.resolveActivity(this.getPackageManager()) != null) {
                        startActivity(intent2);
                    } else {
                        startActivity(Intent.createChooser(intent2, "Chooser"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the speed value carried by the event rather than the static flag; when the socket is
     * down the disconnect icon wins either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkSpeedStatus(NetWorkSpeedStatusEvent event) {
        connectStatusIcon.setVisibility(View.VISIBLE);
        if (MyApplication.webSocketClient.isConnected()){
            if (event.isNetWorkSpeedStatus()){
                connectStatusIcon.setImageResource(R.mipmap.debug_connect);
            }else{
                connectStatusIcon.setImageResource(R.mipmap.debug_slownet);
            }
        }else{
            connectStatusIcon.setImageResource(R.mipmap.debug_disconnect);
        }
    }

    /**
     * An empty code does nothing. Otherwise the website page is selected at once, and after
     * delayMs the application handler runs handleScannedCode, which then switches to the devices
     * page.
     */
    public final void openScannedUrlDelayed(final String code, int delayMs) {
        if (WearUtils.isEmpty(code))
            return;
        vpMainViewPage.setCurrentItem(1);
        WearUtils.application.handler.postDelayed(new Runnable()
        {
            public void run()
            {
                handleScannedCode(code);
            }
        }, delayMs);

    }

    public void setPendingQrCode(String code) {
        pendingQrCode = code;
    }

    /**
     * Shown here; the close icon set up in onCreate hides it again.
     */
    public void showPinTip() {
        pinTip.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the four pages, assigns the fragment fields and appends them to the shared list in
     * tab order.
     */
    public final List<BaseFragment> createFragments() {
        devicesFragment = new DevicesFragment();
        devicesFragment.setTitle(getString(R.string.tab_devices));
        fragments.add(devicesFragment);

        websiteFragment = new WebsiteFragment();
        websiteFragment.setTitle(getString(R.string.tab_website));
        fragments.add(websiteFragment);

        controlLinkFragment = new ControlLinkFragment();
        controlLinkFragment.setTitle(getString(R.string.tab_control_link));
        fragments.add(controlLinkFragment);

        browserFragment = new BrowserFragment();
        browserFragment.setTitle(getString(R.string.tab_browser));
        fragments.add(browserFragment);

        return fragments;
    }

    /** Makes bean the current feature log (null: none until the named feature's tab starts its own). */
    public void setLogsFeature(String feature, LogsFeatureBean bean) {
        // The bean is kept until the next onPageSelected passes it to LogsByFeature.addFeatureLog.
        logsFeatureBean = bean;
    }

    /**
     * An off-screen limit of 4 is more than the 3 neighbours four pages can have, so all pages
     * stay created; the adapter's empty destroyItem keeps them attached as well.
     */
    public final void setupViewPager() {
        fragments = createFragments();
        FragmentAdapter fa = new FragmentAdapter(fragments, getSupportFragmentManager());
        vpMainViewPage.setAdapter(fa);
        vpMainViewPage.setOffscreenPageLimit(4);
        tlMainIndicator.setupWithViewPager(vpMainViewPage);
        vpMainViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            // Called many times during a swipe, with arg0 as the left visible page. Each call
            // hides the keyboard from the control-link field and resets that page's feature log,
            // so the reset repeats while a swipe is in progress.
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (controlLinkFragment != null && controlLinkFragment.etControlTimes != null){
                    KeyBoardUtils.hideKeyboard(controlLinkFragment.etControlTimes,MainActivity.this);
                }
                if (arg0 == 0){
                    if (devicesFragment != null){
                        devicesFragment.resetLogsFeature();
                    }
                }
                if (arg0 == 1){
                    if (websiteFragment != null){
                        websiteFragment.resetLogsFeature();
                    }
                }
                if (arg0 == 3){
                    if (browserFragment != null) {
                        browserFragment.logBrowserAction();
                    }
                }
                if (arg0 == 2){
                    // Position 2 also tells listeners to refresh the toy link, and clears the
                    // current bean before the control-link page sets up its own.
                    EventBus.getDefault().post(new ControlLinkFragment.NotifyToyLink());
                    if (controlLinkFragment != null){
                        setLogsFeature("controlLink",null);
                        controlLinkFragment.initLogsFeature();
                    }
                }
            }

            // Logs whichever feature bean is current when a page becomes selected.
            @Override
            public void onPageSelected(int arg0) {
                LogsByFeature.addFeatureLog(logsFeatureBean);
            }
        });
    }

    /**
     * Serves the prebuilt fragment list by position and uses each fragment's title as its tab
     * label.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments;

        public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns the existing instance instead of creating a new one.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }

}
