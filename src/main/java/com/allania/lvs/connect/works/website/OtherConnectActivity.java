/*
 * Shows one connection code for linking a website, chosen by the int extra "type". With 0 it
 * fetches a unique code from /api/genUniqueCode for the current uid and offers a refresh button;
 * with any other value it shows the device's local IP address and the local HTTP server port.
 * onCreate binds views, registers with EventBus and picks the mode, and onDestroy unregisters. A
 * CamCodeRefreshEvent logs a login event with the count of enabled saved websites and closes the
 * screen. A network-state event refreshes the shown address in IP mode, and the screen stays on
 * while resumed.
 */
package com.allania.lvs.connect.works.website;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.CamCodeRefreshEvent;
import com.allania.lvs.connect.bean.CodeBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.broadcase.NetWorkStateReceiver;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.FontScaleAppCompatActivity;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherConnectActivity extends FontScaleAppCompatActivity implements View.OnClickListener {
    @BindView(R.id.toolbar_back)
    public LinearLayout toolbarBack;
    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.right_action)
    public TextView rightAction;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_content)
    public TextView tvContent;
    @BindView(R.id.edit_code)
    public EditText editCode;
    @BindView(R.id.upgrade)
    public Button upgrade;
    @BindView(R.id.tv_code)
    public TextView tvCode;
    @BindView(R.id.loading_layer)
    public ProgressBar loadingLayer;
    public int connectType = 0;// 0: unique code, otherwise IP address

    public MyApplication app;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unique_code);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        toolbarBack.setOnClickListener(this);
        upgrade.setOnClickListener(this);
        app = (MyApplication)getApplication();
        app.setCurrentActivity(this);
        // Without an intent or without the extra, connectType stays 0 and the unique-code mode is
        // used.
        if (getIntent() != null) {
            connectType = getIntent().getIntExtra("type",0);
        }

        if (connectType == 0) {
            toolbarTitle.setText(R.string.unique_code);
            tvContent.setText(R.string.unique_code_content);
            upgrade.setVisibility(View.VISIBLE);
            // The first fetch sends isRefresh false; only the refresh button sends true.
            requestUniqueCode(false);
        } else {
            toolbarTitle.setText(R.string.ip_address);
            tvContent.setText(R.string.ip_address_content);
            upgrade.setVisibility(View.GONE);
            if(!WearUtils.isEmpty(WearUtils.getLocalIpAddress())) {
                tvCode.setText( WearUtils.getLocalIpAddress()+":"+WearUtils.application.localServer.httpPort);
            }else{
                com.allania.lvs.connect.util.T.showLongToast(this,getString(R.string.internet_connect_error)+"["+ NetException.NET_CONNECT_ERROR+"]");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CamCodeRefreshEvent event) {
        // Only the logged event name depends on the mode; finish runs in both cases, so any
        // CamCodeRefreshEvent closes this screen.
        if (connectType == 0) {
            logLoginEvent("account_login_unicode_success");
        } else {
            logLoginEvent("account_login_ip_success");
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep-screen-on is set in onResume and cleared here, so the display is held awake only
        // while this screen is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Counts the websites with isEnable true among all saved ones and sends that count as the
     * string "count" under the given event name through sendToyStatus. For example, three saved
     * websites with two enabled sends count "2". Any exception from the DAO or from sending is
     * printed and swallowed, so the finish that follows in onMessageEvent still runs.
     */
    public final void logLoginEvent(String eventName){
        try {
            List<Website> allAddedWebSites =  DaoUtils.getWebsiteDao().findAllWebsite();
            List<Website> realyLogin = new ArrayList<>();
            for(Website wb : allAddedWebSites){
                if(wb.isEnable()){
                    realyLogin.add(wb);
                }
            }

            HashMap<String,String> maps= new HashMap<>();
            maps.put("count",""+realyLogin.size());
            sendToyStatus(eventName, maps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the refresh button and shows the spinner while the request runs. Both callbacks
     * restore them through runOnUiThread, since the code does not assume the callbacks arrive on
     * the UI thread.
     */
    public final void requestUniqueCode(boolean isRefresh) {
        upgrade.setEnabled(false);
        loadingLayer.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", WearUtils.application.uid);
        params.put("isRefresh", isRefresh);
        NetworkNewUtils.getInstance(WearUtils.application).request("/api/genUniqueCode", params,
                new ResponseSimpleCallBack<CodeBean>() {
                    @Override
                    public void onSuccess(CodeBean codeBean) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayer.setVisibility(View.GONE);
                                upgrade.setEnabled(true);
                            }
                        });
                        // A false result flag shows the server's message. A true result with no
                        // data leaves the shown code unchanged.
                        if (codeBean.isResult()) {
                            if (codeBean.getData() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view update is posted to the UI thread, like the
                                        // spinner reset above.
                                        tvCode.setText(codeBean.getData().getUniqueCode());
                                    }
                                });
                            }
                        } else {
                            com.allania.lvs.connect.util.T.showShortToast(OtherConnectActivity.this, codeBean.getMessage());
                        }
                    }
                    @Override
                    public void onError(NetException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayer.setVisibility(View.GONE);
                                upgrade.setEnabled(true);
                            }
                        });
                        com.allania.lvs.connect.util.T.showShortToast(OtherConnectActivity.this, e.message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the refresh button are given this listener in onCreate, so ids
        // not listed fall through with no action.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.upgrade:
                // Refresh asks the server for a code with isRefresh true.
                requestUniqueCode(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetWorkStateReceiver receiver) {
        // In unique-code mode the shown code does not depend on the local address, so network
        // changes are ignored.
        if (connectType == 0) {
            return;
        }

        // Same address check and format as in onCreate, so the shown address follows the current
        // network.
        if(receiver != null){
            if(!WearUtils.isEmpty(WearUtils.getLocalIpAddress())){
                tvCode.setText(WearUtils.getLocalIpAddress()+":"+WearUtils.application.localServer.httpPort);
            }else{
                com.allania.lvs.connect.util.T.showLongToast(this,getString(R.string.internet_connect_error)+"["+ NetException.NET_CONNECT_ERROR+"]");
            }
        }
    }
}
