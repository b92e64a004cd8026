package com.allania.lvs.connect.util;

import com.allania.lvs.connect.bean.OrgyLogBean;
import com.allania.lvs.connect.dao.DaoUtils;

import java.util.HashMap;

/**
 * Records views and clicks of the orgy banner/button: kept in tb_orgy_log and sent as an
 * analytics event of the same name.
 */
public class OrgyLogUtil {
    private static OrgyLogUtil instance;

    public static synchronized OrgyLogUtil getInstance() {
        if (instance == null) {
            instance = new OrgyLogUtil();
        }
        return instance;
    }

    public void log(String event) {
        DaoUtils.getOrgyLogDao().add(new OrgyLogBean(event));
        if (WearUtils.application != null) {
            WearUtils.application.logAnalyticsEvent(event, new HashMap<String, String>());
        }
    }
}
