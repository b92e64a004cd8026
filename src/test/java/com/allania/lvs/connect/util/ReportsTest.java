/*
 * Checks the HTTP reports the app sends to StandIns.api. For the whole class ws init fails with
 * 503, and the set-info test asserts the domain and both LAN ports it then sends over HTTP.
 * Another test waits for the device-info upload callback, then adds 50 feature logs and waits for
 * a new upload request and an emptied log list. The Doctor test reads the public IP that
 * checkRemoteIp fills in. StartUpApiTest's await and app() are used for all waits.
 */
package com.allania.lvs.connect.util;

import static com.allania.lvs.connect.util.StartUpApiTest.app;
import static com.allania.lvs.connect.util.StartUpApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.bean.DoctorBean;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIns;
import standin.VendorApiServer;

/** What the app reports to the vendor API: set-info, device info, feature logs; the Doctor's public IP. */
public class ReportsTest extends AppTest {

    /** Without a relay key (ws init fails) the app stays off the relay: set-info goes over HTTP. */
    @BeforeClass
    public static void noRelay() {
        // Set once before the first test of the class; every app started by these tests meets the
        // failing ws init.
        StandIns.api.failPath("/ws/connect/init", 503);
    }

    @AfterClass
    public static void relayAgain() {
        // Status 0 again once the class is done, since StandIns.api is shared with the other test
        // classes.
        StandIns.api.failPath("/ws/connect/init", 0);
    }

    @Test
    public void setInfoReportsDomainAndPortsWhileTheRelayIsDown() throws Exception {
        app().postSetInfo();
        // lanInfo is looked up by the current uid, so a report from an earlier app of the JVM does
        // not end the wait.
        await("the set-info report", () -> StandIns.api.lanInfo(app().uid) != null);
        VendorApiServer.Request r = StandIns.api.waitFor("/app/lan/setInfo", 1000);
        String ip = WearUtils.getDomainBean().getIp();
        assertEquals(ip.replace(".", "-") + WearUtils.getDomainSuffix(), r.param("domain"));
        assertEquals(String.valueOf(MyApplication.localServer.lanHttpPort), r.param("httpPort"));
        // The wssPort parameter carries the local server's lanHttpsPort.
        assertEquals(String.valueOf(MyApplication.localServer.lanHttpsPort), r.param("wssPort"));
    }

    @Test
    public void deviceInfoAndFeatureLogsAreUploaded() throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        // error() leaves finished false, so a failed upload shows as a timeout of the await after
        // 10 seconds.
        LogsByFeature.uploadDeviceInfo(new LogUtils.FinishCallBack() {
            @Override
            public void onFinish() {
                finished.set(true);
            }

            @Override
            public void error() {
            }
        });
        await("the device info upload", finished::get);
        assertEquals(app().uid, StandIns.api.waitFor("/app/log/appDeviceInfo", 1000).param("uid"));

        // Counts the earlier uploads first, so only a request made after the 50 logs below ends
        // the wait.
        int before = StandIns.api.requests("/app/log/appFeatureLog").size();
        for (int i = 0; i < 50; i++) {
            LogsByFeature.addFeatureLog(new LogsFeatureBean("stand-in-action"));
        }
        // The test shows only that 50 logs are enough to start an upload, not how many are needed.
        await("the feature log upload", () -> StandIns.api.requests("/app/log/appFeatureLog").size() > before);
        VendorApiServer.Request r = StandIns.api.waitFor("/app/log/appFeatureLog", 1000);
        assertEquals(app().uid, r.param("uid"));
        assertTrue(r.param("text").contains("stand-in-action"));
        // The list is emptied after the upload, which may happen after the request is seen, so it
        // is awaited too.
        await("the cleared log list", () -> LogsByFeature.getFeatureLogs().isEmpty());
    }

    @Test
    public void doctorShowsThePublicIp() throws Exception {
        DoctorBean.NetWorkInfoBean bean = new DoctorBean.NetWorkInfoBean();
        // checkRemoteIp fills the bean later, so its remote_ip is polled until it is not empty.
        new DoctorUtils(null).checkRemoteIp(bean);
        await("the public IP", () -> bean.getRemote_ip() != null && !bean.getRemote_ip().isEmpty());
        // The bean holds the address and a second value from the reply, joined by a space.
        assertEquals("127.0.0.1 ZZ", bean.getRemote_ip());
        assertNotNull(StandIns.api.waitFor("/api/biz/myip", 1000));
    }
}
