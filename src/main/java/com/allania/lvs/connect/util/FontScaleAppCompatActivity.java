package com.allania.lvs.connect.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * AppCompat activity laid out at font scale 1.0, with the application at hand and analytics
 * reporting.
 */
public class FontScaleAppCompatActivity extends AppCompatActivity {
    public MyApplication application;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontScaleActivity.withDefaultFontScale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
    }

    /**
     * Sends an analytics event; params may be null.
     */
    public void reportEvent(String name, HashMap<String, String> params) {
        MyApplication app = application != null ? application : (MyApplication) getApplication();
        app.logAnalyticsEvent(name, params);
    }

    public void sendToyStatus(String name, HashMap<String, String> params) {
        reportEvent(name, params);
    }
}
