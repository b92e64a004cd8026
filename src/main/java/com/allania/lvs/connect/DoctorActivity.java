/*
 * Network diagnosis screen: a DoctorUtils instance runs the checks and reports each result through
 * the OnCheckListener callbacks, which fill one row per check (local HTTP and HTTPS servers, WSS,
 * Socket.IO, cloud server, local IP, remote IP, trace route) with text and a success or error
 * icon, plus base info and a toy list. onCreate registers a NetWorkStateReceiver and EventBus; the
 * first NetWorkStateReceiver event starts the checks, and each later one resets every row and
 * restarts them. Static accessors let AddressObserver append resolved addresses and store its
 * subscription, which onDestroy disposes together with doctorUtils and both registrations.
 */
package com.allania.lvs.connect;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.dxdlog.DXDLog;
import com.component.dxutilcode.lib.utils.ToastUtils;
import com.allania.lvs.connect.bean.DoctorBean;
import com.allania.lvs.connect.broadcase.NetWorkStateReceiver;
import com.allania.lvs.connect.dxdlog.DXDLogKit;
import com.allania.lvs.connect.util.BroadcastHelper;
import com.allania.lvs.connect.util.DoctorUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onLocalHttpsServe and onRemoteIp post their work to the UI thread themselves; the other
 * callbacks write views directly and so rely on being invoked on the main thread, while their
 * icons still go through setStatusIcon.
 */
public class DoctorActivity extends BaseActivity implements DoctorUtils.OnCheckListener {

    public static String TAG = DoctorActivity.class.getName();

    /**
     * The bound fields come in text, progress bar and icon triples, one triple per check row;
     * resetStatusViews and setStatusIcon each operate on one triple at a time.
     */
    @BindView(R.id.toolbar_back)
    public LinearLayout llBack;
    @BindView(R.id.toolbar_title)
    public TextView tvTitle;
    @BindView(R.id.tv_base_info)
    public TextView tvBaseInfo;
    @BindView(R.id.tv_http_server)
    public TextView tvHttpServer;
    @BindView(R.id.pb_http_server)
    public ProgressBar pbHttpServer;
    @BindView(R.id.iv_http_server)
    public ImageView ivHttpServer;
    @BindView(R.id.tv_https_server)
    public TextView tvHttpsServer;
    @BindView(R.id.pb_https_server)
    public ProgressBar pbHttpsServer;
    @BindView(R.id.iv_https_server)
    public ImageView ivHttpsServer;
    @BindView(R.id.tv_wss_server)
    public TextView tvWSSServer;
    @BindView(R.id.pb_wss_server)
    public ProgressBar pbWSSServer;
    @BindView(R.id.iv_wss_server)
    public ImageView ivWSSServer;
    @BindView(R.id.tv_socket_io_server)
    public TextView tvSocketIOServer;
    @BindView(R.id.pb_socket_io_server)
    public ProgressBar pbSocketIOServer;
    @BindView(R.id.iv_socket_io_server)
    public ImageView ivSocketIOServer;
    @BindView(R.id.tv_allania_server)
    public TextView tvAllaniaServer;
    @BindView(R.id.pb_allania_server)
    public ProgressBar pbAllaniaServer;
    @BindView(R.id.iv_allania_server)
    public ImageView ivAllaniaServer;
    @BindView(R.id.tv_ip)
    public TextView tvIP;
    @BindView(R.id.pb_ip)
    public ProgressBar pbIP;
    @BindView(R.id.iv_ip)
    public ImageView ivIP;
    @BindView(R.id.tv_remote_ip)
    public TextView tvRemoteIP;
    @BindView(R.id.pb_remote_ip)
    public ProgressBar pbRemoteIP;
    @BindView(R.id.iv_remote_ip)
    public ImageView ivRemoteIP;
    @BindView(R.id.tv_trace_route)
    public TextView tvTraceRoute;
    @BindView(R.id.pb_trace_route)
    public ProgressBar pbTraceRoute;
    @BindView(R.id.iv_trace_route)
    public ImageView ivTraceRoute;
    /**
     * Container that onToyInfo empties and refills with one inflated row per toy.
     */
    @BindView(R.id.ll_toy_info)
    public LinearLayout llToyInfo;


    /**
     * Created in onCreate; onMessageEvent drives it with startCheck and restart, and onDestroy
     * calls destroy on it.
     */
    public DoctorUtils doctorUtils;
    public Handler handler;
    /**
     * Built in onCreate together with a main-looper handler; when run it logs and restarts the
     * checks through doctorUtils.
     */
    public Runnable networkChangeRunnable;

    public static DoctorUtils getDoctorUtils(DoctorActivity doctorActivity) {
        return doctorActivity.doctorUtils;
    }

    /**
     * addressesLabel only grows: appendAddress concatenates onto it and nothing in this class
     * resets it, so addresses from repeated resolutions accumulate.
     */
    public String addressLabel = "Address:";
    public String addressesLabel = "Addresses:";
    /**
     * Subscription handed over by AddressObserver.onSubscribe; onDestroy disposes it if it is
     * still active.
     */
    public Disposable disposable;
    /**
     * Receives the addresses label from AddressObserver on success and on error alike.
     */
    public StringBuffer resultBuffer = new StringBuffer();

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the same handle it stores, so the caller can use the assignment inline.
     */
    public static Disposable setDisposable(DoctorActivity doctorActivity, Disposable disposable) {
        doctorActivity.disposable = disposable;
        return disposable;
    }

    public static String getAddressesLabel(DoctorActivity doctorActivity) {
        return doctorActivity.addressesLabel;
    }

    // Appends a resolved address to the addresses label and returns the new label.
    public static String appendAddress(DoctorActivity doctorActivity, Object address) {
        return doctorActivity.addressesLabel = doctorActivity.addressesLabel + address;
    }

    public static StringBuffer getResultBuffer(DoctorActivity doctorActivity) {
        return doctorActivity.resultBuffer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks every bound view up in it;
        // tvTitle is used right after binding.
        setContentView(R.layout.activity_doctor);
        ButterKnife.bind(this);
        tvTitle.setText("doctor");
        // doctorUtils exists before the receiver and EventBus are registered, so the first
        // onMessageEvent can call startCheck on it.
        doctorUtils = new DoctorUtils(this);
        handler = new Handler(Looper.getMainLooper());
        networkChangeRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(getTag(), "网络变化了, 刷新");
                getDoctorUtils(DoctorActivity.this).restart();
            }
        };
        // Reuses an existing receiver instance instead of creating another.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registration goes through BroadcastHelper; onDestroy unregisters the same instance with
        // unregisterReceiver.
        BroadcastHelper.registerReceiver(this,netWorkStateReceiver,filter);
        // From here on NetWorkStateReceiver events reach onMessageEvent on the main thread until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);


    }


    public NetWorkStateReceiver netWorkStateReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels the address subscription so it stops writing into this activity after
        // destruction; the isDisposed check avoids disposing twice.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        doctorUtils.destroy();
        unregisterReceiver(netWorkStateReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * True until the first network event arrives; that event starts the checks and every later one
     * restarts them.
     */
    public boolean firstEvent = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetWorkStateReceiver receiver) {
        // Example: the first event calls startCheck only; a second event first resets all eight
        // rows to the loading state and then calls restart.
        if (firstEvent) {
            doctorUtils.startCheck();
            firstEvent = false;
        } else {
            refreshAllStatuses();
            doctorUtils.restart();
        }
    }

    @OnClick({R.id.toolbar_back,R.id.fab_upload_log})
    public void onClick(View view) {
        // The view id decides the action: back finishes the screen, the upload button sends the
        // log through DXDLogKit and toasts "Success" or, on failure, the returned message s.
        if (view.getId() == R.id.toolbar_back) {
            finish();
        }else if (view.getId() == R.id.fab_upload_log) {
            DXDLogKit.uploadLogWithReason("doctor", "用户主动上传", (b, s) -> {
                if (b) {
                    ToastUtils.u("Success");
                } else {
                    ToastUtils.u(s);
                }
            });
        }
    }

    /**
     * Puts all eight check rows back to loading: spinner visible, icon hidden, text cleared. Base
     * info and the toy rows keep their content.
     */
    public void refreshAllStatuses() {
        resetStatusViews(pbHttpServer, ivHttpServer, tvHttpServer);
        resetStatusViews(pbHttpsServer, ivHttpsServer, tvHttpsServer);
        resetStatusViews(pbWSSServer, ivWSSServer, tvWSSServer);
        resetStatusViews(pbSocketIOServer, ivSocketIOServer, tvSocketIOServer);
        resetStatusViews(pbAllaniaServer, ivAllaniaServer, tvAllaniaServer);
        resetStatusViews(pbIP, ivIP, tvIP);
        resetStatusViews(pbRemoteIP, ivRemoteIP, tvRemoteIP);
        resetStatusViews(pbTraceRoute, ivTraceRoute, tvTraceRoute);
    }

    public final void resetStatusViews(ProgressBar pb, ImageView iv, TextView tv) {
        // Only the progress bar is null-checked; the icon and text view must be bound.
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        iv.setVisibility(View.INVISIBLE);
        tv.setText("");
    }

    public final void setStatusIcon(final ProgressBar pb, final ImageView iv, final boolean success) {
        // Posted through runOnUiThread so it can be called from any thread; it hides the spinner
        // and shows icon_success or icon_error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pb != null) {
                    pb.setVisibility(View.INVISIBLE);
                }
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(success ? R.mipmap.icon_success : R.mipmap.icon_error);
            }
        });
    }


    @Override
    public void onBaseInfo(DoctorBean.BaseInfoBean baseInfoBean) {
        // Builds four lines: version with a "Connect-" prefix, system info, system time and the
        // proxy flag; the same text is logged under the "doctor" tag.
        StringBuilder str = new StringBuilder();
        str.append("Version Info: Connect-").append(baseInfoBean.getVersion_info())
                .append("\n").append("System Info: ").append(baseInfoBean.getSystem_info())
                .append("\n").append("System Time: ").append(baseInfoBean.getSystem_time())
                .append("\n").append("Proxy: ").append(baseInfoBean.isUse_proxy());
        tvBaseInfo.setText(str);
        DXDLog.f("doctor", String.format("method = onGetBaseInfo; Base Info: %s", str));
    }

    @Override
    public void onLocalHttpServe(DoctorBean.NetWorkInfoBean.LocalHttpServeBean localHttpServeBean) {
        if (!TextUtils.isEmpty(localHttpServeBean.getIp())
                && !TextUtils.isEmpty(localHttpServeBean.getPort())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("http://")
                    .append(localHttpServeBean.getIp())
                    .append(":").append(localHttpServeBean.getPort())
                    .append("  (").append(localHttpServeBean.isType()).append(")");
            tvHttpServer.setText(stringBuilder);
            DXDLog.f("doctor", String.format("method = onGetLocalHttpServeInfo; Local HTTP: = %s", stringBuilder));
        }
        setStatusIcon(pbHttpServer, ivHttpServer, localHttpServeBean.isStatus());
    }


    @Override
    public void onLocalHttpsServe(final DoctorBean.NetWorkInfoBean.LocalHttpServeBean localHttpServeBean) {
        // Unlike onLocalHttpServe, the whole body is posted to the UI thread, so this callback may
        // arrive on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(localHttpServeBean.getIp())
                        && !TextUtils.isEmpty(localHttpServeBean.getPort())) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("https://")
                            .append(localHttpServeBean.getIp())
                            .append(":").append(localHttpServeBean.getPort())
                            .append("  (").append(localHttpServeBean.isType()).append(")");
                    tvHttpsServer.setText(stringBuilder);
                    DXDLog.f("doctor", String.format("method = onGetLocalHttpsServeInfo; Local HTTPS: %s", stringBuilder.toString()));
                }
                // updateStatus reaches setStatusIcon, whose runOnUiThread runs immediately here
                // because this runnable already executes on the UI thread.
                updateStatus(DoctorActivity.this,pbHttpsServer, ivHttpsServer, localHttpServeBean.isStatus());

            }
        });

    }

    /**
     * Static forwarder to setStatusIcon on the given activity.
     */
    public static void updateStatus(DoctorActivity context,ProgressBar pb, ImageView iv, boolean status) {
        context.setStatusIcon(pb,iv,status);

    }

    @Override
    public void onWssServe(DoctorBean.NetWorkInfoBean.ServeBean wssServeBean) {
        String tip = "";
        // WSS and Socket.IO show "connect"/"disconnect". The Allania row shows "ok"/"fail"
        // instead.
        if (wssServeBean.isStatus()) {
            tip = "connect";
        } else {
            tip = "disconnect";
        }
        tvWSSServer.setText(tip);
        DXDLog.f("doctor", String.format("method = onGetWSSServeInfo; WSS: %s", tip));
        setStatusIcon(pbWSSServer, ivWSSServer, wssServeBean.isStatus());
    }

    @Override
    public void onSocketIoServe(DoctorBean.NetWorkInfoBean.ServeBean socketIoServeBean) {
        String tip = "";
        if (socketIoServeBean.isStatus()) {
            tip = "connect";
        } else {
            tip = "disconnect";
        }
        tvSocketIOServer.setText(tip);
        DXDLog.f("doctor", String.format("method = onGetSocketIOServeInfo; SocketIO: %s", tip));
        setStatusIcon(pbSocketIOServer, ivSocketIOServer, socketIoServeBean.isStatus());
    }

    @Override
    public void onCloudServe(DoctorBean.NetWorkInfoBean.ServeBean allaniaServeBean) {
        String tip = "";
        if (allaniaServeBean.isStatus()) {
            tip = "ok";
        } else {
            tip = "fail";
        }
        tvAllaniaServer.setText(tip);
        DXDLog.f("doctor", String.format("method = onGetAllaniaServeInfo; Allania Serve: %s", tip));
        setStatusIcon(pbAllaniaServer, ivAllaniaServer, allaniaServeBean.isStatus());
    }

    @Override
    public void onToyInfo(List<DoctorBean.ToyInfoBean> toyInfo) {
        // Each call replaces the rows in llToyInfo with one row per toy.
        llToyInfo.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (DoctorBean.ToyInfoBean toyInfoBean : toyInfo) {
            // Inflated without a parent and added to llToyInfo at the end of each loop pass.
            LinearLayout llToy = (LinearLayout) inflater.inflate(R.layout.item_doctor_toy, null);
            TextView tvToyName = (TextView) llToy.findViewById(R.id.tv_toy_name);
            TextView tvToyInfo = (TextView) llToy.findViewById(R.id.tv_toy_info);
            tvToyName.setText(toyInfoBean.getName() + ":");
            StringBuilder info = new StringBuilder();
            info.append(toyInfoBean.getAddress()).append("-");
            // Status mapping: -1 is disconnected, 0 connecting and any other value connected.
            // Example: status 2, rssi -60, battery 80, select true give the address followed by
            // "-connected-rssi:-60-battery:80-select:true".
            if (toyInfoBean.getStatus() == -1) {
                info.append("disconnected");
            } else if (toyInfoBean.getStatus() == 0) {
                info.append("connecting");
            } else {
                info.append("connected");
            }
            info.append("-rssi:").append(toyInfoBean.getRssi())
                    .append("-battery:").append(toyInfoBean.getBattery())
                    .append("-select:").append(toyInfoBean.isSelect())
                    .append("\n");
            tvToyInfo.setText(info);
            DXDLog.f("doctor", String.format("method = onGetToyInfo; %s: %s", toyInfoBean.getName(), info));
            llToyInfo.addView(llToy);
        }
    }

    @Override
    public void onCheckIp(String ip) {
        // A null or empty ip becomes empty text and, below, the error icon; any non-empty string
        // counts as success.
        tvIP.setText(!TextUtils.isEmpty(ip) ? ip : "");
        DXDLog.f("doctor", String.format("method = onCheckIP; IP: %s", tvIP.getText().toString()));
        setStatusIcon(pbIP, ivIP, !TextUtils.isEmpty(ip));
    }

    @Override
    public void onRemoteIp(final String ip) {
        // Posted to the UI thread like onLocalHttpsServe, so the remote IP can be reported from a
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvRemoteIP.setText(!TextUtils.isEmpty(ip) ? ip : "");
                DXDLog.f("doctor", String.format("method = onGetRemoteIP; RemoteIP: %s", tvRemoteIP.getText().toString()));
                updateStatus(DoctorActivity.this,pbRemoteIP, ivRemoteIP, !TextUtils.isEmpty(ip));
            }
        });

    }

    @Override
    public void onTraceRoute(String updateTraceRoute, boolean done, boolean success) {
        // Called repeatedly with the trace so far: the text is replaced each time and the spinner
        // keeps running until done is true, when success picks the icon.
        tvTraceRoute.setText(updateTraceRoute);
        DXDLog.f("doctor", String.format("method = onTraceRoute; TraceRoute: %s", updateTraceRoute));
        if (done) {
            setStatusIcon(pbTraceRoute, ivTraceRoute, success);
        }
    }
}
