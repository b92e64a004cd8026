package com.allania.lvs.connect;

import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.MyApplication;
import org.robolectric.shadows.ShadowLooper;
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

    /**
     * Connects the stand-in toy at address (stubs/toys.json) the way a scan and the toy's switch
     * do: found, added as selected, connected; waits until BtWork reports it connected
     * and the connect sequence has run.
     */
    protected static Toy connectToy(String address, String deviceType, String name) throws InterruptedException {
        BtWork work = BtWork.getInstance();
        work.onToyFound(address, deviceType, true, name, -60, false, null);
        work.addToy(false, work.getScannedToy(address), true, false);
        DxBtUtils.getInstance().connect(address);
        for (int i = 0; i < 100 && !work.isToyConnected(address); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!work.isToyConnected(address)) {
            throw new AssertionError("stand-in toy " + address + " did not connect");
        }
        // lets the app's connect sequence (light, battery, short vibrate) run out on its clock
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return work.getToy(address);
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
