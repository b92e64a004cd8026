/*
 * Receives socket events for a control link session and turns remote toy commands into Bluetooth
 * writes to connected toys. A toy command is forwarded on the main thread to the registered
 * listener as a "toyCommand" web body, and is also decoded by dispatchToyCommand, which routes
 * each target toy into applyToyBean. applyToyBean either stops motors or, for each motor, picks a
 * function value read by reflection from ToyBean and sends it. Multiplay toys get one combined
 * command string, and their per-motor values are recorded in motorValues by address. Join events
 * build a web overlay and a confirmation dialog on the main thread under lock, and the singleton
 * keeps the listener, overlay and dialog shared across all these calls.
 */
package com.allania.lvs.connect.controlLink;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.AutoCreateWebStock;
import com.allania.lvs.connect.bean.ControlLinkWebJsBody;
import com.allania.lvs.connect.bean.RefreshControlLinkMsgEvent;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkCommandBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkEndLinkBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkSomeOneJoinLinkBean;
import com.allania.lvs.connect.bean.socketIo.GetControlLinkMsgRequest;
import com.allania.lvs.connect.bean.socketIo.PageStatusRequest;
import com.allania.lvs.connect.bean.socketIo.PageStatusResponse;
import com.allania.lvs.connect.bean.socketIo.ToyCommandBean;
import com.allania.lvs.connect.bean.socketIo.base.ISocketIoBean;
import com.allania.lvs.connect.socketio.AckListener;
import com.allania.lvs.connect.socketio.IMessage;
import com.allania.lvs.connect.socketio.ISocketIoManager;
import com.allania.lvs.connect.socketio.SocketConnectListener;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.cylalia.lib.SocketIoAnnotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ControlLinkManagerImpl implements ISocketIoManager, SocketConnectListener {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    public static volatile ControlLinkManagerImpl instance;
    public ControlLinkListen listener;
    public WebViewOverlay webViewOverlay;
    public CommonDialog dialog;
    /**
     * Bound to the main looper, so socket callbacks post their UI work through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serializes the join handler's updates to webViewOverlay and dialog.
     */
    public final Object lock = new Object();
    /**
     * Keyed by toy address; index i holds the last value applied to motor i of a multiplay toy,
     * written only in applyToyBean.
     */
    public HashMap<String, List<Integer>> motorValues = new HashMap<>();

    /**
     * Double-checked locking: the outer check avoids locking once created, and the inner check
     * stops two racing threads from each creating an instance.
     */
    public static ControlLinkManagerImpl getInstance() {
        if (instance == null) {
            synchronized (ControlLinkManagerImpl.class) {
                if (instance == null) {
                    instance = new ControlLinkManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 分發指令
     */
    public void dispatchToyCommand(ControlLinkCommandBean baseBean) {
        String toyCommandJson = baseBean.getToyCommandJson();
        // A category other than "all" or "id" matches neither branch, so nothing is sent.
        ToyCommandBean toyCommandBean = WearUtils.gson.fromJson(toyCommandJson, ToyCommandBean.class);
        // "all" sends one bean to every device id in the last-address list; "id" sends a separate
        // bean to each toy device id in the map.
        if (toyCommandBean.getCate().equals("all")) {
            //转发指令
            String[] strings = WearUtils.application.linkToyIds.split(",");
            for (String mac : strings) {
                Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(mac);
                // applyFunctionValues writes into the shared getAll() bean, so fields set for one
                // toy stay set when later toys in this loop are handled.
                if (toy != null && ControlLinkChatControl.getInstance().isStarted()) {
                    applyFunctionValues(toy, toyCommandBean);
                }
                // The toy may be null here; in the stop-all path a null toy stops every toy,
                // otherwise a null toy is skipped.
                applyToyBean(WearUtils.application, toy, toyCommandBean.getAll(), toyCommandBean.getVersion());
            }
        } else if (toyCommandBean.getCate().equals("id")) {
            Map<String, ToyBean> id = toyCommandBean.getId();
            if (id != null) {
                Iterator<Map.Entry<String, ToyBean>> iterator = id.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ToyBean> next = iterator.next();
                    String key = next.getKey();
                    ToyBean value = next.getValue();
                    Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(key);
                    // Ids with no known toy are skipped.
                    if (toy != null) {
                        applyToyBean(WearUtils.application, toy, value, toyCommandBean.getVersion());
                    }
                }
            }
        }
    }

    /**
     * 用socket连接发送消息
     */
    public void sendSocketBean(ISocketIoBean bean, AckListener ackListener) {
        // Emits with an acknowledgement callback, unlike sendSocketMessage, which only returns the
        // client's boolean result.
        SocketIoClient.getInstance().emit(bean, ackListener);
    }

    /**
     * 处理指令
     */
    public void applyToyBean(MyApplication application, Toy toy, ToyBean toyBean, int version) {
        // A command with no bean for this toy has no effect.
        if (toyBean == null) {
            return;
        }
        if (toyBean.isStopAll()) {
            if (toy != null) {
                // A toy with a multiplay order is stopped by a single zero command to its address.
                if (!TextUtils.isEmpty(toy.getMultiplayOrder())) {
                    application.getBtWork().sendCommandToToy(toy.getAddress(), 0);
                } else {
                    // The three-motor check comes first so such toys get all three vibrate
                    // channels zeroed.
                    if (toy.isSupportV1V2V3()) {
                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "vibrate1:0;");
                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "vibrate2:0;");
                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "vibrate3:0;");
                    } else if (toy.isSupportV1V2()) {
                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "vibrate1:0;");
                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "vibrate2:0;");
                    } else {
                        application.getBtWork().sendCommandToToy(toy.getAddress(), 0);
                    }
                }
            } else {
                // With no toy, stop-all zeroes every connected toy.
                application.getBtWork().sendToAll(0);
            }
        } else {
            //逐个马达选取有效的功能值赋给马达
            if (toy == null) {
                return;
            }
            // Each motor lists candidate function names; each name must match a declared ToyBean
            // field.
            List<List<String>> motors = toy.getMotors();
            String finalValue = "";
            for (int i = 0; i < motors.size(); i++) {
                List<String> motor = motors.get(i);
                String value = "";
                int intV = -1;
                // The last name that matches wins: for motor ["v","v1"] with v=5 and v1=8, both
                // supported, value ends as "v1" and intV as 8; if none matches, value stays "" and
                // intV stays -1.
                for (int j = 0; j < motor.size(); j++) {
                    String item = motor.get(j);
                    try {//通过反射获取速度
                        // A name with no matching field, or a non-int field, throws; the exception
                        // is printed and that name is skipped.
                        Field field = ToyBean.class.getDeclaredField(item);
                        field.setAccessible(true);
                        int speed = (int) field.get(toyBean);
                        // -1 marks an unset speed; contains is a substring test on the
                        // comma-separated function string, so "v" also matches within "v1,v2".
                        if (speed != -1 && Toy.getToyFunction(toy.getType()).contains(item)) {
                            value = item;
                            intV = speed;
                        }
                    } catch (Exception noSuchFiledException) {
                        noSuchFiledException.printStackTrace();
                    }
                }
                // Toys without a multiplay order get one command per motor.
                if (TextUtils.isEmpty(toy.getMultiplayOrder())) {
                    application.getBtWork().sendCommand(toy, value, intV);
                } else {
                    String mac = toy.getAddress();
                    List<Integer> integers = motorValues.get(mac);
                    if (integers == null) {
                        integers = new ArrayList<>();
                    }
                    // Appends when i equals the list size, so a fresh list fills in motor order;
                    // otherwise it overwrites slot i.
                    if (integers.size() == i) {
                        integers.add(i, intV);
                    } else {
                        integers.set(i, intV);
                    }
                    motorValues.put(mac, integers);
                    // The order string is added once, then ":value" per motor; order "M" with
                    // motors 3 and unset gives "M:3:-1;".
                    if (finalValue.isEmpty()) {
                        finalValue = toy.getMultiplayOrder();
                    }
                    finalValue = finalValue + ":" + intV;
                }
            }
            // Only the multiplay branch fills finalValue, so only those toys get this combined
            // write, and only when they have at least one motor.
            if (!finalValue.isEmpty()) {
                finalValue = finalValue + ";";
                application.getBtWork().sendCommandToAddress(toy.getAddress(), finalValue);
            }
        }

    }

    /**
     * 将v数值应用到玩具支持的各功能
     */
    public final void applyFunctionValues(Toy toy, ToyCommandBean toyCommandBeans) {
        // The toy type's supported functions, comma separated.
        String functionName = Toy.getToyFunction(toy.getType());
        int value = toyCommandBeans.getAll().getV();
        for (String f : functionName.split(",")) {
            // Function names not listed here are left unchanged.
            switch (f) {
                case "v1":
                    toyCommandBeans.getAll().setV1(value);
                    break;
                case "v2":
                    toyCommandBeans.getAll().setV2(value);
                    break;
                case "v3":
                    toyCommandBeans.getAll().setV3(value);
                    break;
                case "t":
                    toyCommandBeans.getAll().setT(value);
                    break;
                case "f":
                    toyCommandBeans.getAll().setF(value);
                    break;
                case "p":
                    // p gets a fifth of v by integer division: v=12 gives p=2; every other listed
                    // function gets v unchanged.
                    toyCommandBeans.getAll().setP(value / 5);
                    break;
                case "s":
                    toyCommandBeans.getAll().setS(value);
                    break;
                case "d":
                    toyCommandBeans.getAll().setD(value);
                    break;
                case "r":
                    toyCommandBeans.getAll().setR(value);
                    break;
            }
        }
    }

    @SocketIoAnnotionEvent
    public void handleEventAck(String message) {
    }

    @SocketIoAnnotionEvent
    public void handleStatusEvent(String message) {
    }

    public void setListener(ControlLinkListen listener) {
        this.listener = listener;
    }


    @SocketIoAnnotionEvent
    public void handlePageStatus(PageStatusResponse response) {
        // Replies "control_link" only while the foreground activity is the control link web page,
        // echoing the request's id.
        String pageType = "other";
        if (MyApplication.getCurrentActivity() != null && MyApplication.getCurrentActivity() instanceof ControlLinkWebViewActivity) {
            pageType = "control_link";
        }
        sendSocketMessage(new PageStatusRequest(response.getPepsiId(), pageType));
    }

    @SocketIoAnnotionEvent
    public void handleEndLink(ControlLinkEndLinkBean baseBean) {
        // The event is posted before the listener hears about the end of the link.
        EventBus.getDefault().post(new AutoCreateWebStock(null));
        if (listener != null) {
            listener.endControl(baseBean);
        }
    }

    @SocketIoAnnotionEvent
    public void handleToyCommand(ControlLinkCommandBean baseBean) {
        // The listener update runs later on the main thread, while dispatchToyCommand runs at once
        // on the calling thread, so toy writes can come before the listener sees the command.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ControlLinkWebJsBody controlLinkWebJsBody = new ControlLinkWebJsBody();
                    // The link id is read when the runnable runs, not when the event arrives.
                    controlLinkWebJsBody.setLinkId(ControlLinkChatControl.getInstance().linkId);
                    controlLinkWebJsBody.setEvent("toyCommand");
                    controlLinkWebJsBody.setMessage(baseBean.getToyCommandJson());
                    controlLinkWebJsBody.setVersion(1);
                    listener.toyCommand(controlLinkWebJsBody);
                }
            }
        });
        dispatchToyCommand(baseBean);
    }


    public void requestControlLinkMsg(String linkId, AckListener callback) {
        // Sends with the current user's id through the singleton, with the caller's ack callback.
        GetControlLinkMsgRequest msgRequest = new GetControlLinkMsgRequest(WearUtils.getUserId(), linkId);
        getInstance().sendSocketBean(msgRequest, callback);
    }

    public CommonDialog getDialog() {
        return dialog;
    }

    @SocketIoAnnotionEvent
    public void handleRefreshMsg(String s) {
        EventBus.getDefault().post(new RefreshControlLinkMsgEvent());
    }

    @SocketIoAnnotionEvent
    public void handleControlStop(String message) {
        // Stopping is handed off entirely to ControlInstance.
        ControlInstance.getInstance().stopControl();
    }

    @SocketIoAnnotionEvent
    public void handleSomeoneJoin(ControlLinkSomeOneJoinLinkBean bean) {
        // The whole join sequence runs on the main thread and holds lock, so overlapping joins
        // don't interleave their overlay and dialog changes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Activity activity = MyApplication.getCurrentActivity();
                    // With no foreground activity, neither the notification nor the dialog is
                    // shown.
                    if (activity == null) {
                        return;
                    }
                    boolean isPad = WearUtils.isPad(activity);
                    WearUtils.application.showControlLinkNotification(bean.getLinkId());
                    String url = bean.getH5RoomUrl();
                    // Adds a device parameter with the right separator: "room?x=1" becomes
                    // "room?x=1&device=android", and "room" on a pad becomes "room?device=pad".
                    if (url.contains("?")) {
                        url = url + "&device=" + (isPad ? "pad" : "android");
                    } else {
                        url = url + "?device=" + (isPad ? "pad" : "android");
                    }
                    // An existing overlay is reused; a new one is made only while the field is
                    // null.
                    if (webViewOverlay == null) {
                        webViewOverlay = ControlLinkWebHelper.createWebViewOverlay(activity, bean.getLinkId(), url);
                    }
                    // Dismisses any earlier dialog so only one is ever shown.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = new CommonDialog(MyApplication.getCurrentActivity(), WearUtils.application.getString(R.string.Notification_control_link_acitive), WearUtils.application.getString(R.string.common_ok), WearUtils.application.getString(R.string.common_ok), false, false, 320, 280, new CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {
                            // Confirming replaces the overlay with the full web page activity,
                            // built from the same URL and device parameter.
                            if (webViewOverlay != null) {
                                webViewOverlay.destroy();
                            }
                            Intent intent = new Intent(WearUtils.application, ControlLinkWebViewActivity.class);
                            intent.putExtra("linkId", bean.getLinkId());
                            String url = bean.getH5RoomUrl();
                            if (url.contains("?")) {
                                url = url + "&device=" + (isPad ? "pad" : "android");
                            } else {
                                url = url + "?device=" + (isPad ? "pad" : "android");
                            }
                            intent.putExtra("url", url);
                            // CLEAR_TOP brings back an existing instance of the activity instead
                            // of stacking another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    dialog.show();
                    // Styling is applied after show, once the dialog's buttons exist.
                    dialog.styleConfirmButtonPink();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected() {
    }

    public boolean sendSocketMessage(IMessage message) {
        return SocketIoClient.getInstance().send(message);
    }

    /**
     * Lets other code replace or clear the overlay; a null value makes the next join create a new
     * one.
     */
    public void setWebViewOverlay(WebViewOverlay webViewOverlay) {
        this.webViewOverlay = webViewOverlay;
    }
}
