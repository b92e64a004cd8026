/*
 * Keeps one relay WebSocket session through a WsManager built on demand, and turns its traffic
 * into Bluetooth toy commands and replies. Outgoing text goes through sendText, which drops it
 * unless the manager reports a live connection; sendProtocol and sendTextAsync first move the send
 * onto the local server's executor. Incoming text arrives in wsStatusListener. Messages with a
 * port go to SocketTranToLocalHttpService, and the rest are parsed as SyncWsProtocol and
 * dispatched on their type, with type 101 carrying a second, inner type. The connect methods
 * reuse, restart or rebuild the manager, and onOpen then replays work held while offline: the
 * pending L0007 payload, a requested control link sync and pendingMessages.
 */
package com.allania.lvs.connect.works.link.wsmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ActivityToyProtocol;
import com.allania.lvs.connect.bean.AutoCreateWebStock;
import com.allania.lvs.connect.bean.B64Common;
import com.allania.lvs.connect.bean.BmvMissionEvent;
import com.allania.lvs.connect.bean.ChooseToyByControlHandler;
import com.allania.lvs.connect.bean.ConnectStatusEvent;
import com.allania.lvs.connect.bean.GetToyThresholdEvent;
import com.allania.lvs.connect.bean.NotifyControlLink;
import com.allania.lvs.connect.bean.SetToyThresholdEvent;
import com.allania.lvs.connect.bean.SyncWsProtocol;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.bean.ToyBlockedEvent;
import com.allania.lvs.connect.bean.ToyThresholdBean;
import com.allania.lvs.connect.bean.socketIo.ControlJumpTypeEvent;
import com.allania.lvs.connect.control.InControl;
import com.allania.lvs.connect.controlLink.ControlInstance;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.orgySetting.OrgySetting;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.JsonUtil;
import com.allania.lvs.connect.util.LanApiCommandUtil;
import com.allania.lvs.connect.util.LogLog;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LoginUtil;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NewCommandChangeUtil;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;
import com.allania.lvs.connect.works.plugins.WebWorks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds the single server WebSocket connection and routes its messages to toys, the control link
 * and the login handlers. The constructor registers this instance with EventBus and ToyStatusUtil
 * and starts a reconnect timer, so destroy() must be called to close the socket, stop both timers
 * and unregister.
 */
public class WebSocketClient {
    /**
     * Static, so every instance shares it. onOpen sets it true, and the status timer flips it
     * either way, posting ConnectStatusEvent only on a change. It can lag isConnected() by up to
     * one 20 s timer period, so code that needs the live state calls isConnected().
     */
    public static boolean connected = false;
    /**
     * Static list of raw texts that onOpen sends in order and then clears, but only while
     * MyApplication.localServer is set; otherwise they stay for a later open.
     */
    public static List<String> pendingMessages = new ArrayList<>();

    /**
     * Given to connectControlLink, it gets at most one call: onSuccess from onOpen or from an
     * already live connection, or onFailure from onFailure. The field is cleared after either
     * call.
     */
    public interface WSOpenControlLinkListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Unlike the control link listener, this one stays set after it fires, so onOpen calls it
     * again on every later open until it is replaced.
     */
    public interface WSOpenListener {
        void onOpen();
    }

    /**
     * Fired once after the next open and then cleared, unless connectWithCallback is told this is
     * not a config connect; in that case it fires at once.
     */
    public interface WsOpenSuccessCallBack {
        void open();
    }

    /**
     * The last configOrControlLink value passed to connect. Together with controlLinkPending it
     * decides whether onOpen starts the control link sync.
     */
    public boolean controlLinkRequested;
    private Timer connectStatusTimer;
    private Context context;
    public WSOpenControlLinkListener controlLinkListener;
    /**
     * Starts true, and connect sets it true again while offline. onOpen clears it before calling
     * startControlLinkSync, so each request starts the sync once.
     */
    public boolean controlLinkPending;
    public WSOpenListener openListener;
    /**
     * Time of the last open or failure, or of the last reconnect started by the timer. The
     * reconnect timer waits until 30 s have passed since this time.
     */
    public long lastConnectTime;
    private Timer reconnectTimer;
    public WsManager wsManager;
    /**
     * L0007 payload held until the next onOpen sends it and clears it. It is set through
     * reconnectWithSync or setPendingSyncProtocol.
     */
    private Object pendingSyncProtocol;

    /**
     * Per-point values from GetToyThresholdEvent replies. They are allocated when thresholdIndex
     * is 0 and sized to thresholdCount.
     */
    private int[] thresholdXValues;
    /**
     * Number of points in the current set or get request; the receipt goes out once thresholdIndex
     * reaches it.
     */
    private int thresholdCount;
    private int[] thresholdYValues;
    /**
     * Count of replies received for the current request. Set and get share it with thresholdCount
     * and thresholdToy, so one threshold exchange is tracked at a time.
     */
    private int thresholdIndex;
    /**
     * Toy the current threshold request went to; replies from any other address are ignored.
     */
    private Toy thresholdToy;
    /**
     * Sum of getSuccess() over the set replies; the receipt reports success 1 only when it equals
     * thresholdCount.
     */
    private int thresholdSuccessCount;

    public WsOpenSuccessCallBack openCallback;

    public WebSocketClient(Context context) {
        this.controlLinkRequested = false;
        this.controlLinkPending = true;
        this.pendingSyncProtocol = null;
        this.connectStatusTimer = null;
        this.reconnectTimer = null;
        this.thresholdCount = 0;
        this.thresholdIndex = 0;
        this.thresholdSuccessCount = 0;
        // Starting at 0 means the first activity command always logs M0070, because its gap to now
        // exceeds 60 s.
        this.lastActivityTime = 0;
        this.context = context;
        ToyStatusUtil.getInstance().setWebSocketClient(this);
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer = null;
        }
        // Ticks every 5 s, starting 5 s after construction. With lastConnectTime still 0, the
        // first disconnected tick reconnects at once. A failure at time T then blocks new attempts
        // until a tick after T + 30 s. reconnectNow does nothing while no WsManager has been
        // built.
        this.reconnectTimer = new Timer();
        this.reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("WebSocketClient", "setWebsocketConnectTime:  " + connected);
                if (isConnected()) {
                    return;
                } else {
                    long now = System.currentTimeMillis();
                    if (now - lastConnectTime > 30000) {
                        lastConnectTime = now;
                        reconnectNow();
                    }
                }
            }
        }, 5000, 5000);
        // Registering last means the threshold and blocked-toy events reach this instance only
        // after its fields and timer are set up.
        EventBus.getDefault().register(this);
    }

    /**
     * The protocol is serialized with Gson on the local server's executor, not on the caller's
     * thread. MyApplication.localServer must be set, which is why onOpen and the status timer fall
     * back to sendText when it is null.
     */
    public void sendProtocol(SyncWsProtocol protocol) {
        final SyncWsProtocol e = protocol;
        MyApplication.localServer.websocketServer.executor.execute(new Runnable() {
            @Override
            public void run() {
                sendText(WearUtils.gson.toJson(e));
            }
        });
    }

    /**
     * Text is dropped, not queued, when it is null, when no manager exists or when the manager
     * reports no connection. Callers that need delivery after a reconnect use pendingMessages or
     * pendingSyncProtocol instead.
     */
    public void sendText(String text) {
        if (text == null) {
            return;
        }
        if(wsManager!=null && wsManager.isConnected()){
            Log.d("WsManager", "send:" + text);
            wsManager.send(text);
        }
    }

    /**
     * send and sendMessage(String) both forward to sendText, so they follow the same
     * drop-when-offline rule.
     */
    public void send(String text) {
        sendText(text);
    }

    public void sendMessage(String text) {
        sendText(text);
    }

    /**
     * A String is sent as it is, anything else as its Gson JSON; async sends on the local
     * server's executor.
     */
    public void sendMessage(Object message, boolean async) {
        if (message == null) {
            return;
        }
        String text = message instanceof String ? (String) message : WearUtils.gson.toJson(message);
        if (async) {
            sendTextAsync(text);
        } else {
            sendText(text);
        }
    }

    /**
     * Tells the relay the current scan-type-2 logins as an L0007 sync payload (the same shape
     * TokenUtils sends on connect). Without a connection the payload waits for the next open.
     */
    public void syncWebsites() {
        // Each website row becomes one map of uid, platform and scanType, all as strings. A null
        // list from the DAO gives an empty dataInfo list, which is still sent.
        List<Website> websites = DaoUtils.getWebsiteDao().findWebsiteAllType2();
        List<Map<String, String>> dataInfoList = new ArrayList<>();
        if (websites != null) {
            for (Website website : websites) {
                Map<String, String> dataInfoMap = new HashMap<>();
                dataInfoMap.put("uid", website.getUid());
                dataInfoMap.put("platform", website.getPlatform());
                dataInfoMap.put("userType", website.getScanType() + "");
                dataInfoList.add(dataInfoMap);
            }
        }
        Map<String, Object> wsSyncMap = new HashMap<>();
        wsSyncMap.put("dataInfo", dataInfoList);
        wsSyncMap.put("source", "1");
        // reconnectWithSync stores the map and calls connect with true. That stops and discards
        // the current manager and builds a new one, whose onOpen wraps the map as L0007.
        if (isConnected()) {
            sendProtocol(new SyncWsProtocol("L0007", wsSyncMap));
        } else {
            reconnectWithSync(wsSyncMap);
        }
    }

    /**
     * For a website in debug mode: reports the app and toy state to the remote log (the same
     * records LogManagerImpl sends for codes One and Two); level is not used.
     */
    public void sendDebugData(int level) {
        LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
        LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
    }

    /**
     * Reconnects to the relay URL built from the current settings (after a domain switch).
     */
    public void requestConnectConfig(Object connectParams, boolean configOrControlLink) {
        // connectParams is not read. Passing true as the flag discards the existing manager first,
        // as described in connect.
        connect(WearUtils.getWsUrl(true), configOrControlLink);
    }

    /**
     * The string is captured in a final local so the executor task can send it later, on the local
     * server's thread, through the same connected check.
     */
    public void sendTextAsync(String txt) {
        final String t = txt;
        MyApplication.localServer.websocketServer.executor.execute(new Runnable() {
            @Override
            public void run() {
                sendText(t);
            }
        });
    }

    /**
     * All semicolons are removed and the rest is split on colons, so "Vibrate:12;" gives
     * ["Vibrate", "12"] and v becomes 12. The method returns quietly for an empty command, for a
     * name missing from WebWorks.commands, or for a toy type the entry does not list.
     */
    public void sendToyCommand(Toy toy, String command) {
        if (WearUtils.isEmpty(command)) {
            return;
        }
        String v = "";
        String r = "";
        String a = "";
        String t = "";
        // "AVibRotate:10:5:20;" splits into four fields, which gives v 10, r 5 and t 20. A bare
        // ";" becomes [""] and returns at the empty-name check below.
        String[] commands = command.replace(";", "").split(":");
        if (WearUtils.isEmpty(commands[0])) {
            return;
        }
        String cmd = commands[0];

        /**
         * 气囊泵气或者放气特殊处理
         */
        if (command.contains("Air:In:")){
            cmd = "AirIn";
        }

        if (command.contains("Air:Out")){
            cmd = "AirOut";
        }

        // For "Air:Level:3" the name becomes AirAuto, and v is taken from the third field, 3.
        if (command.contains("Air:Level")){
            cmd = "AirAuto";
        }

        // These checks run on the unsplit command, one after another, so when several patterns
        // match the later one wins. A command containing both Rotate:False: and Rotate:True: ends
        // up as RotateClockwise.
        if (command.contains("Rotate:False:")){
            cmd = "RotateAntiClockwise";
        }

        if (command.contains("Rotate:True:")){
            cmd = "RotateClockwise";
        }

        // Continues only when the name has an entry with a non-null template and the entry's
        // getToy() value contains this toy's type.
        if (WebWorks.commands.get(cmd) == null || WebWorks.commands.get(cmd).getCmd() == null) {
            return;
        } else if (WebWorks.commands.get(cmd).getToy().contains(toy.getType())) {
            // These six names skip buildCommand. The original command, semicolons included, goes
            // to NewCommandChangeUtil with empty value fields. Any result other than 200 is
            // reported as an order failure for this toy.
            if (cmd.equals("AirIn") || cmd.equals("AirOut") || cmd.equals("RotateChange") || cmd.equals("StartMove") || cmd.equals("StopMove") || cmd.equals("Battery")) {
                int code = NewCommandChangeUtil.sendCommand(cmd, "", "", "", "", command, toy);
                if (code != 200){
                    LogManagerImpl.getInstance().reportOrderFailure(command,toy.getDeviceTypeMac(toy.getDeviceType()),code);
                }
                return;
            }
            if (cmd.equals("Vibrate") || cmd.equals("Vibrate1") || cmd.equals("Vibrate2") || cmd.equals("Rotate") || cmd.equals("Preset") || cmd.equals("Fingering")) {
                // Values are taken only when the field count matches exactly. With any other count
                // they stay empty, and buildCommand then leaves its placeholders in the template.
                if (commands.length == 2) {
                    v = commands[1];
                }
            }else if (cmd.equals("RotateAntiClockwise") || cmd.equals("RotateClockwise") || cmd.equals("AirAuto")){
                // "Rotate:True:7" splits into three fields, so the speed is the third one, 7.
                if (commands.length == 3) {
                    v = commands[2];
                }
            }else if (cmd.equals("AVibrate") || cmd.equals("AVibrate1") || cmd.equals("AVibrate2")) {
                if (commands.length == 3) {
                    v = commands[1];
                    t = commands[2];
                }
            }else if (cmd.equals("ARotate")) {
                if (commands.length == 3) {
                    r = commands[1];
                    t = commands[2];
                }
            }else if (cmd.equals("AAirLevel")) {
                if (commands.length == 3) {
                    a = commands[1];
                    t = commands[2];
                }
            }else if (cmd.equals("AVibRotate")) {
                if (commands.length == 4) {
                    v = commands[1];
                    r = commands[2];
                    t = commands[3];
                }
            }else if (cmd.equals("AVibAir")) {
                if (commands.length == 4) {
                    v = commands[1];
                    a = commands[2];
                    t = commands[3];
                }
            }else if (cmd.equals("Thrusting")) {
                if (commands.length == 2) {
                    v = commands[1];
                }
            }
        } else {
            return;
        }

        String realCmd = buildCommand(cmd, v,r,a,t);


        // 200 means the command was handed on; any other code is reported together with the built
        // text and the toy's device type.
        int code = NewCommandChangeUtil.sendCommand(cmd,v,r,a,t,realCmd,toy);
        if (code != 200){
            LogManagerImpl.getInstance().reportOrderFailure(realCmd,toy.getDeviceTypeMac(toy.getDeviceType()),code);
        }
        return;

    }

    /**
     * Tells the relay, with 110 and a startsync protocol, and the local server that control link
     * sync has begun. The local server gets startsync a second time 150 ms later.
     */
    private void startControlLinkSync() {
        sendProtocol(new SyncWsProtocol("110"));
        sendProtocol(new SyncWsProtocol(null, null).typeStartsync());
        MyApplication.localServer.websocketServer.sendSyncProtocol("startsync", null);
        boolean found = false;
        WearUtils.application.handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                MyApplication.localServer.websocketServer.sendSyncProtocol("startsync", null);
            }
        }, 150);
        // The toy scan runs now, before the 30 ms delay. It stops at the first connected toy of
        // either of the two types compared, and that result picks the success or not-supported
        // toast.
        Iterator<Toy> it = WearUtils.application.getBtWork().getToys().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Toy toy = it.next();
            if (toy.isConnected() && toy.getType().toLowerCase().equals("nora".toLowerCase())) {
                found = true;
                break;
            } else if (toy.isConnected() && toy.getType().toLowerCase().equals("max".toLowerCase())) {
                found = true;
                break;
            }
        }
        final boolean supported = found;

        WearUtils.application.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The toast is skipped when no activity is current.
                if (MyApplication.getCurrentActivity() != null) {
                    MyApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showResToast(MyApplication.getCurrentActivity(), supported ? R.string.control_link_startsuccess : R.string.control_link_nonsupport);
                        }
                    });
                }
            }
        }, 30);
    }

    /**
     * Passing null clears the payload, which onOpen does after sending it.
     */
    public void setPendingSyncProtocol(Object protocol) {
        this.pendingSyncProtocol = protocol;
    }

    /**
     * With X [10, 20] and Y [1, 2], the toy whose device id matches gets SetBkV:10:1,F01th; and
     * SetBkV:20:2,F01th;, and the receipt follows after two SetToyThresholdEvents. Only the first
     * matching connected toy is used. Unparsable data or no match does nothing, and Y must hold at
     * least as many entries as X.
     */
    private void applyToyThreshold(String data) {
        ToyThresholdBean thresholdBean = JsonUtil.toObject(data, ToyThresholdBean.class);
        if (thresholdBean != null) {
            Iterator<Toy> it = WearUtils.application.getBtWork().getConnectedToys().iterator();
            while (true) {
                if (it.hasNext()) {
                    Toy toy = it.next();
                    if (TextUtils.equals(thresholdBean.getId(), toy.getDeviceId())) {
                        // Both counters restart here so this request's count and success total
                        // start from zero.
                        this.thresholdSuccessCount = 0;
                        thresholdIndex = 0;
                        this.thresholdCount = thresholdBean.getX().size();
                        this.thresholdToy = toy;
                        for (int i = 0; i < this.thresholdCount; i++) {
                            WearUtils.application.getBtWork().sendCommandToAddress(toy.getAddress(), "SetBkV:" + thresholdBean.getX().get(i) + ":" + thresholdBean.getY().get(i) + ",F01th;");
                        }
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Resets the manager's reconnectCount to 0 before tryReconnect. With no manager yet it does
     * nothing, so the first connection has to come from one of the connect methods.
     */
    public void reconnectNow() {
        if (this.wsManager != null) {
            this.wsManager.reconnectCount = 0;
            this.wsManager.tryReconnect();
        }
    }

    /**
     * Attached to each WsManager built here and detached in connect and destroy; every server
     * event for this client flows through it.
     */
    WsStatusListener wsStatusListener = new WsStatusListener() {
        @Override
        public void onMessage(String text) {
            LogLog.log("WsManager", "onMessage.txt=" + text);
            // Messages for which parseMessageType returns a port are relayed to the local HTTP
            // service on that port and never reach the protocol dispatch.
            Integer port = SocketTranToLocalHttpService.parseMessageType(text);
            if (port != null) {
                SocketTranToLocalHttpService.dispatchMessage(port, text);
            } else {
                handleIncomingText(text);
            }
        }

        //处理自己服务器发回来的指令
        private void handleIncomingText(String text) {
            // Any exception is caught at the end and only printed, so one bad message leaves later
            // messages unaffected. This covers a missing type, unparsable JSON and a null data
            // bean.
            try {
                SyncWsProtocol data = null;
                // A message containing isTrusted is unwrapped, and its data string field is parsed
                // as the real protocol.
                if(!WearUtils.isEmpty(text) && text.contains("isTrusted")){
                    text = new JSONObject(text).getString("data");
                }
                data = WearUtils.gson.fromJson(text, SyncWsProtocol.class);
                if(data != null){
                    if (data.getType().equals("106")) {
                        ControlInstance.getInstance().handleProtocol(data);
                    } else if (data.getType().equals("107")) {
                        WearUtils.application.deviceName = data.getSid();
                    } else if (data.getType().equals("116")) {
                        EventBus.getDefault().post(new ChooseToyByControlHandler(text));
                    }else if (data.getType().equals("117")) {
                        MyApplication.localServer.initServer();
                    }else if (data.getType().equals("108")) {
                        // Type 108 ends control: it clears the control toy id, the scan message
                        // and its saved preference, lets reporting resume and tells the local
                        // server endsync.
                        MyApplication.controlToyId = null;
                        MyApplication.reportingStopped = false;
                        WearUtils.application.deviceName = "";
                        MyApplication.currentScanMessage = null;
                        SPUtils.remove(WearUtils.application, "choose_control_toy_id");
                        MyApplication.localServer.websocketServer.sendSyncProtocol("endsync", null);
                    } else if ((data.getType().equals("105"))||
                            data.getType().equals("100")){
                        ControlInstance.getInstance().handleProtocol(data);
                    }else if (data.getType().equals("101")) {
                        SyncWsProtocol.DataBean dataBean = data.getData();
                        // T names the target device. An empty T sends the order to every connected
                        // toy; otherwise a direct lookup is tried first, then the fallbacks below.
                        if (dataBean.getType().equals("order") && !WearUtils.isEmpty(dataBean.getData())) {
                            String toyType = "";
                            String deviceType = "";
                            if (WearUtils.isEmpty(dataBean.getT())) {
                                relayBeanToAllToys(data, dataBean);
                            } else {
                                Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(dataBean.getT());
                                if (toy != null) {
                                    handleToyBean(toy, data, dataBean);
                                    // toyType and deviceType are filled only when T matched
                                    // directly, so the log line names a toy only then. The
                                    // controlToyId path returns before logging at all.
                                    toyType = toy.getType();
                                    deviceType = toy.getDeviceTypeMac(toy.getDeviceType());
                                } else {
                                    if (!WearUtils.isEmpty(MyApplication.controlToyId)) {
                                        toy = WearUtils.application.getBtWork().getToyByDeviceId(MyApplication.controlToyId);
                                        if (toy != null) {
                                            handleToyBean(toy, data, dataBean);
                                            return;
                                        }
                                    }
                                    // Next comes the first connectable toy, but a non-empty
                                    // scannedToyId replaces it with the toy of that device id, even
                                    // if that lookup returns null. With no toy left, a 401 order
                                    // failure is reported.
                                    toy = WearUtils.application.getBtWork().getFirstConnectableToy();
                                    if (!WearUtils.isEmpty(MyApplication.scannedToyId)) {
                                        toy = WearUtils.application.getBtWork().getToyByDeviceId(MyApplication.scannedToyId);
                                    }
                                    if (toy != null) {
                                        handleToyBean(toy, data, dataBean);
                                    } else {
                                        LogManagerImpl.getInstance().reportOrderFailure(dataBean.getData(), dataBean.getT(), 401);
                                    }
                                    deviceType = "";
                                }
                            }
                            LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeFourteen, "receive command for server to " + toyType + " with " + dataBean.getData() + " ,id:" + deviceType);
                        } else if (dataBean.getType().equals("toysync") && !WearUtils.isEmpty(dataBean.getData())) {
                            // Skipped only when syncMode is exactly "bmv"; an empty or any other
                            // syncMode forwards. A set controlToyId replaces T as the target.
                            if(WearUtils.isEmpty(dataBean.getSyncMode()) || (!WearUtils.isEmpty(dataBean.getSyncMode()) && !dataBean.getSyncMode().equals("bmv"))){
                                if (!WearUtils.isEmpty(MyApplication.controlToyId)) {
                                    ControlInstance.getInstance().notifyControlLink(new NotifyControlLink(data.getSid(), dataBean.getData(), MyApplication.controlToyId));
                                } else {
                                    ControlInstance.getInstance().notifyControlLink(new NotifyControlLink(data.getSid(), dataBean.getData(), dataBean.getT()));
                                }
                            }
                        } else if (dataBean.getType().equals("endsync")) {
                            MyApplication.localServer.websocketServer.sendSyncProtocol("endsync", dataBean.getT());
                        } else if (dataBean.getType().equals("startsync")) {
                            // If offline, this connects with the non-config URL and the control
                            // link flag true. It then stops reporting and acknowledges with 104.
                            // When T is set, LanApiCommandUtil is reset and BtWork commands are
                            // flushed before T becomes the control toy.
                            if (!MyApplication.webSocketClient.isConnected()){
                                MyApplication.webSocketClient.connect(WearUtils.getWsUrl(false), true);
                            }
                            WearUtils.application.logAnalyticsEvent("controlink_ldr", null);
                            MyApplication.reportingStopped = true;
                            sendProtocol(new SyncWsProtocol("104"));
                            BtWork btWork = WearUtils.application.getBtWork();
                            btWork.getConnectedToys().size();
                            if (!WearUtils.isEmpty(dataBean.getT())) {
                                LanApiCommandUtil.getInstance().reset();
                                btWork.flushCommands();
                                MyApplication.controlToyId = dataBean.getT();
                            }
                            MyApplication.localServer.websocketServer.sendSyncProtocol("startsync", dataBean.getT());
                        } else if (dataBean.getType().equals("command") && !WearUtils.isEmpty(dataBean.getData())) {
                            sendCommandFromJson(dataBean.getData());
                        } else if (dataBean.getType().equals("activityCommand") && !WearUtils.isEmpty(dataBean.getData())) {
                            // Runs only while joined in and while reporting is not stopped;
                            // startsync stops reporting and 108 resumes it. M0070 is logged at
                            // most once per 60 s: commands at 0 s, 30 s and 61 s log at 0 s and 61
                            // s, but all three are sent.
                            if (OrgySetting.getInstance().isJoinIn()) {
                                if (!MyApplication.reportingStopped) {
                                    long now = System.currentTimeMillis();
                                    if (now - lastActivityTime > 60 * 1000) {
                                        LogUtils.logEvent("M0070", dataBean.getData());
                                        lastActivityTime = now;
                                    }
                                    sendCommandFromJson(dataBean.getData());
                                }
                            }
                        } else if (dataBean.getType().equals("lanApiCommand") && !WearUtils.isEmpty(dataBean.getData())) {
                            Log.d("newCommand", "command 收到服务器转发 101 指令: " + dataBean);
                            // A result other than 200 is only logged, with its text from
                            // WebWorks.errorMessages; no reply goes back.
                            int code = LanApiCommandUtil.getInstance().handleCommand(dataBean.getData(),null,null);
                            if (code != 200) {
                                Log.d("newCommand", "错误：code= " + code + "  msg=" + WebWorks.errorMessages.get(code));
                            }
                        } else if (dataBean.getType().equals("toyStatus") && !WearUtils.isEmpty(dataBean.getData())) {
                            // The sender becomes ToyStatusUtil's target before the payload is
                            // handled, so status replies go back to that sender.
                            ToyStatusUtil.getInstance().setTargetId(data.getFrom());
                            ToyStatusUtil.getInstance().onClientMessage(dataBean.getData());
                        } else if (dataBean.getType().equals("setToyThreshold") && !WearUtils.isEmpty(dataBean.getData())) {
                            applyToyThreshold(dataBean.getData());
                        } else if (dataBean.getType().equals("getToyThreshold") && !WearUtils.isEmpty(dataBean.getData())) {
                            queryToyThreshold(dataBean.getData());
                        }
                    }else if (data.getType().equals("activityToyNum")) {
                        // The answer carries this app's uid and the number of connected toys at
                        // this moment.
                        ActivityToyProtocol toyProtocol = new ActivityToyProtocol();
                        toyProtocol.setType("activityToyNum");
                        toyProtocol.setFrom(WearUtils.application.uid);
                        int size = WearUtils.application.getBtWork().getConnectedToys().size();
                        toyProtocol.setData(new ActivityToyProtocol.DataBean(size));
                        sendTextAsync(WearUtils.gson.toJson(toyProtocol));
                    } else if (data.getType().equals("103")) {
                        // Refreshes the manager's heartbeat time and posts ControlJumpTypeEvent.
                        // The status timer sends this same type every 20 s.
                        if (wsManager != null) {
                            wsManager.lastHeartbeatTime = System.currentTimeMillis();
                        }
                        ControlJumpTypeEvent mpEvent = new ControlJumpTypeEvent();
                        EventBus.getDefault().post(mpEvent);
                    } else if (data.getType().equals("L0003")) {
                        Log.e("WsManager", "SyncWsProtocolAction L0003: " + text);
                        // L0003 is handled 300 ms later on the application handler; if that
                        // handler is null, the message is dropped.
                        if (WearUtils.application.handler != null) {
                            final String message = text;
                            WearUtils.application.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoginUtil.onRemoveLoginMsg(message);
                                }
                            }, 300);

                        }
                    } else if (data.getType().equals("L0005")) {
                        Log.d("WsManager", "SyncWsProtocolAction L0005: " + text);
                        LoginUtil.handleRemoveLogin(text);

                    } else if (data.getType().equals("L0008")) {
                        Log.d("WsManager", "SyncWsProtocolAction L0008: " + text);
                        LoginUtil.handleLoginInfo(text);

                    } else if (data.getType().equals("L0009")) {
                        //重连Ws（或说切换服务器）
                        Log.d("WsManager", "SyncWsProtocolAction L0009: " + text);
                        JSONObject obj = new JSONObject(text);
                        JSONObject dataJson = obj.optJSONObject("data");
                        String wsDomain = dataJson.optString("wsDomain");
                        // Acts only on a non-empty domain that differs from the current one. The
                        // domain is kept in memory and in preferences, then connect with true
                        // discards the old manager and builds one for the new URL. A missing data
                        // object throws and ends in the catch.
                        if (!WearUtils.isEmpty(wsDomain) && !wsDomain.equals(WearUtils.wsDomain)) {
                            WearUtils.wsDomain = wsDomain;
                            SPUtils.put(WearUtils.application, "wsDomain", wsDomain);
                            MyApplication.webSocketClient.connectWithCallback(WearUtils.getWsUrl(true),true, new WsOpenSuccessCallBack() {
                                @Override
                                public void open() {
                                }
                            });

                        }
                    } else if (data.getType().equals("setToyInfoSuc")) {
                        //websocket.setToyInfo 的成功回调
                        LogLog.log("WsManager", "SyncWsProtocolAction setToyInfo: " + text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only code 1000 acts: it marks a manual close, sends level 0 to all toys and flushes
        // commands. 100 ms later the "reason" field of the JSON reason is shown as a toast. An
        // empty reason shows nothing, and an unparsable one throws inside the task and is caught
        // there. Other codes are only logged.
        @Override
        public void onClosed(int code, String reason) {
            LogLog.log("WsManager", "onClosed 服务器连接已关闭" + "code=" + code + "  reason=" + reason);
            if (code == 1000) {
                // With isManualClose true, a later connect call restarts the manager with
                // startConnect instead of reconnectNow.
                wsManager.isManualClose = true;
                WearUtils.application.getBtWork().sendToAll(0);
                WearUtils.application.getBtWork().flushCommands();
                WearUtils.application.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map map = WearUtils.gson.fromJson(reason, HashMap.class);
                            if (map != null && map.get("reason") != null) {
                                final Map map2 = map;
                                if (!WearUtils.isEmpty(map.get("reason").toString()) && MyApplication.getCurrentActivity() != null) {
                                    MyApplication.getCurrentActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    T.showShortToast(MyApplication.getCurrentActivity(), map2.get("reason").toString());
                                                }
                                            }
                                    );
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void onClosing(int code, String reason) {
            LogLog.log("WsManager", "onClosing 服务器连接关闭中..." + "code=" + code + "  reason=" + reason);
            // A 1000 close marks the manager manually closed and stops it; other codes are only
            // logged.
            if (code == 1000) {
                wsManager.isManualClose = true;
                wsManager.stopConnect();
            }
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            LogLog.log("WsManager", "onFailure 服务器连接失败" + "t=" + t.getMessage() + "  response=" + (response == null ? "null" : response.message()));
            System.out.println("WsManager-----onFailure 服务器连接失败" + "t=" + (t == null ? "" : t.getMessage() + "  response=" + (response == null ? "null" : response.message())));
            // Resetting the time makes the reconnect timer wait 30 s from this failure. The
            // control link listener hears of the failure once and is cleared, so a later open does
            // not also report success to it.
            lastConnectTime = System.currentTimeMillis();
            if (controlLinkListener != null) {
                controlLinkListener.onFailure();
                controlLinkListener = null;
            }
        }

        @Override
        public void onMessageBytes(ByteString bytes) {
            System.out.println("WsManager-----onMessage.bytes=" + bytes);
        }

        @Override
        public void onOpen(Response response) {
            // The order is: listeners, then the flag and event, then the status timer, then held
            // work, and the open callback last.
            if (openListener != null) {
                openListener.onOpen();
            }
            if (controlLinkListener != null) {
                controlLinkListener.onSuccess();
                controlLinkListener = null;
            }
            // Cleared so that a later connect call after a dropped link goes through reconnectNow
            // rather than startConnect.
            wsManager.isManualClose = false;
            connected = true;
            EventBus.getDefault().post(new ConnectStatusEvent(connected));
            LogLog.log("WsManager", "onOpen 服务器连接成功");
            lastConnectTime = System.currentTimeMillis();
            LogUtils.logEvent("E0009", wsManager.wsUrl);
            LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeEleven, "websocket connected");
            startConnectStatusTimer();
            // A pending L0007 payload takes precedence over the control link branch. It goes
            // through the executor when a local server exists, and directly otherwise.
            Object syncProto = pendingSyncProtocol;
            if (syncProto != null) {
                SyncWsProtocol protocol1 = new SyncWsProtocol("L0007", syncProto);
                if (MyApplication.localServer != null) {
                    sendProtocol(protocol1);
                } else {
                    sendText(WearUtils.gson.toJson(protocol1));
                }
                setPendingSyncProtocol(null);
            } else if (controlLinkRequested && controlLinkPending) {
                controlLinkPending = false;
                if (MyApplication.localServer != null && !WearUtils.isEmpty(MyApplication.localServer.websocketServer.toyAddress)) {
                    startControlLinkSync();
                }
            }
            // Reached when the L0007 branch above was taken. Whichever of the two blocks runs
            // first clears controlLinkPending, so startControlLinkSync runs at most once per open,
            // and only when a control toy address is set.
            if (controlLinkRequested && controlLinkPending) {
                controlLinkPending = false;
                if (MyApplication.localServer != null && !WearUtils.isEmpty(MyApplication.localServer.websocketServer.toyAddress)) {
                    startControlLinkSync();
                }
            }

            // Removing first keeps only one webStockTask pending across repeated opens; it runs 6
            // s after the latest open.
            WearUtils.application.handler.removeCallbacks(webStockTask);
            WearUtils.application.handler.postDelayed(webStockTask, 6 * 1000);
            // Sent in insertion order and cleared only when a local server exists; otherwise the
            // list waits for a later open.
            if (!WearUtils.isEmptyList(pendingMessages)) {
                if (MyApplication.localServer != null) {
                    for (String text : pendingMessages) {
                        sendText(text);
                    }
                    pendingMessages.clear();
                }
            }

            // Called once and cleared, so a callback set by connectWithCallback fires for the
            // first open only.
            if (openCallback != null) {
                openCallback.open();
                openCallback = null;
            }

        }

        @Override
        public void onReconnect() {
            LogLog.log("WsManager", "onReconnect 服务器重连接中");
        }
    };

    /**
     * Restarted on each open, cancelling the previous timer. The first tick comes after 5 s, then
     * one every 20 s. When connected, it sends the 103 heartbeat and sets the flag true if it was
     * false; when disconnected with the flag true, it sets it false. The timer keeps running while
     * disconnected until the next open or destroy.
     */
    private void startConnectStatusTimer() {
        if (this.connectStatusTimer != null) {
            this.connectStatusTimer.cancel();
            this.connectStatusTimer = null;
        }
        this.connectStatusTimer = new Timer();
        this.connectStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("WebSocketClient", "onConnectStatus run:  " + connected);
                if (isConnected()) {
                    if (!connected) {
                        WebSocketClient.connected = true;
                        EventBus.getDefault().post(new ConnectStatusEvent(connected));
                    }
                    if (MyApplication.localServer != null) {
                        sendProtocol(new SyncWsProtocol("103"));
                    } else {
                        sendText(WearUtils.gson.toJson(new SyncWsProtocol("103")));
                    }
                } else if (connected) {
                    WebSocketClient.connected = false;
                    EventBus.getDefault().post(new ConnectStatusEvent(connected));
                }
            }
        }, 5000, 20000);
    }

    /**
     * The payload is kept before connect, because connect with true rebuilds the manager and its
     * onOpen is what sends the payload.
     */
    public void reconnectWithSync(Object protocol) {
        setPendingSyncProtocol(protocol);
        connect(WearUtils.getWsUrl(true), true);
    }

    /**
     * Posts AutoCreateWebStock(null) on EventBus; onOpen schedules it 6 s after each open.
     */
    public Runnable webStockTask = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new AutoCreateWebStock(null));
        }
    };

    /**
     * Time of the last M0070 log for activity commands, used for the 60 s throttle.
     */
    private long lastActivityTime;

    /**
     * parName must be in WebWorks.commands. Names with an alias get vx, rx, ax and tx replaced,
     * each only by a non-empty numeric value; other names get xx replaced by v. String.replace
     * changes every occurrence. With v "10" and t "abc", vx becomes 10 while tx stays.
     */
    public String buildCommand(String parName, String v, String r, String a, String t){
        String cmd = WebWorks.commands.get(parName).getCmd();
        if(NewCommandChangeUtil.commandAliases.get(parName)!=null){
            if(!WearUtils.isEmpty(v) && WearUtils.isNumeric(v)){
                cmd = cmd.replace("vx",v);
            }
            if(!WearUtils.isEmpty(r) && WearUtils.isNumeric(r)){
                cmd = cmd.replace("rx",r);
            }
            if(!WearUtils.isEmpty(a) && WearUtils.isNumeric(a)){
                cmd = cmd.replace("ax",a);
            }
            if(!WearUtils.isEmpty(t) && WearUtils.isNumeric(t)){
                cmd = cmd.replace("tx",t);
            }
        }else {
            if(!WearUtils.isEmpty(v) && WearUtils.isNumeric(v)){
                cmd = WebWorks.commands.get(parName).getCmd().replace("xx",v);
            }
        }
        return cmd;
    }

    /**
     * Works like applyToyThreshold but sends GetBkV:x; for each point and leaves the success
     * counter alone. With X [10, 20], the toy gets GetBkV:10; and GetBkV:20;, and its replies fill
     * the arrays.
     */
    private void queryToyThreshold(String data) {
        ToyThresholdBean thresholdBean = JsonUtil.toObject(data, ToyThresholdBean.class);
        if (thresholdBean != null) {
            Iterator<Toy> it = WearUtils.application.getBtWork().getConnectedToys().iterator();
            while (true) {
                if (it.hasNext()) {
                    Toy toy = it.next();
                    if (TextUtils.equals(thresholdBean.getId(), toy.getDeviceId())) {
                        thresholdIndex = 0;
                        this.thresholdCount = thresholdBean.getX().size();
                        this.thresholdToy = toy;
                        for (int i = 0; i < this.thresholdCount; i++) {
                            WearUtils.application.getBtWork().sendCommandToAddress(toy.getAddress(), "GetBkV:" + thresholdBean.getX().get(i) + ";");
                        }
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * With three points and successes 1, 1 and 0, the third reply brings thresholdIndex to 3,
     * which equals the count. The total of 2 is not 3, so the setToyThresholdReceipt sent to
     * lastTo carries success 0. Replies past the count produce no second receipt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SetToyThresholdEvent setToyThresholdEvent) {
        Toy toy = this.thresholdToy;
        if (toy != null && TextUtils.equals(toy.getAddress(), setToyThresholdEvent.getAddress())) {
            thresholdIndex++;
            thresholdSuccessCount += setToyThresholdEvent.getSuccess();
            if (thresholdIndex == thresholdCount) {
                Map data = new HashMap();
                data.put("id", this.thresholdToy.getDeviceId());
                data.put("success", thresholdSuccessCount == thresholdCount ? 1 : 0);
                SyncWsProtocol protocol = new SyncWsProtocol("101");
                protocol.setTo(MyApplication.getInstance().lastTo);
                SyncWsProtocol.DataBean dataBean = new SyncWsProtocol.DataBean();
                dataBean.setType("setToyThresholdReceipt");
                dataBean.setData(JsonUtil.toJsonString(data));
                protocol.setData(dataBean);
                sendProtocol(protocol);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetToyThresholdEvent getToyThresholdEvent) {
        // The arrays are allocated at index 0, before the address check. Replies are stored in
        // arrival order, so each x/y pair is placed at the position of its reply.
        if (thresholdIndex == 0) {
            this.thresholdXValues = new int[this.thresholdCount];
            this.thresholdYValues = new int[this.thresholdCount];
        }
        Toy toy = this.thresholdToy;
        if (toy != null && TextUtils.equals(toy.getAddress(), getToyThresholdEvent.getAddress())) {
            this.thresholdXValues[thresholdIndex] = getToyThresholdEvent.getX();
            this.thresholdYValues[thresholdIndex] = getToyThresholdEvent.getY();
            thresholdIndex++;
            if (thresholdIndex == thresholdCount) {
                Map data = new HashMap();
                data.put("id", this.thresholdToy.getDeviceId());
                data.put("x", this.thresholdXValues);
                data.put("y", this.thresholdYValues);
                SyncWsProtocol protocol = new SyncWsProtocol("101");
                protocol.setTo(MyApplication.getInstance().lastTo);
                SyncWsProtocol.DataBean dataBean = new SyncWsProtocol.DataBean();
                dataBean.setType("getToyThresholdReceipt");
                dataBean.setData(JsonUtil.toJsonString(data));
                protocol.setData(dataBean);
                sendProtocol(protocol);
            }
        }
    }

    /**
     * With an existing manager, only its URL is set. A live connection reports onSuccess at once,
     * a manual close restarts the manager, and a dropped link goes through reconnectNow.
     */
    public void connectControlLink(String url, WSOpenControlLinkListener listener) {
        this.controlLinkListener = listener;
        if (this.wsManager != null) {
            this.wsManager.setWsUrl(url);
        }
        System.out.println("WsManager-----connectAction url=" + url);
        if (this.wsManager != null) {
            if (isConnected()) {
                if (this.controlLinkListener != null) {
                    this.controlLinkListener.onSuccess();
                    this.controlLinkListener = null;
                    return;
                }
                return;
            } else if (wsManager.isManualClose) {
                wsManager.startConnect();
                return;
            } else if (!isConnected()) {
                reconnectNow();
                return;
            } else{
                return;
            }
        }
        // A new manager uses an OkHttp client that pings every 15 s and retries on connection
        // failure, with needReconnect on.
        this.wsManager = new WsManager.Builder(context)
                .client(new OkHttpClient().newBuilder().pingInterval(15L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build())
                .needReconnect(true).wsUrl(url).build();
        this.wsManager.setWsStatusListener(wsStatusListener);
        this.wsManager.startConnect();
        System.out.println("WsManager-----urlsssssssssssss=" + url);
    }

    /**
     * 连接WebSocket服务器
     *
     * @param url
     */
    public void connect(String url, boolean configOrControlLink) {
        // Stored first so onOpen sees the request whichever path starts the connection.
        this.controlLinkRequested = configOrControlLink;
        if(this.wsManager != null){
            this.wsManager.setWsUrl(url);
        }
        // When true, any existing manager is discarded so a fresh one for url is built below. The
        // sync is then marked pending and started by that manager's onOpen.
        if (configOrControlLink) {
            if (this.wsManager != null) {
                // detached first: the old socket's close must not stop the manager built below
                this.wsManager.setWsStatusListener(null);
                this.wsManager.stopConnect();
                this.wsManager = null;
            }
            if (isConnected()) {
                startControlLinkSync();
            } else {
                this.controlLinkPending = true;
            }
        }
        // When false, the existing manager is reused: a manual close restarts it, a dropped link
        // goes through reconnectNow, and a live one is left alone with only its URL updated.
        if(this.wsManager != null){
            if (wsManager.isManualClose) {
                wsManager.startConnect();
                return;
            } else if (!isConnected()) {
                reconnectNow();
                return;
            }else{
                return;
            }
        }
        this.wsManager = new WsManager.Builder(context)
                .client(new OkHttpClient().newBuilder()
                        .pingInterval(15L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()).needReconnect(true)
                .wsUrl(url)
                .build();
        this.wsManager.setWsStatusListener(wsStatusListener);
        this.wsManager.startConnect();
        System.out.println("WsManager-----url=" + url);
    }

    /**
     * When configOrControlLink is false, the callback must be non-null, because it fires before
     * connect starts. When true, it waits for onOpen, and a second call before the open replaces
     * it.
     */
    public void connectWithCallback(String url, boolean configOrControlLink, WsOpenSuccessCallBack openCallback) {
        this.openCallback = openCallback;
        if (!configOrControlLink){
            openCallback.open();
            this.openCallback = null;
        }
        connect(url,configOrControlLink);
    }

    /**
     * The listener fires at once on a live connection and again on every later open, since onOpen
     * never clears it.
     */
    public void connectWithOpenListener(String url, WSOpenListener listener) {
        this.openListener = listener;
        if (this.wsManager != null) {
            this.wsManager.setWsUrl(url);
        }
        System.out.println("WsManager-----connectAction url=" + url);
        if (this.wsManager != null) {
            if (isConnected()) {
                this.openListener.onOpen();
                return;
            } else if (wsManager.isManualClose) {
                wsManager.startConnect();
                return;
            } else if (!isConnected()) {
                reconnectNow();
                return;
            } else{
                return;
            }
        }
        this.wsManager = new WsManager.Builder(context)
                .client(new OkHttpClient().newBuilder().pingInterval(15L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build())
                .needReconnect(true).wsUrl(url).build();
        this.wsManager.setWsStatusListener(wsStatusListener);
        this.wsManager.startConnect();
        System.out.println("WsManager-----urlsssssssssssss=" + url);
    }

    /**
     * Reads the manager's live state, so it can differ from the static connected flag between
     * status timer ticks.
     */
    public boolean isConnected() {
        return wsManager != null && wsManager.isConnected();
    }

    /**
     * True once any connect method has built a manager, until connect with true discards it;
     * destroy keeps the field.
     */
    public boolean hasWsManager() {
        return wsManager != null;
    }

    /**
     * Acts only while disconnected. It sets reconnectCount to 2 rather than 0 before tryReconnect.
     */
    public void reconnectLater() {
        if (this.wsManager != null && !isConnected()) {
            this.wsManager.reconnectCount = 2;
            this.wsManager.tryReconnect();
        }
    }

    /**
     * The listener is detached before stopConnect, the same order connect uses. The manager field
     * is kept, while both timers are cancelled and nulled.
     */
    public void destroy() {
        if (this.wsManager != null) {
            this.wsManager.setWsStatusListener(null);
            this.wsManager.stopConnect();
        }
        if (this.connectStatusTimer != null) {
            this.connectStatusTimer.cancel();
            this.connectStatusTimer = null;
        }
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * StartBmv and EndBmv are found with contains on the whole data, before any other parsing, and
     * only the one toy type checked reacts; other toys ignore them. StartBmv maps the device id to
     * the sender and sends BMV;. EndBmv removes that mapping and asks the local server to stop.
     * Everything else goes to sendToyCommand.
     */
    private void handleToyBean(Toy toy, SyncWsProtocol data, SyncWsProtocol.DataBean dataBean) {
        if (dataBean.getData().contains("StartBmv")) {
            if (toy != null && toy.getType().equals("mission")) {
                EventBus.getDefault().post(new BmvMissionEvent(true));
                WebSocketLocalServer.bmvTargets.put(toy.getDeviceId(), data.getFrom());
                WearUtils.application.getBtWork().sendCommandToAddress(toy.getAddress(), "BMV;");
            }
        } else if (dataBean.getData().contains("EndBmv")) {
            if (toy != null && toy.getType().equals("mission")) {
                EventBus.getDefault().post(new BmvMissionEvent(false));
                WebSocketLocalServer.bmvTargets.remove(toy.getDeviceId());
                MyApplication.localServer.websocketServer.stopMission(toy);
            }
        } else {
            sendToyCommand(toy, dataBean.getData());
        }
    }

    /**
     * Each connected toy receives the same data bean; with no connected toys nothing happens.
     */
    private void relayBeanToAllToys(SyncWsProtocol data, SyncWsProtocol.DataBean dataBean) {
        List<Toy> toys = WearUtils.application.getBtWork().getConnectedToys();
        for (Toy toy : toys) {
            handleToyBean(toy, data, dataBean);
        }
    }

    /**
     * The data is parsed as B64Common. With cate "id", each per-device bean goes to its toy, and
     * unknown ids or toys failing applyGrade(5, ...) are skipped. Any other cate, or "all" with a
     * null bean, does nothing. Malformed JSON throws from Gson; calls from handleIncomingText are
     * inside its try.
     */
    public void sendCommandFromJson(String command) {
        Log.d("WsManager", "onMessage.command=" + command);

        LogLog.log("sendCommand", "onMessage.command=" + command);
        B64Common common = WearUtils.gson.fromJson(command, B64Common.class);
        if (common != null && !WearUtils.isEmpty(common.getCate())) {
            if (common.getCate().equals("id")) {
                Map<String, B64Common.IdBean> id = common.getId();
                if (id != null) {
                    for (Map.Entry<String, B64Common.IdBean> entry : id.entrySet()) {
                        Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(entry.getKey());
                        if (toy != null && InControl.getInstance().applyGrade(5,toy.getDeviceTypeMac(toy.getDeviceType()).toLowerCase())) {
                            ((B64Common.IdBean) entry.getValue()).sendCommand(WearUtils.application, toy);
                        }
                    }
                }
            } else if (common.getCate().equals("all") && common.getAll() != null) {
                List<Toy> toys = BtWork.getInstance().getConnectedToys();
                for (Toy toy : toys) {
                    // The "all" bean goes once to each permitted connected toy.
                    if (InControl.getInstance().applyGrade(5,toy.getDeviceTypeMac(toy.getDeviceType()).toLowerCase())) {
                        common.getAll().sendCommand(WearUtils.application, toy);
                    }
                }
            }
        }
    }

    /**
     * A reply is sent only when the address belongs to a connected toy, and at most once per
     * event. The colons are stripped from the address to form the id, and success is always 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToyBlockedEvent toyBlockEvent) {
        List<Toy> connectedToys = WearUtils.application.getBtWork().getConnectedToys();
        for (Toy toy : connectedToys) {
            if(TextUtils.equals(toyBlockEvent.getAddress(),toy.getAddress())){
                Map data = new HashMap();
                data.put("id", toyBlockEvent.getAddress().replaceAll(":", ""));
                data.put("success", 1);
                SyncWsProtocol protocol = new SyncWsProtocol("101");
                protocol.setTo(MyApplication.getInstance().lastTo);
                SyncWsProtocol.DataBean dataBean = new SyncWsProtocol.DataBean();
                dataBean.setType("toyBlocked");
                dataBean.setData(JsonUtil.toJsonString(data));
                protocol.setData(dataBean);

                sendProtocol(protocol);
                break;
            }
        }
    }

}
