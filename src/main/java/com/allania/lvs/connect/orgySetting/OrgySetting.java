package com.allania.lvs.connect.orgySetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The orgy (group activity) state: the setting loaded from the vendor API (posted as
 * OrgySettingEvent for the main screen's button and the Devices tab's banner), whether the user
 * joined the activity (told by the page through OrgyJsInterface) and the page's bridge.
 */
public class OrgySetting {
    /**
     * Vendor API path of the setting; the reply is {result, data: OrgySettingEvent fields}.
     */
    public static final String SETTING_PATH = "/app/orgy/activity/setting";

    private static volatile OrgySetting instance;
    private OrgySettingEvent setting;
    private volatile boolean joinIn = false;
    private OrgyJsInterface jsInterface;

    public static OrgySetting getInstance() {
        if (instance == null) {
            synchronized (OrgySetting.class) {
                if (instance == null) {
                    instance = new OrgySetting();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the setting and posts it; a failed or empty reply leaves the last one.
     */
    public void syncOrgyActivity() {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appType", "connect");
        map.put("platform", "android");
        map.put("version", WearUtils.appVersion);
        NetworkNewUtils.getInstance(context).post(SETTING_PATH, map, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                if (WearUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JsonObject reply = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement result = reply.get("result");
                    JsonElement body = reply.get("data");
                    if (result == null || !result.getAsBoolean() || body == null || !body.isJsonObject()) {
                        return;
                    }
                    OrgySettingEvent event = WearUtils.gson.fromJson(body, OrgySettingEvent.class);
                    if (event != null) {
                        setting = event;
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetException e) {
            }
        });
    }

    /**
     * Opens the orgy page of the current setting over the screen in front.
     */
    public void showOrgyWebView() {
        OrgySettingEvent current = setting;
        Activity activity = MyApplication.getCurrentActivity();
        if (current == null || WearUtils.isEmpty(current.getUrl()) || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OrgyWebViewActivity.class);
        intent.putExtra("title", current.getTitle());
        intent.putExtra("tag", OrgyUtil.TAG);
        intent.putExtra("url", current.getUrl());
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    public void addJavascriptInterface(OrgyJsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public boolean isJoinIn() {
        return joinIn;
    }

    public void setJoinIn(boolean joinIn) {
        this.joinIn = joinIn;
    }
}
