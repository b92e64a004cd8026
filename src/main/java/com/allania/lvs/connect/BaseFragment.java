package com.allania.lvs.connect;

import androidx.fragment.app.Fragment;

import com.allania.lvs.connect.util.MyApplication;

import java.util.HashMap;

/**
 * Base of the tab fragments and their child fragments: keeps the tab title shown by the
 * ViewPager's tab strip and sends analytics events.
 */
public abstract class BaseFragment extends Fragment {

    public String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTabTitle(String title) {
        setTitle(title);
    }

    public void trackEvent(String name, HashMap<String, String> params) {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            app.logAnalyticsEvent(name, params);
        }
    }

    public void reportEvent(String name, HashMap<String, String> params) {
        trackEvent(name, params);
    }
}
