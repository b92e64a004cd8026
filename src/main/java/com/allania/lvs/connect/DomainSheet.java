/*
 * Shows a bottom sheet for switching the app's HTTP API domain and WebSocket domain, and for
 * resetting both to the defaults stored in string resources. Choices are saved through SPUtils and
 * written into the static domain fields of WearUtils, and the app then reloads its config or asks
 * the socket client to reconnect. The "domain_setting_key" preference marks that the user has made
 * a choice. updateResetColor reads that flag to colour the reset entry, and every pick reopens the
 * main sheet so the colour is refreshed.
 */
package com.allania.lvs.connect;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.SheetDialog;

import java.util.ArrayList;
import java.util.List;

public class DomainSheet {

    /**
     * The picker's click index is used directly as an index into this list, so its order decides
     * which domain each row selects; the socket list is indexed the same way.
     */
    public static List<String> httpDomains = new ArrayList<String>() {{
        add("https://test2.service.example");
        add("https://apps3.service.example");
        add("https://appst.service.example");
        add("https://apps2t.service.example");
        add("http://192.168.0.14");
        add("http://192.168.0.186");
    }};

    public static String customDomain = "";

    public static List<String> socketDomains = new ArrayList<String>() {{
        add("ws://test2.service.example");
        add("wss://apps3.service.example");
        add("wss://appst.service.example");
        add("wss://apps2t.service.example");
        add("ws://192.168.0.14");
        add("ws://192.168.0.186:28080");

    }};

    /**
     * Returns the raw list type, so callers cast get(i) to String.
     */
    public static List getHttpDomains(){
        return httpDomains;
    }
    public static List getSocketDomains(){
        return socketDomains;
    }

    public static void showDomainSheet(final MainActivity mainActivity) {
        final SheetDialog sheet = new SheetDialog(mainActivity, R.layout.bottom_sheet_control_toy_times);
        sheet.show();
        sheet.setOnClickListenerById(R.id.token_setting, new SheetDialog.ClickListener() {
            @Override
            public void onClick2(int id) {
                mainActivity.showTestTokenPop();
            }
        });
        sheet.setOnClickListenerById(R.id.seconds_times, new SheetDialog.ClickListener() {
            @Override
            public void onClick2(int id) {
                // An empty extra item is passed when the current domain is already one of the
                // listed entries. Otherwise the current value, such as a resource default that is
                // not in the list, is offered as a separate first choice.
                String customItem = getHttpDomains().contains(WearUtils.apiDomain)?"":WearUtils.apiDomain;
                showDomainChoices(mainActivity, WearUtils.apiDomain, customItem, getHttpDomains(), new  SheetDialog.SheetItemOnClicklistener() {
                    @Override
                    public void onItemClick(int i) {
                        // The flag is set on every pick, even an unchanged one. updateResetColor
                        // clears it again if both domains turn out to match the defaults.
                        SPUtils.put(mainActivity, "domain_setting_key", 1);
                        String domain =null;
                        String apiDomain = WearUtils.apiDomain;
                        // 999 keeps the current domain
                        if(i==999){
                            domain = apiDomain;
                        } else {
                            domain = (String) getHttpDomains().get(i);
                        }
                        // Nothing is persisted or reloaded when the same domain is picked. A
                        // change sets both appServer and apiDomain before reloadConfig and
                        // checkCorsUrl run, so those see the new value.
                        if(!domain.equals(apiDomain)) {
                            SPUtils.put(WearUtils.app, "apiDomain", domain);
                            WearUtils.appServer = domain;
                            WearUtils.apiDomain = domain;
                            WearUtils.app.reloadConfig();
                            WearUtils.app.checkCorsUrl();
                        }
                        // The main sheet is reopened so the reset entry's colour reflects the new
                        // choice.
                        showDomainSheet(mainActivity);
                    }
                });
            }
        });
        sheet.setOnClickListenerById(R.id.minutes_times, new SheetDialog.ClickListener() {
            @Override
            public void onClick2(int id) {
                String customItem = getSocketDomains().contains(WearUtils.wsDomain)?"":WearUtils.wsDomain;
                showDomainChoices(mainActivity,WearUtils.wsDomain,customItem,getSocketDomains(),new SheetDialog.SheetItemOnClicklistener() {
                    @Override
                    public void onItemClick(int i) {
                        SPUtils.put(mainActivity, "domain_setting_key", 1);
                        String domain = null;
                        String wsDomain = WearUtils.wsDomain;
                        // 999 keeps the current domain
                        if(i==999){
                            domain = wsDomain;
                        } else {
                            domain = (String) getSocketDomains().get(i);

                        }
                        if(!domain.equals(wsDomain)) {
                            SPUtils.put(WearUtils.app, "wsDomain", domain);
                            WearUtils.wsDomain = domain;
                            // The socket is reconfigured right away so the new wsDomain takes
                            // effect without a restart.
                            MyApplication.webSocketClient.requestConnectConfig(WearUtils.connectParams(true), true);
                        }
                        showDomainSheet(mainActivity);
                    }
                });
            }
        });
        sheet.setOnClickListenerById(R.id.cancel_times, new SheetDialog.ClickListener() {
            @Override
            public void onClick2(int id) {
                // Resetting clears the stored overrides, including logDomain, and reloads defaults
                // only when a choice was recorded; otherwise only the colour is refreshed.
                if (SPUtils.contains(mainActivity, "domain_setting_key")){
                    SPUtils.remove(mainActivity, "domain_setting_key");
                    SPUtils.remove(mainActivity, "wsDomain");
                    SPUtils.remove(mainActivity, "apiDomain");
                    SPUtils.remove(mainActivity, "logDomain");
                    WearUtils.wsDomain = mainActivity.getString(R.string.ws_domain);
                    WearUtils.appServer = mainActivity.getString(R.string.app_server);
                    WearUtils.apiDomain = mainActivity.getString(R.string.app_server);
                    WearUtils.logDomain = mainActivity.getString(R.string.log_server);
                    WearUtils.app.reloadConfig();
                    WearUtils.app.checkCorsUrl();
                }
                updateResetColor((TextView)sheet.findViewInContent(id), mainActivity);
            }
        });
        ((TextView) sheet.findViewInContent(R.id.token_setting)).setText("Token 设置");

        ((TextView) sheet.findViewInContent(R.id.seconds_times)).setText("Http 域名列表");
        ((TextView) sheet.findViewInContent(R.id.minutes_times)).setText("Socket 域名列表");
        TextView cancel_times = (TextView) sheet.findViewInContent(R.id.cancel_times);

        // The token entry is shown only when a token is present.
        if (WearUtils.isBlank(WearUtils.gToken)) {
            ((TextView) sheet.findViewInContent(R.id.token_setting)).setVisibility(View.GONE);}
            else{
            ((TextView) sheet.findViewInContent(R.id.token_setting)).setVisibility(View.VISIBLE);
            }
            cancel_times.setText("重置为原配置");
            updateResetColor(cancel_times , mainActivity);
    }

    /**
     * createSheetItems builds the views from the extra item and the list. The first view is
     * removed and passed separately, so viewList then holds only the Buttons for the entries. The
     * Button whose text equals currentDomain is tinted with the accent colour to mark the active
     * domain.
     */
    public static void showDomainChoices(final Activity activity, String currentDomain, String fist, List<String> array,
                                      SheetDialog.SheetItemOnClicklistener listener) {
        List<View> viewList = SheetDialog.createSheetItems(activity, fist, array);
        SheetDialog pickView =
                new SheetDialog(activity, viewList.remove(0), viewList, listener);
        pickView.show();
        for (int i = 0; i < viewList.size(); i++) {
            final Button button = (Button) viewList.get(i);
            CharSequence buttonText = button.getText();
            if (buttonText.equals(currentDomain)) {
                button.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
        }

    }

    /**
     * Uses the accent colour only when a choice is recorded and either the socket domain or the
     * API domain differs from its resource default. For example, if wsDomain is back at ws_domain
     * and apiDomain equals app_server, the flag is removed and the plain colour is used. logDomain
     * is not compared.
     */
    public static void updateResetColor(TextView textView, Activity activity) {
        boolean hasModify = false;
        if (SPUtils.contains(activity, "domain_setting_key")){
            if(!WearUtils.wsDomain.equals(activity.getString(R.string.ws_domain)) || !WearUtils.apiDomain.equals(activity.getString(R.string.app_server)) ){
                hasModify = true;
            } else {
                SPUtils.remove(activity, "domain_setting_key");
            }
            if (hasModify) {
                textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.text_primary_light));
            }
        } else {
        textView.setTextColor(activity.getResources().getColor(R.color.text_primary_light));
        }
    }
}
