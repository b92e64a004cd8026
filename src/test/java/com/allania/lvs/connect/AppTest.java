package com.allania.lvs.connect;

import com.allania.lvs.connect.util.MyApplication;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import standin.HostRunner;
import standin.StandIns;

/**
 * Base of the app's tests: the stand-in servers run on 127.0.0.1 and the app is pointed at them
 * before it starts; each test gets a freshly started app (MyApplication.onCreate) and the servers
 * and timers that app started are closed after it, so the next app can bind its ports again.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void closeApp() {
        if (MyApplication.localServer != null && MyApplication.localServer.httpServer != null) {
            MyApplication.localServer.httpServer.stop();
        }
        if (MyApplication.webSocketClient != null) {
            MyApplication.webSocketClient.destroy();
        }
        MyApplication app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        if (app.setInfoTimer != null) {
            app.setInfoTimer.cancel();
        }
    }
}
