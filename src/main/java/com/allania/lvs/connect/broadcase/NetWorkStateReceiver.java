/*
 * Reacts to network broadcasts. Wi-Fi state and Wi-Fi network-state changes are only logged; on a
 * connectivity change it checks the active network, tells both socket clients the network is
 * available when connected, then in every case calls postNetworkChange, which posts this receiver
 * on the default EventBus and, 1200 ms later, refreshes the application's info and asks the web
 * socket client to reconnect. The network log event is recorded only when an active network
 * exists.
 */
package com.allania.lvs.connect.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoClient;
import com.allania.lvs.connect.socketio.SocketIoLogClient;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.WearUtils;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Set once when the receiver is created and only logged afterwards.
     */
    public long connectChangeTime = System.currentTimeMillis();
    public boolean firstEvent  = true;
    public final void postNetworkChange() {

        // The receiver itself is the event, so subscribers receive it by its type.
        EventBus.getDefault().post(this);
        // If the application or its handler is null, only the EventBus post happens and the
        // delayed refresh is skipped.
        if (WearUtils.application != null && WearUtils.application.handler != null) {
            WearUtils.application.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WearUtils.application.postSetInfo();
                    if (com.allania.lvs.connect.util.MyApplication.webSocketClient != null) {
                        com.allania.lvs.connect.util.MyApplication.webSocketClient.reconnectLater();
                    }
                }
            } , 1200);

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as 0, which matches WIFI_STATE_DISABLING.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.e("xxxxx", "wifiState WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.e("xxxxx", "wifiState WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.e("xxxxx", "wifiState WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.e("xxxxx", "wifiState WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.e("xxxxx", "wifiState WIFI_STATE_UNKNOWN");
                    break;
                default:
                    Log.e("xxxxx", "wifiState default");
                    break;
            }
        }
        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without the network info extra nothing is logged.
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e("xxxxx", "isConnected:  " + isConnected);
            }
        }
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.e("xxxxx", "onReceive connectChangeTime: " + connectChangeTime);

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection at all.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.e("xxxxx", "当前WiFi连接可用 ");
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("xxxxx", "当前移动网络连接可用 ");
                    }
                    // Both clients are told before postNetworkChange, ahead of the delayed
                    // reconnect it schedules.
                    SocketIoLogClient.getInstance().onNetworkAvailable();
                    SocketIoClient.getInstance().onNetworkAvailable();
                } else {
                    Log.e("xxxxx", "当前没有网络连接 ， 请确保你已经打开网络 ");
                }
                // Runs for connected and disconnected active networks alike.
                postNetworkChange();
                // 发送网络改变事件
                LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
            } else {
                Log.e("xxxxx", "当前没有网络连接，请确保你已经打开网络 ");
                // With no active network the socket clients and the log event are skipped, but the
                // change is still posted.
                postNetworkChange();
            }
        }

    }
}
