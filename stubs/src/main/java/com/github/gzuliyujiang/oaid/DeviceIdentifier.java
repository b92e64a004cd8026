// Stand-in for Android_CN_OAID (not served by any reachable registry): the app only registers
// its Application; no identifier is read anywhere in the build.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {

    private static Application application;

    private DeviceIdentifier() {
    }

    public static void register(Application app) {
        application = app;
    }
}
