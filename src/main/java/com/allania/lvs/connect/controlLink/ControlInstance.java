package com.allania.lvs.connect.controlLink;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.NotifyControlLink;
import com.allania.lvs.connect.bean.SyncWsProtocol;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.link.wsmanager.WebSocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The control link this device offers over the cloud relay (sync mode). createLink sends relay
 * type "100" with the chosen toys and time; the relay answers:
 * - "100": the link is made; sid = link id, data.data = link URL (shown in the fragment's message
 *   layout, a tap copies it);
 * - "105": a controller opened the link;
 * - "106": the link ended (sid = link id).
 * While the link runs, "101 toysync" commands reach notifyControlLink and drive the link's toys.
 * endCurrentLink sends "106" with the link id. stop() silences the controlled toys.
 */
public class ControlInstance {
    private static volatile ControlInstance instance;

    public String linkId = "";
    public String linkUrl = "";
    public String toyNameIds = "";
    public String toyTypes = "";
    public boolean autoCreateDone = false;

    private MainActivity mainActivity;
    private LinearLayout messageLayout;
    private String linkToyIds = "";
    /** The running link's id; the fragment clears linkId before it ends the link. */
    private String runningLinkId = "";
    private boolean controlled = false;
    /** True while autoCreateLink hands its request to createLink. */
    private boolean autoCreating = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ControlInstance getInstance() {
        if (instance == null) {
            synchronized (ControlInstance.class) {
                if (instance == null) {
                    instance = new ControlInstance();
                }
            }
        }
        return instance;
    }

    /**
     * The fragment's screen parts (the fragment itself is not kept); nulls detach. A link that is
     * already made is shown again.
     */
    public void attach(MainActivity mainActivity, LinearLayout messageLayout, ControlLinkFragment fragment) {
        this.mainActivity = mainActivity;
        this.messageLayout = messageLayout;
        showLinkMessage();
    }

    /**
     * True while web logins exist, no automatic link was made yet and no link is running.
     */
    public boolean needsAutoCreate() {
        return mainActivity != null && mainActivity.hasWebLogins && !autoCreateDone && WearUtils.isEmpty(linkId);
    }

    /**
     * Makes a link without a time limit for the chosen toys (or the first connectable toy) once
     * per web login session; an attempt whose relay connection fails does not count.
     */
    public void autoCreateLink() {
        if (!needsAutoCreate()) {
            return;
        }
        String ids = WearUtils.application.linkToyIds;
        if (WearUtils.isEmpty(ids)) {
            Toy toy = WearUtils.application.getBtWork().getFirstConnectableToy();
            if (toy == null) {
                return;
            }
            ids = toy.getDeviceId();
            WearUtils.application.linkToyIds = ids;
        }
        boolean isNoraMax = false;
        String names = "";
        toyNameIds = "";
        toyTypes = "";
        for (Toy toy : toysOf(ids)) {
            String type = toy.getType().toLowerCase();
            if (type.equals("nora") || type.equals("max")) {
                isNoraMax = true;
            }
            names += (WearUtils.isEmpty(names) ? "" : ",") + toy.getName().toLowerCase();
            toyNameIds += (WearUtils.isEmpty(toyNameIds) ? "" : ",") + toy.getName().toLowerCase() + ":" + toy.getDeviceId();
            toyTypes += (WearUtils.isEmpty(toyTypes) ? "" : "、") + type;
        }
        if (WearUtils.isEmpty(names)) {
            return;
        }
        autoCreateDone = true;
        autoCreating = true;
        createLink(ids, isNoraMax, 0, names);
    }

    /**
     * Asks the relay for a link over the toys (comma-separated device ids) for time seconds
     * (0 = no limit); opens the relay connection first when it is down.
     */
    public void createLink(String toyIds, boolean isNoraMax, int time, String toyNames) {
        final boolean auto = autoCreating;
        autoCreating = false;
        linkToyIds = toyIds == null ? "" : toyIds;
        final Map<String, Object> data = new HashMap<>();
        data.put("toy", linkToyIds);
        data.put("toyNames", toyNames);
        data.put("toyNameIds", toyNameIds);
        data.put("toyTypes", toyTypes);
        data.put("time", time);
        data.put("isNoraMax", isNoraMax);
        final WebSocketClient client = MyApplication.webSocketClient;
        if (client == null) {
            if (auto) {
                autoCreateDone = false;
            }
            return;
        }
        client.connectControlLink(WearUtils.getWsUrl(true), new WebSocketClient.WSOpenControlLinkListener() {
            @Override
            public void onSuccess() {
                client.sendProtocol(new SyncWsProtocol("100", data));
            }

            @Override
            public void onFailure() {
                if (auto) {
                    autoCreateDone = false;
                }
            }
        });
    }

    /**
     * Tells the relay that the running link ends, silences its toys and clears the message.
     */
    public void endCurrentLink() {
        if (!WearUtils.isEmpty(runningLinkId)) {
            Map<String, Object> data = new HashMap<>();
            data.put("linkId", runningLinkId);
            WebSocketClient client = MyApplication.webSocketClient;
            if (client != null && client.isConnected()) {
                client.sendProtocol(new SyncWsProtocol("106", data));
            }
            stop();
        }
        clearLink();
    }

    /**
     * Relay answers about the link: "100" made, "105" controller joined, "106" ended.
     */
    public void handleProtocol(SyncWsProtocol protocol) {
        if (protocol == null || protocol.getType() == null) {
            return;
        }
        switch (protocol.getType()) {
            case "100":
                linkId = runningLinkId = protocol.getSid() == null ? "" : protocol.getSid();
                linkUrl = protocol.getData() != null && protocol.getData().getData() != null ? protocol.getData().getData() : "";
                controlled = false;
                break;
            case "105":
                controlled = true;
                break;
            case "106":
                if (WearUtils.isEmpty(protocol.getSid()) || protocol.getSid().equals(runningLinkId)) {
                    stop();
                    clearLink();
                }
                return;
            default:
                return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLinkMessage();
            }
        });
    }

    /**
     * A toy command from the controller: to the toy of command.t, or to every toy of the link.
     */
    public void notifyControlLink(NotifyControlLink command) {
        if (command == null || WearUtils.isEmpty(command.command) || MyApplication.webSocketClient == null) {
            return;
        }
        List<Toy> targets = new ArrayList<>();
        if (!WearUtils.isEmpty(command.t)) {
            Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(command.t);
            if (toy != null) {
                targets.add(toy);
            }
        } else {
            targets.addAll(toysOf(linkToyIds));
        }
        for (Toy toy : targets) {
            if (toy.isConnected()) {
                MyApplication.webSocketClient.sendToyCommand(toy, command.command);
            }
        }
    }

    /**
     * Silences every connected toy and flushes their queued commands; the control ends.
     */
    public void stop() {
        controlled = false;
        if (WearUtils.application != null && WearUtils.application.getBtWork() != null) {
            WearUtils.application.getBtWork().sendToAll(0);
            WearUtils.application.getBtWork().flushCommands();
        }
    }

    /**
     * The server moved control to a new link: this one stops controlling the toys.
     */
    public void stopControl() {
        stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLinkMessage();
            }
        });
    }

    /**
     * After the end screen of a link: the running link is over, a new automatic one may follow.
     */
    public void onLinkEnd() {
        clearLink();
        autoCreateDone = false;
    }

    /**
     * The fragment's view goes away: the message views are removed.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        if (messageLayout != null) {
            messageLayout.removeAllViews();
            messageLayout.setVisibility(View.GONE);
        }
    }

    private void clearLink() {
        linkId = runningLinkId = "";
        linkUrl = "";
        controlled = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLinkMessage();
            }
        });
    }

    private List<Toy> toysOf(String ids) {
        List<Toy> toys = new ArrayList<>();
        if (WearUtils.isEmpty(ids)) {
            return toys;
        }
        for (String id : ids.split(",")) {
            Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(id);
            if (toy != null) {
                toys.add(toy);
            }
        }
        return toys;
    }

    /**
     * Fills the message layout with the link URL (tap copies it) and its state; empty without a
     * link.
     */
    private void showLinkMessage() {
        final LinearLayout layout = messageLayout;
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (WearUtils.isEmpty(linkId)) {
            layout.setVisibility(View.GONE);
        } else {
            final Context context = layout.getContext();
            TextView urlView = new TextView(context);
            urlView.setText(linkUrl);
            urlView.setTextIsSelectable(true);
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("link", linkUrl));
                    }
                }
            });
            layout.addView(urlView);
            if (controlled) {
                TextView stateView = new TextView(context);
                stateView.setText(R.string.control_link_active);
                layout.addView(stateView);
            }
            layout.setVisibility(View.VISIBLE);
        }
    }
}
