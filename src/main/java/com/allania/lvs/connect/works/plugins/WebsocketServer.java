/*
 * Bridges the local page's WebSocket (WebSocketLocalServer.activeSocket) and the app's WebSocket
 * client to the Bluetooth toy layer. Page messages enter through onMessage, are parsed on a
 * single-thread executor and reach handleSyncProtocol. That method records the session in
 * connectedSockets and either selects a toy or releases all toys. Commands, forwarding, selection
 * and outgoing sends are queued on the same executor, so they run one at a time in submission
 * order, off the caller's thread. connectedSockets is the session marker that hasConnectedClients,
 * isOpen, isRunning and restart read under the object's lock.
 */
package com.allania.lvs.connect.works.plugins;

import com.koushikdutta.async.http.WebSocket;
import com.allania.lvs.connect.bean.SyncToyProtocol;
import com.allania.lvs.connect.bean.SyncWsProtocol;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.TransToyProtocol;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.WearUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class WebsocketServer
{
    public MyApplication app;
    public WebSocketLocalServer localServer;
    /**
     * Only the number of entries is read; every value stored is true. Puts and clears happen while
     * holding this object's lock.
     */
    public HashMap<WebSocket, Boolean> connectedSockets = new HashMap<>();
    /**
     * With a single worker thread, queued tasks never overlap; a selectToy queued before
     * disconnectToys finishes before the toys are released.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written only by selectToy's task on the executor thread, and reset to empty at the start of
     * each selection.
     */
    public String toyAddress = "";

    public WebsocketServer(WebSocketLocalServer localServer, MyApplication app)
    {
        this.localServer = localServer;
        this.app = app;
    }

    /**
     * The app client gets the message only when connected. The local start-sync path always runs,
     * on the instance held by the application's localServer, and that path passes appId to
     * selectToy as the device id.
     */
    public void sendSyncStart(String appId)
    {
        SyncWsProtocol md = new SyncWsProtocol("112", appId);
        md.setType("112");
        if (WearUtils.application.webSocketClient.isConnected())
        {
            WearUtils.application.webSocketClient.sendProtocol(md);
        }
        WearUtils.application.localServer.websocketServer.sendSyncProtocol("startsync", appId);
    }

    /**
     * The lock covers only queuing; the command is sent later, on the executor thread.
     */
    public synchronized void sendCommandToToy(final Toy toy)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String address = toy.getAddress();
                WearUtils.application.getBtWork().sendCommandToAddress(address, "EM;");
            }
        });
    }

    public synchronized boolean hasConnectedClients()
    {
        return connectedSockets.size() > 0;
    }

    /**
     * Messages are dropped unless the server is ready and a page socket exists when they arrive;
     * parsing then happens on the executor.
     */
    public void onMessage(final String body)
    {
        if (localServer.serverReady && WebSocketLocalServer.activeSocket != null)
        {
            System.out.println("webserver onMessage body:" + body);
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!WearUtils.isEmpty(body))
                    {
                        // SyncToy protocol
                        SyncToyProtocol syn = null;
                        try
                        {
                            // A body with a non-empty type is handled at once, before the second
                            // pass below.
                            syn = WearUtils.gson.fromJson(body, SyncToyProtocol.class);
                            if (syn != null)
                            {
                                if (!WearUtils.isEmpty(syn.getType()))//如果不为空
                                {
                                    forwardProtocol(WebsocketServer.this, syn);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // The second pass runs when the first parse failed or the type is toySync
                        // in any case. For example, type "toySync" with data "3" first goes
                        // through handleSyncProtocol, which ignores it, and then sets waggle mode
                        // 3.
                        if (syn == null || "toySync".toLowerCase().equalsIgnoreCase(syn.getType()))//转发
                        {
                            try
                            {
                                TransToyProtocol toyMode = WearUtils.gson.fromJson(body, TransToyProtocol.class);
                                if (toyMode != null && !WearUtils.isEmpty(toyMode.getData()))
                                {
                                    // If Integer.valueOf still rejects the data after this check,
                                    // the catch below absorbs it.
                                    if (WearUtils.isNumeric(toyMode.getData()))
                                    {
                                        if (!WearUtils.isEmpty(toyMode.getType()))
                                        {
                                            if ("toySync".toLowerCase().equalsIgnoreCase(toyMode.getType()))//toy Set Mode
                                            {
                                                app.getBtWork().setWaggleMode(Integer.valueOf(toyMode.getData()));
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The four types are matched ignoring case; any other type, or a null one, is ignored.
     */
    public final void handleSyncProtocol(final SyncToyProtocol syn)
    {
        if ("startsync".equalsIgnoreCase(syn.getType()))
        {
            if (app.getCurrentActivity() != null)
            {
                app.getCurrentActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                });
            }
            synchronized (this)
            {
                // The key is whichever socket is active at handling time; because sendSyncProtocol
                // also reaches here, it can be null when no page socket is open.
                connectedSockets.put(WebSocketLocalServer.activeSocket, true);
            }

            // Selection runs now and again 350 ms later through the app handler, so the second run
            // sees toys that finished connecting within that window.
            selectToy(syn.getT());
            app.handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    selectToy(syn.getT());
                }
            }, 350);
            // The event is posted at once, before either queued selection has run.
            EventBus.getDefault().post(syn);
        }
        else if ("endsync".equalsIgnoreCase(syn.getType()))
        {
            synchronized (this)
            {
                // Every entry is removed, not only the current socket's.
                connectedSockets.clear();
            }
            disconnectToys();
            EventBus.getDefault().post(syn);
        }
        else if ("startmove".equalsIgnoreCase(syn.getType()))
        {
            selectToy(syn.getT());
        }
        else if ("stopmove".equalsIgnoreCase(syn.getType()))
        {
            // Unlike endsync, stopmove releases the toys but keeps connectedSockets and posts no
            // event.
            disconnectToys();
        }
    }

    /**
     * Forward SyncToy Protocol
     */
    public static void forwardProtocol(WebsocketServer self, SyncToyProtocol syn)
    {
        self.handleSyncProtocol(syn);
    }

    /**
     * Send SyncToy Protocol
     */
    public void sendSyncProtocol(final String type, final String deviceId)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                SyncToyProtocol p = new SyncToyProtocol();
                p.setType(type);
                p.setT(deviceId);
                forwardProtocol(WebsocketServer.this, p);
            }
        });
    }

    public synchronized void notifyToyEvent(int event, String deviceId)
    {
        String appId = WebSocketLocalServer.bmvTargets.get(deviceId);
        // Connection is checked here and again inside sendToApp's task, because it can drop in
        // between.
        if (WearUtils.application.webSocketClient.isConnected())
        {
            SyncWsProtocol md = new SyncWsProtocol(event, deviceId, appId);
            sendToApp(WearUtils.gson.toJson(md));
        }
    }


    /**
     * The page and the app are notified independently: the page gets the type as a string in a
     * TransToyProtocol, the app a SyncWsProtocol. Either, both or neither may be sent.
     */
    public synchronized void notifyToyChange(int type)
    {
        if (localServer.serverReady && WebSocketLocalServer.activeSocket != null)
        {
            TransToyProtocol nt = new TransToyProtocol(String.valueOf(type));
            sendToSocket(WearUtils.gson.toJson(nt));
        }
        if (WearUtils.application.webSocketClient.isConnected())
        {
            SyncWsProtocol md = new SyncWsProtocol(type);
            sendToApp(WearUtils.gson.toJson(md));
        }
    }

    public synchronized void sendToApp(final String string)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (WearUtils.application.webSocketClient.isConnected())
                {
                    WearUtils.application.webSocketClient.sendText(string);
                }
            }
        });
    }

    public synchronized void sendToSocket(final String string)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Readiness is checked when the task runs, not when it is queued, and the socket
                // is read once into a local.
                if (localServer.serverReady)
                {
                    WebSocket socket = WebSocketLocalServer.activeSocket;
                    if (socket != null)
                        socket.send(string);
                }
            }
        });
    }

    /**
     * Selects the toy to control
     */
    public synchronized void selectToy(final String deviceId)
    {
        executor.execute(new Runnable()
        {
            public void run()
            {
                // Resetting first keeps an earlier selection from surviving a lookup that fails.
                toyAddress = "";
                if (!WearUtils.isEmpty(deviceId))
                {
                    Toy toy = app.getBtWork().getToyByDeviceId(deviceId);
                    if (toy != null)
                    {
                        toyAddress = toy.getAddress();
                    }
                }

                if (WearUtils.isEmpty(deviceId))
                {
                    String savedControlToyId = SPUtils.getString(WearUtils.application, "choose_control_toy_id", null);//记住控制对象
                    if (WearUtils.isEmpty(savedControlToyId))//如果未设置控制对象，判断是否有Nora、Max
                    {
                        // The order of getConnectedToys decides which qualifying toy wins.
                        for (Toy toy : app.getBtWork().getConnectedToys())
                        {
                            if (toy != null &&
                                    (toy.getType().equals("nora") || toy.getType().equals("max")))
                            {
                                if ((toy.getSimpleToy() == 1 && toy.isSelect()) || app.getBtWork().isToyConnected(toy.getAddress()))
                                {
                                    toyAddress = toy.getAddress();
                                    break;
                                }
                            }
                        }
                        // A scanned toy that resolves replaces the nora or max pick.
                        if (!WearUtils.isEmpty(MyApplication.scannedToyId))
                        {
                            Toy toy = WearUtils.application.getBtWork().getToyByDeviceId(MyApplication.scannedToyId);
                            if (toy != null)
                            {
                                toyAddress = toy.getAddress();
                            }
                        }
                    }
                    else
                    {
                        // This path sets only controlToyId and leaves toyAddress empty, so the
                        // block below is skipped. For example, an empty deviceId with saved id "X"
                        // sets controlToyId to "X" but stops no waggle.
                        MyApplication.controlToyId = savedControlToyId;
                    }
                }

                if (!WearUtils.isEmpty(toyAddress))
                {
                    Toy toy = app.getBtWork().getToy(toyAddress);
                    if (toy != null && toy.isConnected())
                    {
                        if (WearUtils.isEmpty(MyApplication.controlToyId)) //如果没有指定控制哪个对象，设置首个深度对象为控制对象
                        {
                            //没指定controlobject，设置第一个连接的深度对象为控制对象
                            MyApplication.controlToyId = toy.getDeviceId();
                        }

                        // Runs whether controlToyId was just set or already held another toy.
                        WearUtils.application.getBtWork().stopWaggle(toy);
                    }
                }
            }
        });
    }

    /**
     * Clears the control toy selection and resets all connected toys
     */
    public synchronized void disconnectToys()
    {
        // These are cleared on the caller's thread at once, before the queued waggle task runs.
        app.controlToyId = null;
        app.scannedToyId = null;
        SPUtils.remove(WearUtils.application, "choose_control_toy_id");
        executor.execute(new Runnable()
        {
            public void run()
            {
                for (Toy t : app.getBtWork().getToys())
                {
                    // Null and disconnected toys are skipped.
                    if (t != null && t.isConnected())
                    {
                        WearUtils.application.getBtWork().startWaggle(t);
                    }
                }
                // The flush is posted on the app handler 2000 ms after the loop, not queued on the
                // executor.
                app.handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        app.getBtWork().flushCommands();
                    }
                }, 2000);
            }
        });
    }

    /**
     * The page's socket is gone for good: a sync session it ran ends, so the toys go back to
     * their own control.
     */
    public synchronized void restart()
    {
        // Returning early keeps repeated calls from resetting the toys again or posting another
        // endsync.
        if (connectedSockets.isEmpty())
        {
            return;
        }
        connectedSockets.clear();
        disconnectToys();
        // Only the event is posted; handleSyncProtocol is not called, which is why the reset is
        // done directly above.
        SyncToyProtocol end = new SyncToyProtocol();
        end.setType("endsync");
        EventBus.getDefault().post(end);
    }

    /**
     * Ends the mission ("BMV") of a mission toy.
     */
    public void stopMission(Toy toy)
    {
        // A null toy is ignored.
        if (toy != null)
        {
            sendCommandToToy(toy);
        }
    }

    public void initServer()
    {
        localServer.initServer();
    }

    public boolean isOpen()
    {
        // Reports whether a startsync session is recorded in connectedSockets, not the socket's
        // own state; isRunning gives the same answer.
        return hasConnectedClients();
    }

    public boolean isRunning()
    {
        return hasConnectedClients();
    }
}
