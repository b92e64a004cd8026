package com.allania.lvs.connect.works.llong;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

/**
 * Background service started with the main screen: keeps the local servers up. Each start
 * brings back a local server that failed, and the plain WebSocket server when it is in use.
 */
public class JobService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WebSocketLocalServer localServer = MyApplication.localServer;
        if (localServer != null && !localServer.serverReady) {
            localServer.initServer();
        }
        if (WebSocketLocalServer.useDxServer && !ServerManager.getInstance().isRunning()) {
            WebSocketLocalServer.initServerManager();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
