/*
 * Shows a dialog with a connection status title, a local HTTPS address for the GetToys endpoint
 * and the last six characters of the app id. onCreate inflates the layout, finds the views and
 * then calls updateStatus, which fills them; updateStatus relies on those views already being set.
 * Any failure while filling them is logged instead of propagated.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

public class WebSocketConnectStatusDialog extends Dialog {
    public Context context;
    public final String message;
    public boolean dismissible = true;

    public WebSocketConnectStatusDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.context = context;
        this.message = message;
    }

    public TextView doneView = null;
    public TextView titleView = null;
    public TextView localIpView = null;
    public TextView postView = null;
    public TextView appIdView = null;

    /**
     * Rebinds the done button's click handler, sets the title and rebuilds the address text each
     * time it is called. The views are null until onCreate has found them, so a call made before
     * that fails and is handled by the catch below.
     */
    public void updateStatus(String status) {
        try {
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the done button always dismisses; with one, a false from
                    // allowDismiss keeps the dialog open.
                    if (listener != null) {
                        if (!listener.allowDismiss()) {
                            return;
                        }
                    }

                    dismiss();
                }
            });
            titleView.setText(status);
            DomainBean domainBean = WearUtils.getDomainBean();
            String domain = null;
            if (domainBean != null) {
                String ip = domainBean.getIp();
                if (domainBean.isIpv6()) {
                    domain = "v6" + "-" + ip.replace(":", "-") + WearUtils.getDomainSuffix();
                } else {
                    domain = ip.replace(".", "-") + WearUtils.getDomainSuffix();
                }
            }
            // The text "error" is kept when there is no domain bean, so no address can be built.
            String errorTips = "error";
            if (!WearUtils.isEmpty(domain)) {
                errorTips = "https://" + domain + ":" + MyApplication.localServer.lanHttpsPort + "/GetToys";
            }
            localIpView.setText(context.getString(R.string.network_local_ip) + errorTips);
            // only the last six characters are shown
            appIdView.setText(LogUtils.appId.substring(LogUtils.appId.length() - 6));
        } catch (Exception e) {
            // Any exception above ends up here and is printed, sent to Crashlytics and written to
            // the app log under code S0003, so the dialog stays open. Examples are views that are
            // still null, a null IP, or an app id shorter than six characters that makes substring
            // throw.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.writeLog("S0003", "网络状态弹窗失败！ error = " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved instance state is not passed on; the dialog always starts from a fresh state.
        super.onCreate(null);
        View mView = LayoutInflater.from(context).inflate(R.layout.websocket_connect_dialog, null);
        setContentView(mView);
        this.doneView = mView.findViewById(R.id.done);
        this.titleView = mView.findViewById(R.id.tv_text_title);
        // The dialog's own findViewById works here only because setContentView has already
        // attached the inflated view.
        this.localIpView = findViewById(R.id.tv_local);
        this.postView = findViewById(R.id.tv_post);
        this.appIdView = findViewById(R.id.tv_appid);
        // Must run after all the views are assigned, because updateStatus dereferences them.
        updateStatus(message);
    }

    /**
     * Lets a caller veto closing the dialog from the done button.
     */
    public interface CheckListener {
        boolean allowDismiss();
    }

    /**
     * Consulted on each done click; a null value means there is no veto.
     */
    private CheckListener listener;
}
