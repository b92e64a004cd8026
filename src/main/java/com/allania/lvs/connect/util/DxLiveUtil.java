/*
 * Keeps a registry of websites keyed by site id. While the registry is non-empty, it sends a
 * heartbeat bean with each site's uid and platform over the shared Socket.IO client every 5
 * seconds, the first one immediately. Sites are loaded from the database by loadWebsites or added
 * one at a time. scheduleHeartbeat restarts the single timer, and removing the last site or
 * calling stop cancels it.
 */
package com.allania.lvs.connect.util;

import com.allania.lvs.connect.bean.DxLiveWebSiteSendBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.socketio.SocketIoClient;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DxLiveUtil {

    public static String modelHeartbeatKey = "con_model_active_heartbeat";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile DxLiveUtil instance;

    /**
     * A ConcurrentHashMap lets the timer thread iterate while other threads add or remove sites,
     * without ConcurrentModificationException.
     */
    public Map<String, Website> websites = new ConcurrentHashMap<>();
    public Timer timer;

    public static DxLiveUtil getInstance() {
        if (instance == null) {
            synchronized (DxLiveUtil.class) {
                if (instance == null) {
                    instance = new DxLiveUtil();
                }
            }
        }
        return instance;
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        websites.clear();
    }

    public void loadWebsites() {
        List<Website> websiteList = DaoUtils.getWebsiteDao().findWebsiteAllType13();
        if (websiteList != null && websiteList.size() > 0) {
            for (Website website : websiteList) {
                addWebsite(website.getId(), website);
            }
            scheduleHeartbeat();
        }
    }

    public synchronized void removeWebsite(String siteId) {
        if (websites.get(siteId) != null) {
            websites.remove(siteId);
        }
        if (websites.size() <= 0) {
            stop();
        }
    }

    /**
     * Does not start the heartbeat; loadWebsites schedules once, after all sites are added.
     */
    public synchronized void addWebsite(String siteId, Website website) {
        websites.put(siteId, website);
    }

    public synchronized void addWebsiteAndSchedule(String siteId, Website website) {
        websites.put(siteId, website);
        scheduleHeartbeat();
    }

    public synchronized void scheduleHeartbeat() {
        // Cancelling first ensures at most one timer sends heartbeats.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (websites.size() <= 0) {
            return;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (String key : websites.keySet()) {
                    // A site removed between keySet and get yields null and is skipped.
                    Website website = websites.get(key);
                    if (website != null) {
                        DxLiveWebSiteSendBean bean = new DxLiveWebSiteSendBean(website.getUid(), website.getPlatform());
                        SocketIoClient.getInstance().send(bean);
                    }
                }
            }
        }, 0, 5000);
    }
}
