package com.allania.lvs.connect.util;

/**
 * Whether the app is in long-range (remote) mode: 1 while the cloud relay is connected, 0
 * otherwise.
 */
public class LongRangeUtil {

    public static int d() {
        return MyApplication.webSocketClient != null && MyApplication.webSocketClient.isConnected() ? 1 : 0;
    }
}
