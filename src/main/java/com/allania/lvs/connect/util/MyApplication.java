/*
 * Application object for the main process, holding shared state that the rest of the app reads
 * through getInstance, WearUtils.app and many static fields. onCreate returns at once in any other
 * process; in the main process it creates the Handler, Bluetooth work and local WebSocket server,
 * restores preferences, sets up image loading, Firebase and crash reporting, and reconnects
 * socket.io clients from saved URLs. It then starts async requests for toy config, connect config
 * and the CORS URL. A repeating Timer from restartSetInfoTimer posts local toy info and pings the
 * domain every setInfoPeriod seconds, and the connect-config response can change that period.
 * exitApp tears down links and listeners, then kills the process.
 */
package com.allania.lvs.connect.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.component.dxutilcode.lib.utils.Utils;
import com.dx.log.logapplication.service.ILogRemoteAidlInterface;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.Toaster;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.CheckIsNewBean;
import com.allania.lvs.connect.bean.ConnectConfig;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.LanSite;
import com.allania.lvs.connect.bean.LoadOrder;
import com.allania.lvs.connect.bean.ReloadWebHandler;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.SocketIoPathBean;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyConfigInfoBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.broadcase.NotificationSyncService;
import com.allania.lvs.connect.controlLink.ControlInstance;
import com.allania.lvs.connect.crash.CrashHandler;
import com.allania.lvs.connect.forbidden.ForbiddenKit;
import com.allania.lvs.connect.broadcase.BatteryReceiver;
import android.content.IntentFilter;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dxdlog.DXDLogKit;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.socketio.SocketIoLogClient;
import com.allania.lvs.connect.widget.AppMonitor;
import com.allania.lvs.connect.widget.CommonAdaptDialog;
import com.allania.lvs.connect.widget.webview.WebViewInitTask;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;
import com.allania.lvs.connect.works.tip.TipRunTimer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends MultiDexApplication, and attachBaseContext also calls MultiDex.install before onCreate
 * runs.
 */
public class MyApplication extends MultiDexApplication {
    /**
     * Set to true by checkNewVersion when the server reports no update, when the user answers the
     * dialog, or when parsing the reply throws.
     */
    public static boolean updateChecked = false;
    public static boolean loggingEnabled = true;
    public static final String TAG = MyApplication.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public static Map<String, String> stringMap = new HashMap<>();
    public static ScanGQMessage currentScanMessage = null;
    /**
     * Set to true in onServiceConnected and never cleared here; getLogRemoteService reads it to
     * decide whether to bind again after a disconnect.
     */
    public static boolean remoteServiceBound;

    /**
     * Returns the value just stored, so callers can use the assignment inline.
     */
    public static boolean setRemoteServiceBound(boolean remoteServiceBound) {
        MyApplication.remoteServiceBound = remoteServiceBound;
        return MyApplication.remoteServiceBound;
    }

    /**
     * Binder proxy for the remote log service; null before the first connection and again after
     * onServiceDisconnected.
     */
    public static com.dx.log.logapplication.service.ILogRemoteAidlInterface logRemoteService;

    public static com.dx.log.logapplication.service.ILogRemoteAidlInterface setLogRemoteService(com.dx.log.logapplication.service.ILogRemoteAidlInterface logRemoteService) {
        MyApplication.logRemoteService = logRemoteService;
        return MyApplication.logRemoteService;
    }

    /**
     * Static reference set through setMainActivity; checkNewVersion needs both this and
     * currentActivity to be non-null before it shows anything.
     */
    public static MainActivity mainActivity;

    /**
     * Created in onCreate, so putExtra works only after onCreate has run in the main process.
     */
    public Map<String, Object> extras;
    /**
     * Scan messages keyed by string; reportScanMessagesToService reports each one, and exitApp
     * cancels each one's report.
     */
    public static Map<String, ScanGQMessage> scanMessages = new HashMap<>();

    public BtWork btWork;

    /**
     * Can be null after setCurrentActivity(null); lastActivity still holds the most recent
     * non-null activity.
     */
    public static Activity currentActivity;

    /**
     * Never cleared by setCurrentActivity, so exitApp can still finish the last shown activity
     * after the current one is set to null.
     */
    public static Activity lastActivity;
    public String pendingRequest;
    /**
     * Built in onCreate with the no-argument constructor on the main thread, so it posts to the
     * main looper; restartSetInfoTimer and postSetInfo depend on that.
     */
    public Handler handler;

    /**
     * Replaced, never reused: restartSetInfoTimer cancels the old Timer and schedules a new one.
     */
    public Timer setInfoTimer;
    public static MyApplication instance;
    public static DisplayImageOptions imageOptions;
    public static WebSocketLocalServer localServer;
    public static FirebaseAuth firebaseAuth;
    public static FirebaseAuth.AuthStateListener authListener;
    public static WebSocketClient webSocketClient;
    public int lastErrorCode = -1;
    /** Phone battery level in percent (BatteryReceiver), -1 until known. */
    public int batteryLevel = -1;
    /** Set when a scan added a toy (SearchDevicesFragment). */
    public static boolean toyAdded = false;
    /**
     * Created with the object itself, so it exists even in processes where onCreate returns early.
     */
    public final com.allania.btservice.ScanManager scanManager = new com.allania.btservice.ScanManager();

    public boolean firstRun = true;

    public int retryCount = 0;
    public Map<String, Integer> lanSiteStatus = new HashMap<>();
    public boolean toyStatusChanged = false;

    public int lastVersion = -1;
    public int errorCount = 0;

    public static String sessionToyIds;
    public static String controlToyId;

    public FirebaseAnalytics analytics = null;

    /**
     * Preference key for the persisted uid read in onCreate.
     */
    public String controlLinksUidKey = "control_links_uid_key";
    /**
     * Preference key for the set-info period, in seconds, written when the connect config changes
     * it.
     */
    public String setInfoPeriodKey = "set_info_period_key";

    /**
     * Read from the CV_KEY preference in onCreate and sent as "cv" by reloadConfig.
     */
    public String configVersion = "0";
    /**
     * Loaded in onCreate, with a new random UUID as the default when nothing is stored under
     * controlLinksUidKey.
     */
    public String uid = "";

    public String deviceName = "";

    public String connectName = "";

    public static String scannedToyId;
    public static boolean reportingStopped = false;
    public String wtoken = "";
    /**
     * Recipient of the last sendToyList call, recorded even when no WebSocket client existed to
     * send it.
     */
    public String lastTo = "";
    public String linkToyIds = "";

    /**
     * Set by checkCorsUrl only when the server returns a non-empty corsUrl; otherwise it keeps its
     * earlier value, null at start.
     */
    public static String corsUrl = null;

    /**
     * Timer period in seconds for set-info and ping. initApp replaces it with the stored value,
     * and requestConnectConfig may change it again.
     */
    public static int setInfoPeriod = 179;

    /**
     * Filled in onCreate from isAndroid10OrLater.
     */
    public static boolean android10OrLater = false;

    public TipSetting tipSetting = null;
    public TipRunTimer tipTimer = null;

    /**
     * Read and written only inside synchronized(this) blocks by its getter and setter.
     */
    public boolean backgrounded = false;
    public boolean foregrounded = true;

    /**
     * SDK_INT greater than 28 means API 29, Android 10, or newer.
     */
    static public boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT > 28;
    }

    /**
     * Does nothing when the map is empty; otherwise it calls reportToService on every stored
     * message in map order.
     */
    static public void reportScanMessagesToService() {
        if (scanMessages != null && scanMessages.size() > 0) {
            for (Map.Entry<String, ScanGQMessage> entry : scanMessages.entrySet()) {
                entry.getValue().reportToService();
            }
        }
    }

    /**
     * Finds this package's process in the running list. Any importance other than
     * IMPORTANCE_FOREGROUND, such as visible or service, counts as background. The method also
     * returns false when the list is null or has no entry for this package.
     */
    public boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Log.i("后台", appProcess.processName);
                        return true;

                    } else {
                        Log.i("前台", appProcess.processName);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static boolean webSocketReconnecting = false;
    /**
     * Preference key under which loadToyConfig keeps the encrypted toy config.
     */
    public static final String TOY_CONFIG_KEY = WearUtils.key("configToy");


    /**
     * Called from onCreate after handler and btWork exist. WearUtils.setApp comes first because
     * later helpers read WearUtils.app. The WebSocketLocalServer is built here, before
     * loadToyConfig and pingDomain use localServer.
     */
    private void initApp() {
        WearUtils.setApp(this);
        Utils.init(this);
        DXComponentsKit.init();
        WearUtils.deviceInfo = WearUtils.getDeviceInfo(this);
        WearUtils.setConfig(null);
        LogUtils.init(this);
        WearUtils.initDevice(this);
        WearUtils.appVersion = getPackageInfo(this).versionName;
        WearUtils.initSettings();
        HttpUtils.sessionId = SPUtils.get(this, "JSESSIONID", "");
        HttpUtils.rememberMeCookie = SPUtils.get(this, "SPRING_SECURITY_REMEMBER_ME_COOKIE", "");
        localServer = new WebSocketLocalServer(this);
        try {
            // Reads the stored period with 179 as the default. Values of 1 or less become 180; for
            // example, a stored 1 gives 180 and a stored 300 stays 300. If the stored object is
            // not an Integer, the cast throws and the catch restores 179.
            Integer period = (Integer) SPUtils.getObject(WearUtils.app, setInfoPeriodKey, 179);
            if (!WearUtils.isNull(period)) {
                setInfoPeriod = period;
                if (setInfoPeriod <= 1) {
                    setInfoPeriod = 180;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setInfoPeriod = 179;
        }

        // Posts to the main Handler, so the Timer is scheduled only after onCreate returns and the
        // looper runs the post, with whatever setInfoPeriod holds then.
        restartSetInfoTimer();
        AppMonitor.getInstance().init(this);
        InitUtils.fetchFeaturesConfig();

        // One-time clear: while NEW_DATA reads zero or less, Cookies_Prefs is wiped with a
        // synchronous commit and NEW_DATA becomes 1, so later launches skip the clear.
        try {
            int newDataVersion = Helper_SharedPreferences.readInt("NEW_DATA");
            if (newDataVersion <= 0) {
                SharedPreferences.Editor spEditor = getSharedPreferences("Cookies_Prefs", MODE_PRIVATE).edit();
                spEditor.clear();
                spEditor.commit();
                Helper_SharedPreferences.saveInt("NEW_DATA", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null while a binding request is registered, which stops bindLogService from registering
     * a second connection.
     */
    private ServiceConnection logServiceConnection;

    /**
     * The service is bound only while no interface is held. It is found by action and package in a
     * separate app, and if that app is absent, bindService binds nothing. A registered
     * ServiceConnection is kept, and no new one is registered while it exists.
     */
    public void bindLogService() {
        if (logRemoteService == null && logServiceConnection == null) {
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    setRemoteServiceBound(true);
                    setLogRemoteService(com.dx.log.logapplication.service.ILogRemoteAidlInterface.Stub.asInterface(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    setLogRemoteService(null);
                }
            };

            Intent intent = new Intent();
            intent.setAction("com.dx.log.logapplication.service.MyRemoteService");
            intent.setPackage("com.dx.log.logapplication");
            logServiceConnection = connection;
            if (!bindService(intent, connection, BIND_AUTO_CREATE)) {
                // A failed bindService clears the guard, so a later call can try to bind again.
                logServiceConnection = null;
            }
        }
    }

    /**
     * Both blocks lock the same monitor, and Java monitors are reentrant, so this is one lock held
     * for the read.
     */
    public boolean isBackgrounded() {
        synchronized (this) {
            synchronized (this) {
                return backgrounded;
            }
        }
    }

    public boolean isForegrounded() {
        synchronized (this) {
            synchronized (this) {
                return foregrounded;
            }
        }
    }

    /**
     * Returns null when the package lookup throws, after printing the stack trace.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public boolean hasBluetoothLe() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Pairs the server's privacy and terms keys and URLs with the keys stored earlier in Base64
     * form. The bean is posted as a sticky EventBus event only when privacyUpdate or termsUpdate
     * reports a change, so a subscriber that registers later still receives it. The map values are
     * taken as Strings, and the caller wraps this call in try.
     */
    private void checkPrivacyAndTerms(LinkedTreeMap<String, String> map) {
        CheckIsNewBean checkIsNewBean = new CheckIsNewBean();
        checkIsNewBean.setPrivacyUrl(map.get("privacyUrl"));
        checkIsNewBean.setPrivacyKey(map.get("privacyKey"));
        checkIsNewBean.setTermsKey(map.get("termsKey"));
        checkIsNewBean.setTermsUrl(map.get("termsUrl"));

        checkIsNewBean.setOldPrivacyKey(Helper_SharedPreferences.readBase64String("privacyKey"));
        checkIsNewBean.setOldTermsKey(Helper_SharedPreferences.readBase64String("termsKey"));
        if (checkIsNewBean.privacyUpdate() || checkIsNewBean.termsUpdate()) {
            EventBus.getDefault().postSticky(checkIsNewBean);
        }
    }

    /**
     * Only a numeric "type" of 2 yields a bean. Gson's JsonElement.toString keeps the quotes of a
     * string, so "2" becomes "\"2\"" and Integer.valueOf throws. A missing key gives "null", which
     * also throws. Both cases are caught, and the method returns null.
     */
    private ScanGQMessage.Type2Bean parseType2Bean(String scanMessage) {
        ScanGQMessage.Type2Bean type2Bean = null;
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(scanMessage);
            if (!WearUtils.isEmpty("" + jsonObject.get("type"))) {
                ScanGQMessage message = new ScanGQMessage(Integer.valueOf("" + jsonObject.get("type")));
                message.setData(jsonObject.get("data"));
                if (message.getType() == 2) {
                    type2Bean = message.getType2Bean();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type2Bean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once in every process of the app. Any process whose name
        // differs from the package name returns here, including the case where getProcessName
        // returns null, so instance stays null in those processes.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!getPackageName().equals(processName)) {
            return;
        }
        instance = this;

        // Must exist before initApp, whose restartSetInfoTimer posts to it.
        handler = new Handler();

        android10OrLater = isAndroid10OrLater();
        Toaster.init(this);
        WebViewInitTask.init(this);
        extras = new HashMap<>();
        btWork = BtWork.getInstance();
        btWork.init(this);
        // Runs after btWork.init, so the helpers it starts can already reach the Bluetooth work.
        initApp();
        foregrounded = true;


        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());


        // Image loader with an unlimited disk cache in WearUtils.getCacheDir and MD5-hashed file
        // names. It keeps only one decoded size of each image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiscCache(WearUtils.getCacheDir()))
                .build();
        ImageLoader.getInstance().init(config);

        // Shared display options: the app icon shows while loading, images are cached on disk but
        // not in memory, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        imageOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon)
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

        uid = SPUtils.get(WearUtils.app, controlLinksUidKey, UUID.randomUUID().toString());
        configVersion = SPUtils.get(WearUtils.app, "CV_KEY", "0");
        Log.e(TAG, "onCreate CV: " + configVersion);
        // Any Firebase setup failure is only logged, and startup continues. The auth listener just
        // logs sign-in and sign-out.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            FirebaseMessaging.getInstance().subscribeToTopic("notification");
            firebaseAuth = FirebaseAuth.getInstance();
            authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                    } else {
                        Log.d(TAG, "onAuthStateChanged:signed_out");
                    }
                }
            };
            if (firebaseAuth != null) {
                firebaseAuth.addAuthStateListener(authListener);
            }
        } catch (Exception e) {
            Log.d(TAG, "FirseBase.onAuth Error:" + e.getMessage());
            System.out.println("FirseBase.onAuth Error:" + e.getMessage());
        }
        // The client is created before loadToyConfig and reloadConfig, because the retry in
        // requestConnectConfig checks webSocketClient.
        webSocketReconnecting = false;
        webSocketClient = new WebSocketClient(WearUtils.app);
        // Each of these three calls starts an async request, and their responses can arrive in any
        // order.
        loadToyConfig();
        reloadConfig();
        checkCorsUrl();

        // Runs only when a socket.io URL is saved. If website rows of type 0 exist, the stored
        // path and URL are decrypted and the log client connects; otherwise cleanupConnections is
        // called with "0".
        if (!WearUtils.isEmpty(SPUtils.get(this, WearUtils.key("socket_io_url_key"), ""))) {
            if (DaoUtils.getWebsiteDao().findWebsiteAllType0() != null && DaoUtils.getWebsiteDao().findWebsiteAllType0().size() > 0) {
                String socketPath = AESUtil.decryptWithStoredKey(SPUtils.get(this, WearUtils.key("socket_io_path_key"), ""));
                String socketUrl = AESUtil.decryptWithStoredKey(SPUtils.get(this, WearUtils.key("socket_io_url_key"), ""));
                SocketIoLogClient.getInstance().connect(new SocketIoPathBean(socketUrl, socketPath));
            } else {
                LoginUtil.cleanupConnections("0");
            }
        }

        // Same pattern for the uid socket.io link, using any website rows. After connecting it
        // also reloads the websites, and with no rows it calls cleanupConnections with an empty
        // string.
        if (!WearUtils.isEmpty(SPUtils.get(this, WearUtils.key("uid_socket_io_url_key"), ""))) {
            if (DaoUtils.getWebsiteDao().findAllWebsite() != null && DaoUtils.getWebsiteDao().findAllWebsite().size() > 0) {
                String socketPath = AESUtil.decryptWithStoredKey(SPUtils.get(this, WearUtils.key("uid_socket_io_path_key"), ""));
                String socketUrl = AESUtil.decryptWithStoredKey(SPUtils.get(this, WearUtils.key("uid_socket_io_url_key"), ""));
                SocketIoClient.getInstance().connect(new SocketIoPathBean(socketUrl, socketPath));
                DxLiveUtil.getInstance().loadWebsites();
            } else {
                LoginUtil.cleanupConnections("");
            }
        }

        tipTimer = new TipRunTimer();
        // Notification channels exist only from API 26, so the DFU channel is created only there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }

        // Sends reports held from earlier runs, then turns on crash collection for this run.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.sendUnsentReports();
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);

        if (firebaseCrashlytics.didCrashOnPreviousExecution()) {
            Log.e(TAG, "onCreate: sssssssssssssssssssssssssss");
        }
        // 唯一标示符
        DeviceIdentifier.register(this);
        DXDLogKit.init();
        ForbiddenKit.init();
        // The phone battery (BATTERY_CHANGED is only delivered to registered receivers) for set-info.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Registration happens at the end of onCreate, and batteryLevel keeps -1 until the
        // receiver reports a value.
        BroadcastHelper.registerReceiver(this, new BatteryReceiver(), batteryFilter);
    }

    /**
     * Null before onCreate and in every process other than the main one.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * remoteServiceBound is set on the first connection and never cleared. After a disconnect,
     * the existing binding is kept for the system to reconnect, and this call still returns null
     * until onServiceConnected runs. Before any connection has happened, it never binds.
     */
    public static ILogRemoteAidlInterface getLogRemoteService() {
        if (remoteServiceBound && logRemoteService == null) {
            WearUtils.app.bindLogService();
        }
        return logRemoteService;
    }

    public String getDefaultUser() {
        return "robin";
    }


    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        MyApplication.mainActivity = mainActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Copies each parameter into a Bundle as a string; a null or empty map gives an empty Bundle.
     * Nothing is logged when analytics failed to initialize or when the name is empty.
     */
    public void logAnalyticsEvent(String name, HashMap<String, String> params) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            if (!WearUtils.isEmpty(name)) {
                analytics.logEvent(name, bundle);
            }
        }
    }

    /**
     * A null default adapter means the device has no Bluetooth; that case logs B0004 and returns
     * false. Otherwise the adapter's enabled state is returned.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            LogUtils.logError("B0004", "");
            return false;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the Timer thread after each set-info tick. It requests /ping on the domain IP at the
     * local server's httpPort. A 200 code logs E0003 with the LAN ports, another reply logs E0004,
     * and an empty reply or a failure logs nothing.
     */
    private void pingDomain() {
        final DomainBean domainBean = WearUtils.getDomainBean();
        if (domainBean == null) {
            LogUtils.logError("E0004", "");
            return;
        }

        String ip = domainBean.getIp();
        if (domainBean.isIpv6()) {
            ip = "[" + ip + "]";
        }
        final String host = ip;
        HttpUtils.doGetAsync("http://" + host + ":" + localServer.httpPort + "/ping", new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (!WearUtils.isEmpty(result)) {
                    NormalResponse normalResponse = new Gson().fromJson(result, NormalResponse.class);
                    if (normalResponse != null && normalResponse.getCode() == 200) {
                        LogUtils.logError("E0003",
                                "http://" + host + ":" + localServer.lanHttpPort + "  HTTPS:" + localServer.lanHttpsPort);
                    } else {
                        LogUtils.logError("E0004", "");
                    }
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }

    /**
     * Asks the server for a CORS URL. The reply data is cast to a map, and only a non-empty
     * corsUrl value replaces the static field. Cast or parse failures are printed and ignored.
     */
    public void checkCorsUrl() {
        NetworkNewUtils.getInstance(WearUtils.app).post("/app/corsUrl", new HashMap<>(), new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e(TAG, "checkCorsUrl: " + data);
                if (!WearUtils.isEmpty(data)) {
                    try {
                        NormalResponse normalResponse = new Gson().fromJson(data, NormalResponse.class);
                        if (normalResponse != null && normalResponse.isResult() && normalResponse.getData() != null) {
                            LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) normalResponse.getData();
                            Object cors = result.get("corsUrl");
                            if (cors != null && !WearUtils.isEmpty(cors.toString())) {
                                corsUrl = cors.toString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(NetException e) {

            }
        });
    }

    /**
     * Collects the distinct non-empty platforms of type-2 websites whose scanType is 2 and joins
     * them with commas. For example, platforms A, B and A give "A,B", in HashMap order. It asks
     * TokenUtils for the WebSocket URL and then requests the connect config with cv, uid, lanSites
     * and the app and device details.
     */
    public void reloadConfig() {
        String cv = configVersion;
        // This local variable shadows the deviceName field, which is left unchanged.
        String deviceName = WearUtils.getDeviceName();
        List<Website> websites = DaoUtils.getWebsiteDao().findWebsiteAllType2();
        String lanSites = "";
        if (websites != null) {
            Map<String, String> map = new HashMap<>();
            for (Website website : websites) {
                if (website.getScanType() == 2) {
                    if (!WearUtils.isEmpty(website.getPlatform())) {
                        map.put(website.getPlatform(), website.getPlatform());
                    }
                }
            }
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                lanSites += iterator.next() + ",";
            }
            //remove last comma
            if (lanSites.endsWith(",")) {
                lanSites = lanSites.substring(0, lanSites.length() - 1);
            }
        }
        TokenUtils.fetchWebSocketUrl(uid, deviceName, websites);

        Map<String, Object> map = new HashMap<>();
        Log.d(TAG, "reLoadconfig: " + cv);
        map.put("cv", cv);
        map.put("uid", uid);
        map.put("lanSites", lanSites);
        map.put("v", "2");
        map.put("appv", WearUtils.appVersion);
        map.put("platform", "android");
        map.put("deviceName", deviceName);
        requestConnectConfig(map);
    }

    /**
     * Sends a type-132 message with a "gtd" payload through the shared WebSocket client. The
     * payload maps each selected toy's id to its id, name, status, nickname, generation version,
     * firmware version and battery. Toys are keyed by id, so a later toy with the same id, or
     * another toy whose id is empty, replaces an earlier one. Any exception is printed, and
     * nothing is sent.
     */
    public void sendToyList(String to) {
        Map<String, Object> message = new HashMap<>();
        try {
            Map<String, Object> toys = new HashMap<>();
            for (Toy toy : btWork.getToys()) {
                if (!toy.isSelect()) {
                    continue;
                }
                Map<String, Object> toyInfo = new HashMap<>();
                String deviceType = toy.getDeviceType();
                String firmwareVersion = "";
                String id;
                // the toy id is the third part of the device type, without a trailing ';'
                if (!WearUtils.isEmpty(deviceType) && deviceType.split(":").length == 3) {
                    id = toy.getDeviceType().split(":")[2].toLowerCase();
                    if (id.endsWith(";")) {
                        id = id.substring(0, id.length() - 1);
                    }
                } else {
                    id = "";
                }
                toyInfo.put("id", id);
                toyInfo.put("name", toy.getType());
                int status;
                // Only selected toys reach this point, so a simple toy is always reported with
                // status 1. Other toys report 1 or 0 from btWork.isToyConnected.
                if (toy.getSimpleToy() == 1 && toy.isSelect()) {
                    status = 1;
                } else {
                    status = -1;
                }
                toyInfo.put("status", status == -1 ? (btWork.isToyConnected(toy.getAddress()) ? 1 : 0) : status);
                toyInfo.put("nickName", toy.getReName());
                toyInfo.put("version", toy.getGenerationVersion());
                if (toy.getVersion() != null) {
                    firmwareVersion = String.valueOf(toy.getVersion());
                }
                toyInfo.put("fVersion", firmwareVersion);
                // A battery of zero or less is sent as -1.
                int battery = -1;
                if (toy.getBattery() > 0) {
                    battery = toy.getBattery();
                }
                toyInfo.put("battery", battery);
                toys.put(id, toyInfo);
            }
            message.put("type", "132");
            message.put("to", to);
            Map<String, Object> data = new HashMap<>();
            data.put("type", "gtd");
            data.put("data", toys);
            message.put("data", data);
            if (WearUtils.app != null) {
                if (webSocketClient != null) {
                    webSocketClient.send(WearUtils.gson.toJson(message));
                }
            }
            lastTo = to;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the config request. An empty reply or a network error schedules the same request again
     * after 15 seconds, but only while a WebSocket client exists without a WebSocket manager. The
     * retry repeats as long as that holds.
     */
    private void requestConnectConfig(Map<String, Object> map) {
        NetworkNewUtils.getInstance(WearUtils.app).post("/app/config/connect", map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (WearUtils.isEmpty(data)) {
                        WearUtils.app.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webSocketClient != null && !webSocketClient.hasWsManager()) {
                                    requestConnectConfig(map);
                                }
                            }
                        }, 15 * 1000L);
                        return;
                    }
                    NormalResponse normalResponse = new Gson().fromJson(data, NormalResponse.class);
                    if (normalResponse != null && normalResponse.isResult()
                            && normalResponse.getData() != null) {
                        LinkedTreeMap result = (LinkedTreeMap) normalResponse.getData();
                        ConnectConfig connectConfig = new ConnectConfig(result);
                        try {
                            // Privacy and terms parsing is kept in its own try, so a failure there
                            // still lets the period, domain and LAN config be applied.
                            checkPrivacyAndTerms(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The period defaults to 180. A given value is parsed as a double,
                        // truncated, and raised to at least 10. For example, "25.7" gives 25, "5"
                        // gives 10, and unparsable text gives 180.
                        Integer period = 180;
                        if (!WearUtils.isEmpty(connectConfig.getSetInfoPeriod())) {
                            try {
                                Double origin = Double.valueOf(connectConfig.getSetInfoPeriod());
                                period = origin.intValue();
                                period = period > 10 ? period.intValue() : 10;
                            } catch (Exception e) {
                                e.printStackTrace();
                                period = 180;
                            }
                        }
                        // The Integer is unboxed, so this compares values. Only a real change is
                        // stored and restarts the Timer.
                        if (period != setInfoPeriod) {
                            setInfoPeriod = period;
                            SPUtils.put(WearUtils.app, setInfoPeriodKey, period);
                            restartSetInfoTimer();
                        }

                        connectName = connectConfig.getName();
                        Log.e(TAG, "onSuccess: " + data);
                        if (!TextUtils.equals(WearUtils.apiDomain, connectConfig.getApiDomain())) {
                            WearUtils.apiDomain = connectConfig.getApiDomain();
                        }
                        WearUtils.setConfig(connectConfig);
                        // The decrypted LAN config is a JSON array. Wrapping it as {"lanConfig":
                        // ...} lets Gson fill LanSite's lanConfig list.
                        if (!WearUtils.isEmpty(connectConfig.getLanConfig())) {
                            String decrypt = AESUtil.decryptWithBean(connectConfig.getLanConfig());
                            String jsonStr = "{\"lanConfig\":" + decrypt + "}";
                            LanSite site = WearUtils.gson.fromJson(jsonStr, LanSite.class);
                            boolean needReload = false;
                            if (site != null) {
                                // For each server entry, every stored website with that platform
                                // and a type-2 scan message is compared field by field. Heart,
                                // callback and debug are written into the scan message, while
                                // enable and base level are written onto the website. A changed
                                // row gets its rebuilt scan message and is saved.
                                for (LanSite.Bean bean : site.getLanConfig()) {
                                    List<Website> websites = DaoUtils.getWebsiteDao().findWebsiteByplatform(bean.getPlatform());
                                    if (websites != null) {
                                        for (Website website : websites) {
                                            ScanGQMessage.Type2Bean type2Bean = parseType2Bean(website.getScanMessage());
                                            if (type2Bean != null) {
                                                boolean msgNeedUp = false;
                                                if (bean.getHeartToInt() != type2Bean.getHeartToInt()) {
                                                    type2Bean.setHeart(bean.getHeart());
                                                    msgNeedUp = true;
                                                    needReload = true;
                                                }
                                                if (!bean.getCallback().equals(type2Bean.getCallback())) {
                                                    type2Bean.setCallback(bean.getCallback());
                                                    msgNeedUp = true;
                                                    needReload = true;
                                                }
                                                if (website.isEnable() != bean.isEnable()) {
                                                    website.setEnabled(bean.isEnable() ? 1 : 0);
                                                    needReload = true;
                                                    msgNeedUp = true;
                                                }
                                                if (website.isDebugByType2() != bean.isDebug()) {
                                                    type2Bean.setIsDebug(bean.isDebug);
                                                    needReload = true;
                                                    msgNeedUp = true;
                                                }
                                                if (website.getBaseLevel() != (bean.getBaseLevel() ? 1 : 0)) {
                                                    website.setBaseLevel(bean.getBaseLevel() ? 1 : 0);
                                                    needReload = true;
                                                    msgNeedUp = true;
                                                }
                                                if (msgNeedUp) {
                                                    website.setScanMessage(type2Bean.getScanMessage());
                                                    DaoUtils.getWebsiteDao().update(website);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // One ReloadWebHandler event is posted after all entries are checked,
                            // and only if at least one website changed.
                            if (needReload) {
                                ReloadWebHandler reloadWebHandler = new ReloadWebHandler(true);
                                EventBus.getDefault().post(reloadWebHandler);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetException e) {
                WearUtils.app.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocketClient != null && !webSocketClient.hasWsManager()) {
                            requestConnectConfig(map);
                        }
                    }
                }, 15 * 1000L);
            }
        });
    }

    /**
     * On first run, copies the bundled ConfigToy.txt into preferences; later runs use the
     * preference, which may hold a newer server copy. The text is decrypted and parsed. "dv" is
     * passed with data.info to Toy.setToyConfig, and data.order becomes the web works load order
     * when its error and order parts are both present. Local failures are caught, so the
     * lastUpdate request below is still sent.
     */
    public void loadToyConfig() {
        try {
            String data = null;
            if (!SPUtils.contains(this, TOY_CONFIG_KEY)) {
                data = WearUtils.readStream(getAssets().open("ConfigToy.txt"));
                SPUtils.put(this, TOY_CONFIG_KEY, data);
            } else {
                data = SPUtils.get(this, TOY_CONFIG_KEY, "");
            }
            if (!WearUtils.isEmpty(data)) {
                String decrypt = AESUtil.decryptAuto(data);
                Log.d(TAG, "getToyConfig: " + decrypt);
                JSONObject jsonObject = JSON.parseObject(decrypt);
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                int apiVersion = jsonObject.getIntValue("dv");
                String info = jsonObjectData.getString("info");
                Log.d(TAG, "onSuccess231info: " + info);
                if (!WearUtils.isEmpty(info)) {
                    List<ToyConfigInfoBean> array = JSON.parseArray(info, ToyConfigInfoBean.class);
                    if (array != null && array.size() > 0) {
                        Toy.setToyConfig(apiVersion, array);
                    }
                }
                String order = jsonObjectData.getString("order");
                Log.d(TAG, "onSuccess231order: " + order);
                if (!WearUtils.isEmpty(order)) {
                    LoadOrder loadOrder = WearUtils.gson.fromJson(order, LoadOrder.class);
                    if (order != null && loadOrder.getError() != null && loadOrder.getOrder() != null) {
                        localServer.webWorks.loadOrder = loadOrder;
                        localServer.webWorks.applyLoadOrder();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appType", "connect");
        map.put("platform", "android");
        map.put("appVersion", LogUtils.getVersionName());
        // Sends Toy.ConfigVersion as it stands after the local config has been applied.
        map.put("dataVersion", Toy.ConfigVersion);
        NetworkNewUtils.getInstance(WearUtils.app).postJson("/app/toy/config/lastUpdate", map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!WearUtils.isEmpty(data)) {
                    NormalResponse normalResponse = new Gson().fromJson(data, NormalResponse.class);
                    if (normalResponse != null && normalResponse.isResult() && normalResponse.getData() != null) {
                        if (WearUtils.isEmpty(normalResponse.getData().toString())) {
                            return;
                        }
                        // The raw encrypted data is stored before it is decrypted, so the next
                        // launch starts from this copy. Parsing then follows the same steps as the
                        // local path.
                        SPUtils.put(MyApplication.this, TOY_CONFIG_KEY, normalResponse.getData());
                        String decrypt = AESUtil.decryptAuto((String) normalResponse.getData());
                        if (decrypt != null) {
                            Log.e(TAG, "TOY_COFIG_UPDATE: " + decrypt);
                            JSONObject jsonObject = JSON.parseObject(decrypt);
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            int apiVersion = jsonObject.getIntValue("dv");
                            String info = jsonObjectData.getString("info");
                            if (!WearUtils.isEmpty(info)) {
                                List<ToyConfigInfoBean> array = JSON.parseArray(info, ToyConfigInfoBean.class);
                                if (array != null && array.size() > 0) {
                                    Toy.setToyConfig(apiVersion, array);
                                }
                            }
                            String order = jsonObjectData.getString("order");
                            if (!WearUtils.isEmpty(order)) {
                                Log.d(TAG, "onSuccess231order: " + order);
                                LoadOrder loadOrder = WearUtils.gson.fromJson(order, LoadOrder.class);
                                if (order != null && loadOrder.getError() != null && loadOrder.getOrder() != null) {
                                    localServer.webWorks.loadOrder = loadOrder;
                                    localServer.webWorks.applyLoadOrder();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(NetException e) {

            }
        });
    }

    /**
     * SetInfoUtils.setLocalToy always runs on the main thread. A call from the Timer thread is
     * posted to the main Handler.
     */
    public void postSetInfo() {
        Thread mThread = Thread.currentThread();
        if (mThread == Looper.getMainLooper().getThread()) {
            SetInfoUtils.setLocalToy(this);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SetInfoUtils.setLocalToy(MyApplication.this);
                }
            });
        }
    }

    /**
     * The body runs on the main thread, so the cancel and replacement happen in posting order. The
     * new Timer first fires after 30 seconds and then every setInfoPeriod seconds; for example,
     * 179 gives 179000 ms. Each tick runs postSetInfo, which moves to the main thread, and runs
     * pingDomain on the Timer thread.
     */
    private void restartSetInfoTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (setInfoTimer != null) {
                        setInfoTimer.cancel();
                        setInfoTimer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setInfoTimer = new Timer();
                setInfoTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        postSetInfo();
                        pingDomain();
                    }
                }, 30000, setInfoPeriod * 1000);
            }
        });
    }

    /**
     * Asks the server for a newer version and shows the update dialog on the main activity. The
     * reply is read as raw JSON whose "version" object holds result, force, url and changes. A
     * false result marks the check done without a dialog. An empty url returns without setting
     * updateChecked.
     */
    public static void checkNewVersion() {
        Map<String, Object> map = new HashMap<>();
        map.put("appType", "lvsConnect");
        map.put("platform", "android");
        map.put("version", LogUtils.getVersionName());
        NetworkNewUtils.getInstance(WearUtils.app).post("/chat/loadServ", map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (!WearUtils.isEmpty(data) && MyApplication.getCurrentActivity() != null
                        && MyApplication.getMainActivity() != null) {
                    MyApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(getTag(), "run: " + data);
                                Map<String, Object> normalResponseData = (Map<String, Object>) WearUtils.gson.fromJson(data, HashMap.class);
                                Map<String, Object> version = (Map<String, Object>) normalResponseData.get("version");
                                boolean result = WearUtils.isTrue((Boolean) version.get("result"));
                                if (!result) {
                                    updateChecked = true;
                                    return;
                                }
                                boolean force;
                                force = WearUtils.isTrue((Boolean) version.get("force"));

                                final String url = (String) version.get("url");
                                String changes = MyApplication.getMainActivity().getString(R.string.common_newVersionTip);
                                if (version.get("changes") != null) {
                                    changes = (String) version.get("changes");
                                }
                                String cancel = MyApplication.getMainActivity().getString(R.string.common_cancel);
                                // With a forced update, the negative button reads exit instead of
                                // cancel, and doCancel quits the app.
                                String exit = force ? MyApplication.getMainActivity().getString(R.string.common_exit) : cancel;
                                if (WearUtils.isEmpty(url)) {
                                    return;
                                }

                                CommonAdaptDialog updateDialog = new CommonAdaptDialog(MyApplication.getMainActivity(),
                                        changes,
                                        MyApplication.getMainActivity().getString(R.string.common_update),
                                        exit,
                                        false,
                                        new CommonAdaptDialog.ClickListener() {
                                            @Override
                                            public void doConfirm() {
                                                updateChecked = true;
                                                Intent intent = new Intent();
                                                intent.setAction("android.intent.action.VIEW");
                                                Uri downloadUrl = Uri.parse(url);
                                                intent.setData(downloadUrl);
                                                MyApplication.getMainActivity().startActivity(intent);
                                                MyApplication.exitApp();
                                            }

                                            @Override
                                            public void doCancel() {
                                                updateChecked = true;
                                                if (force) {
                                                    MyApplication.exitApp();
                                                }
                                            }
                                        });
                                updateDialog.show();
                            } catch (Exception e) {
                                updateChecked = true;
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(NetException e) {

            }
        });
    }

    /**
     * The notification opens MainActivity with the control link id as the linkId extra. API 26 and
     * later need a channel, so the choice of builder depends on the version.
     */
    public void showControlLinkNotification(String uid) {
        Intent it = new Intent(this, MainActivity.class);
        it.setAction(NotificationSyncService.ACTION);
        it.putExtra("linkId", uid);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31 or later. The
        // request code comes from uid.hashCode(), so each control link keeps its own extras.
        PendingIntent pi = PendingIntent.getActivity(this, uid.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);

        String title = getString(R.string.control_link_active);
        if (Build.VERSION.SDK_INT >= 26) {
            showChannelNotification(title, pi, uid);
        } else {
            showLegacyNotification(title, pi, uid);
        }
    }

    /**
     * Creates the low-importance channel on every call; for an existing id, Android updates only
     * its name and description. On API 26 and later the channel importance applies rather than the
     * builder's priority. The tag and id both come from uid.hashCode(), so a new notice for the
     * same link replaces the old one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChannelNotification(String title, PendingIntent pi, String uid) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("com.allania.wear.notic.silence", "RemoteNotificationSilence",
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel
                .setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setDescription("description of this notification");
        notificationChannel.setName("RemoteNotificationSilence");
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                "com.allania.wear.notic.silence");
        notificationBuilder.setSmallIcon(R.mipmap.startup_logo).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis()).setContentIntent(pi).setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(getString(R.string.app_name))
                .setAutoCancel(true)
                .setChannelId("com.allania.wear.notic.silence").setContentText(title);
        Notification notification = notificationBuilder.build();
        notificationManager.notify("" + uid.hashCode(), uid.hashCode(), notification);
    }

    /**
     * Pre-channel builder: the uid is the ticker text and the title is shown as the content title.
     */
    private void showLegacyNotification(String title, PendingIntent pi, String uid) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.notif_launcher).setColor(getResources().getColor(R.color.orgy_background_color))
                .setTicker(uid).setAutoCancel(true).setContentIntent(pi).setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(title);
        Notification notification = notificationBuilder.build();
        notificationManager.notify("" + uid.hashCode(), uid.hashCode(), notification);
    }

    /**
     * Logs A0007 each time the app is marked as backgrounded.
     */
    public void setBackgrounded(boolean backgrounded) {
        synchronized (this) {
            synchronized (this) {
                this.backgrounded = backgrounded;
                if (backgrounded) {
                    LogUtils.logError("A0007", "");
                }
            }
        }
    }

    public void setForegrounded(boolean foregrounded) {
        synchronized (this) {
            synchronized (this) {
                this.foregrounded = foregrounded;
            }
        }
    }

    /**
     * Teardown order: stop the control instance, cancel each scan report, destroy and drop the
     * WebSocket client, unsubscribe the topic and remove the auth listener, finish the last
     * activity, then kill the process. An exception in any step skips the rest, including
     * killProcess.
     */
    public static void exitApp() {
        try {
            ControlInstance.getInstance().stop();
            if (scanMessages != null && scanMessages.size() > 0) {
                for (Map.Entry<String, ScanGQMessage> entry : scanMessages.entrySet()) {
                    entry.getValue().onCancelReportToService();
                }
            }
            if (webSocketClient != null) {
                webSocketClient.destroy();
                webSocketClient = null;
            }
            // The topic is unsubscribed only when authListener was set, which happens only if that
            // part of the Firebase setup in onCreate succeeded.
            if (authListener != null) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notification");
                if (firebaseAuth != null) {
                    firebaseAuth.removeAuthStateListener(authListener);
                }
            }
            if (lastActivity != null) {
                lastActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every activity that AppMonitor tracks before running exitApp.
     */
    public void closeAllAndExit() {
        for (Activity item : AppMonitor.getInstance().activities) {
            item.finish();
        }
        exitApp();
    }

    /**
     * A null activity clears currentActivity but keeps lastActivity.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (activity == null) {
            return;
        }
        lastActivity = activity;
    }

    public void setPendingRequest(String pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public BtWork getBtWork() {
        return btWork;
    }

    /** The toy manager is BtWork. */
    public BtWork getToyManager() {
        return btWork;
    }

    public com.allania.btservice.ScanManager getScanManager() {
        return scanManager;
    }

    /**
     * Returns the name of the running process whose pid matches, or null when the list is null or
     * has no match.
     */
    private String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }


    /**
     * Installs the secondary dex files before onCreate, so classes in them can load from then on.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    //这个方法是在全局范围内设置字体大小不随系统设置改变
    @Override
    public Resources getResources() {
        // Runs on every call. When fontScale is not 1, it is set to 1 on the shared Configuration
        // and applied with updateConfiguration, so later calls find 1 and skip the update.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();

        if (configuration.fontScale != 1) {//非默认值
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
