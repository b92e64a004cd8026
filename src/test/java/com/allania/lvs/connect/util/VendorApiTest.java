package com.allania.lvs.connect.util;

import com.allania.lvs.connect.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;
import standin.VendorApiServer;

public class VendorApiTest extends AppTest {
    @Test
    public void explore() throws Exception {
        RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (VendorApiServer.Request r : StandIns.api.requests()) {
            System.out.println("REQ " + r);
        }
        System.out.println("corsUrl=" + MyApplication.corsUrl + " period=" + MyApplication.setInfoPeriod + " gToken=" + WearUtils.gToken + " ws=" + WearUtils.wsServerUrl);
    }
}
