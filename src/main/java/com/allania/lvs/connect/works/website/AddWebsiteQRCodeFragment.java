/*
 * Shows the empty-state screen with a single scan button: tapping it logs a feature event through
 * the main activity's logsFeatureBean, clears any pending QR code and asks the main activity for
 * camera permission. The constructor takes the WebsiteFragment held by the application's main
 * activity, and every click goes through that parent's mainActivity. onCreateView binds the views
 * with ButterKnife and keeps the Unbinder. onActivityCreated then sets the click listener and
 * registers with EventBus, and onDestroyView releases both. While registered, a network-state
 * event resends device info over the websocket client.
 */
package com.allania.lvs.connect.works.website;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.broadcase.NetWorkStateReceiver;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.WearUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("CheckResult")
public class AddWebsiteQRCodeFragment extends BaseFragment {
    @BindView(R.id.iv_scan_rq_code)
    public TextView ivScanRqCode;
    public WebsiteFragment websiteFragment;
    public Unbinder unbinder;
    public AddWebsiteQRCodeFragment(){
        super();
        // Read once at construction, so the main activity must already hold its websiteFragment,
        // because the click handler dereferences it.
        websiteFragment = WearUtils.application.getMainActivity().websiteFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(null);
        // ivScanRqCode is bound in onCreateView, which the fragment lifecycle runs before this
        // method, so the view is non-null here.
        ivScanRqCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                websiteFragment.mainActivity.logsFeatureBean.hasBounce();
                LogsByFeature.addFeatureLog(websiteFragment.mainActivity.logsFeatureBean);

                // Clearing the pending code before the permission request keeps a previously
                // stored code from being carried into the next scan.
                websiteFragment.mainActivity.setPendingQrCode(null);
                websiteFragment.mainActivity.requestCameraPermission();

            }
        });
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_scan_qr_code,null,false);
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls ivScanRqCode, and the Unbinder throws on a second call, so it must run
        // exactly once per view creation.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetWorkStateReceiver receiver) {
        if(receiver != null){
            // Both conditions must hold, a running local websocket server and a non-empty device
            // name; otherwise nothing is sent.
            if(WearUtils.application.localServer.websocketServer.isRunning() && !WearUtils.isEmpty(WearUtils.application.deviceName)){
                WearUtils.application.webSocketClient.sendMessage(WearUtils.buildDeviceInfo(true),true);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
