/*
 * Runs a network and device diagnostic, collects the results into a DoctorBean report, and passes
 * each section to an OnCheckListener as it completes. startCheck fills base info, the network
 * section and toy info, while restart reruns only the network section into the same report.
 * HTTP-based probes capture the requestToken of their run and drop results that belong to older
 * runs. The WebSocket and Socket.IO checks arm main-looper timeouts, which EventBus replies
 * cancel. The instance registers with EventBus when it is built, so destroy must be called to
 * unregister it and clear pending timeouts.
 */
package com.allania.lvs.connect.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.DoctorBean;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.MyIPBean;
import com.allania.lvs.connect.bean.SeverResponseEvent;
import com.allania.lvs.connect.bean.SyncWsProtocol;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.socketIo.ClientPollRequest;
import com.allania.lvs.connect.bean.socketIo.ControlJumpTypeEvent;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.GeneralManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoctorUtils {
    public DomainBean domain;

    public DoctorBean report;
    /**
     * True from startTraceRoute's execute() until the trace's onFinish or onError;
     * cancelTraceRoute acts only while it is set.
     */
    public boolean traceRouting = false;

    public NetTools.TraceRouteTask traceRouteTask;
    public OnCheckListener listener;

    /**
     * Set when checkWss starts; onMessageEvent(ControlJumpTypeEvent) marks success only while it
     * is set, and the timeout message 2 clears it.
     */
    public boolean wssChecking;
    /**
     * Set when checkSocketIo starts; onMessageEvent(SeverResponseEvent) marks success only while
     * it is set, and the timeout message 1 clears it.
     */
    public boolean socketIoChecking;
    // Identifies the current check run; callbacks from an older run are ignored
    public int requestToken;
    public Handler timeoutHandler;

    public DoctorUtils(OnCheckListener listener) {
        this.listener = listener;
        // Bound to the main looper, so timeout handling runs on the same thread as the MAIN-mode
        // EventBus subscribers that read and write the same flags and report. Message 1 ends the
        // Socket.IO check and message 2 ends the WebSocket check, each marking its service down.
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        //socketio 超时
                        DoctorBean.NetWorkInfoBean.ServeBean socketTimeoutBean = report.getNet_work_info().getSocketIO_serve();
                        socketTimeoutBean.setStatus(false);
                        if (listener != null) {
                            listener.onSocketIoServe(socketTimeoutBean);
                        }
                        socketIoChecking = false;
                        break;
                    case 2:
                        //wss 超时
                        DoctorBean.NetWorkInfoBean.ServeBean wssTimeoutBean = report.getNet_work_info().getWss_serve();
                        wssTimeoutBean.setStatus(false);
                        if (listener != null) {
                            listener.onWssServe(wssTimeoutBean);
                        }
                        wssChecking = false;
                        break;
                    default:
                        break;
                }
            }
        };

        // Must be balanced by destroy(), otherwise EventBus keeps a reference to this instance
        // and, through it, to the listener.
        EventBus.getDefault().register(this);
    }

    /**
     * Each check calls back once. Some calls happen synchronously inside startCheck or restart,
     * and others come later from asynchronous request callbacks or the main-looper timeouts.
     */
    public interface OnCheckListener {

        void onWssServe(DoctorBean.NetWorkInfoBean.ServeBean serve);

        void onSocketIoServe(DoctorBean.NetWorkInfoBean.ServeBean serve);

        void onTraceRoute(String result, boolean isEnd, boolean success);

        void onToyInfo(List<DoctorBean.ToyInfoBean> toyInfo);

        void onBaseInfo(DoctorBean.BaseInfoBean baseInfo);

        void onLocalHttpServe(DoctorBean.NetWorkInfoBean.LocalHttpServeBean serve);

        void onLocalHttpsServe(DoctorBean.NetWorkInfoBean.LocalHttpServeBean serve);

        void onCloudServe(DoctorBean.NetWorkInfoBean.ServeBean serve);

        void onCheckIp(String ip);

        void onRemoteIp(String remoteIp);
    }

    public void cancelTraceRoute() {
        // traceRouteTask is null before the first startTraceRoute, so this flag also keeps cancel
        // from being called on it then.
        if (traceRouting) {
            traceRouteTask.cancel(true);
            traceRouting = false;
            while (!traceRouteTask.isCancelled()) ;
        }
    }

    public void startCheck() {
        // Must be read before checkNetWork, because checkLocalHttp and checkLocalHttps use this
        // field.
        domain = WearUtils.getDomainBean();
        // A fresh report replaces any previous one; the timeout handler and EventBus handlers read
        // whichever report is current.
        report = new DoctorBean();

        fillBaseInfo(report);

        checkNetWork(report, false);

        fillToyInfo(report);
    }

    public final void checkIp(DoctorBean.NetWorkInfoBean bean) {
        // Reads the domain bean again instead of using the domain field; with no domain bean,
        // check_ip stays unset and the listener receives null.
        DomainBean domainBean = WearUtils.getDomainBean();
        String ip = null;
        if (domainBean != null) {
            ip = domainBean.getIp();
            bean.setCheck_ip(ip);
        }

        if (listener != null) {
            listener.onCheckIp(ip);
        }
    }

    public void destroy() {
        cancelTraceRoute();
        // Drops both pending timeout messages so neither can fire after destroy.
        timeoutHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    public final DoctorBean.BaseInfoBean fillBaseInfo(DoctorBean bean) {
        DoctorBean.BaseInfoBean baseInfoBean = new DoctorBean.BaseInfoBean();
        bean.setBase_info(baseInfoBean);
        fillVersionInfo(baseInfoBean);
        fillSystemInfo(baseInfoBean);
        baseInfoBean.setSystem_time(DateUtils.format(DateUtils.dateTimePattern, new Date()));
        checkProxy(baseInfoBean);
        if (listener != null) {
            listener.onBaseInfo(baseInfoBean);
        }
        return baseInfoBean;
    }

    public DoctorBean getReport() {
        return report;
    }

    public final void checkProxy(DoctorBean.BaseInfoBean baseInfoBean) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A proxy counts as used only when both system properties are set: a missing port becomes
        // -1 and counts as no proxy. For example, a host with port "8080" gives true, and a host
        // without a port gives false. A non-numeric port makes parseInt throw
        // NumberFormatException.
        int port = Integer.parseInt(proxyPort != null ? proxyPort : "-1");
        boolean isUseApn = !TextUtils.isEmpty(proxyHost) && port != -1;
        baseInfoBean.setUse_proxy(isUseApn);
    }

    public final void checkLocalHttp(DoctorBean.NetWorkInfoBean bean) {
        // Captures this run's token so the callbacks below can drop results that arrive after
        // checkNetWork has started a newer run.
        int token = requestToken;
        DoctorBean.NetWorkInfoBean.LocalHttpServeBean serveBean = new DoctorBean.NetWorkInfoBean.LocalHttpServeBean();
        bean.setLocal_http_serve(serveBean);

        // Without a domain, no request is made and the listener gets the bean at once with only
        // its default values.
        if (domain != null) {
            String ip = domain.getIp();
            serveBean.setIp(ip);
            serveBean.setPort(String.valueOf(MyApplication.localServer.httpPort));
            serveBean.setType(MyApplication.localServer.type);
            String domain = "http://" + ip + ":" + MyApplication.localServer.httpPort;
            HttpUtils.doGetAsync(domain + "/ping", new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (token != requestToken) {
                        return;
                    }
                    // Any non-empty response counts as up; on failure or an empty body, status is
                    // left at its initial value.
                    if (!WearUtils.isEmpty(result)) {
                        serveBean.setStatus(true);
                    }
                    if (listener != null) {
                        listener.onLocalHttpServe(serveBean);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (token != requestToken) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLocalHttpServe(serveBean);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onLocalHttpServe(serveBean);
            }
        }
    }

    public final void checkLocalHttps(DoctorBean.NetWorkInfoBean bean) {
        int token = requestToken;
        DoctorBean.NetWorkInfoBean.LocalHttpServeBean serveBean = new DoctorBean.NetWorkInfoBean.LocalHttpServeBean();
        bean.setLocal_https_serve(serveBean);

        if (domain != null) {
            String ip = domain.getIp();
            // The HTTPS check reaches the local server through a host name built from the IP. IPv4
            // a.b.c.d becomes a-b-c-d plus the domain suffix, and IPv6 x::y becomes v6-x--y plus
            // the suffix.
            if (domain.isIpv6()) {
                ip = "v6-" + ip.replace(":", "-") + WearUtils.getDomainSuffix();
            } else {
                ip = ip.replace(".", "-") + WearUtils.getDomainSuffix();
            }
            serveBean.setIp(ip);
            serveBean.setPort(String.valueOf(MyApplication.localServer.httpsPort));
            serveBean.setType(MyApplication.localServer.type);
            String domain = "https://" + ip + ":" + MyApplication.localServer.httpsPort;
            HttpUtils.doGetAsync(domain + "/ping", new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (token != requestToken) {
                        return;
                    }
                    if (!WearUtils.isEmpty(result)) {
                        serveBean.setStatus(true);
                    }
                    if (listener != null) {
                        listener.onLocalHttpsServe(serveBean);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (token != requestToken) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLocalHttpsServe(serveBean);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onLocalHttpsServe(serveBean);
            }
        }
    }

    public final void checkCloudServe(DoctorBean.NetWorkInfoBean bean) {
        int token = requestToken;
        DoctorBean.NetWorkInfoBean.ServeBean serveBean = new DoctorBean.NetWorkInfoBean.ServeBean();
        bean.setAllania_serve(serveBean);

        String domain = WearUtils.serverUrl;
        HttpUtils.doGetAsync(domain, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (token != requestToken) {
                    return;
                }
                // Up only if the server's response contains the welcome text, so an empty body or
                // any other page gives false; on a request failure, status is never set.
                serveBean.setStatus(!TextUtils.isEmpty(result) && result.contains("Welcome to APPS (connect) server!"));
                if (listener != null) {
                    listener.onCloudServe(serveBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (token != requestToken) {
                    return;
                }
                if (listener != null) {
                    listener.onCloudServe(serveBean);
                }
            }
        });
    }

    /**
     * A ControlJumpTypeEvent that arrives during the WebSocket check is taken as its reply.
     * Removing message 2 keeps the timeout from later overwriting the result with false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlJumpTypeEvent event) {
        if (wssChecking) {
            DoctorBean.NetWorkInfoBean.ServeBean wssBean = report.getNet_work_info().getWss_serve();
            wssBean.setStatus(true);
            if (listener != null) {
                listener.onWssServe(wssBean);
            }

            timeoutHandler.removeMessages(2);
        }
    }


    public final void checkNetWork(DoctorBean doctorBean, boolean isRefresh) {
        // A new random token invalidates callbacks from any earlier run still in flight, which
        // matters because restart reuses the same report.
        requestToken = new Random().nextInt();

        // Each run gets a new network section, so results from a previous run are not mixed into
        // it.
        DoctorBean.NetWorkInfoBean bean = new DoctorBean.NetWorkInfoBean();
        doctorBean.setNet_work_info(bean);

        checkLocalHttp(bean);

        checkLocalHttps(bean);

        checkWss(bean, isRefresh);

        checkSocketIo(bean, isRefresh);

        checkCloudServe(bean);

        checkIp(bean);

        checkRemoteIp(bean);

        startTraceRoute(bean);
    }

    public final void checkRemoteIp(DoctorBean.NetWorkInfoBean bean) {
        int token = requestToken;
        // Asks the backend for the caller's public address; on success, remote_ip becomes
        // data.cfip, a space, then data.cfcountry.
        NetworkNewUtils.getInstance(MyApplication.getInstance()).request("/api/biz/myip", new HashMap<>(), new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String jsonData) {
                if (token != requestToken) {
                    return;
                }
                // An empty body, a null parse result or missing data leave remote_ip unset, and
                // the listener is still called with it.
                if (!TextUtils.isEmpty(jsonData)) {
                    MyIPBean myIPBean = WearUtils.gson.fromJson(jsonData, MyIPBean.class);
                    if (myIPBean != null && myIPBean.getData() != null) {
                        bean.setRemote_ip(myIPBean.getData().getCfip() + " " + myIPBean.getData().getCfcountry());
                    }
                }
                if (listener != null) {
                    listener.onRemoteIp(bean.getRemote_ip());
                }
            }

            @Override
            public void onError(NetException error) {
                if (token != requestToken) {
                    return;
                }
                if (listener != null) {
                    listener.onRemoteIp(bean.getRemote_ip());
                }
            }
        });
    }

    public final void checkWss(DoctorBean.NetWorkInfoBean bean, boolean isRefresh) {
        wssChecking = true;
        DoctorBean.NetWorkInfoBean.ServeBean wssBean = new DoctorBean.NetWorkInfoBean.ServeBean();
        // Starts as down; only onMessageEvent(ControlJumpTypeEvent) or nothing at all changes it
        // before the timeout.
        wssBean.setStatus(false);
        bean.setWss_serve(wssBean);

        // On a refresh, no probe is sent: with the network available, it only waits up to 30 s for
        // a ControlJumpTypeEvent, and otherwise it reports down at once. On a first check, it
        // sends protocol "103" over a connected WebSocket and waits 15 s, and with no connection
        // it reports down immediately.
        if (isRefresh) {
            if (IntenetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                timeoutHandler.sendEmptyMessageDelayed(2, 30 * 1000);
            } else {
                if (listener != null) {
                    listener.onWssServe(wssBean);
                }
            }
        } else {
            if (MyApplication.webSocketClient != null && MyApplication.webSocketClient.isConnected()) {
                MyApplication.webSocketClient.sendProtocol(new SyncWsProtocol("103"));

                timeoutHandler.sendEmptyMessageDelayed(2, 15 * 1000);
            } else {
                if (listener != null) {
                    listener.onWssServe(wssBean);
                }
            }
        }
    }

    public final void checkSocketIo(DoctorBean.NetWorkInfoBean bean, boolean isRefresh) {
        socketIoChecking = true;
        DoctorBean.NetWorkInfoBean.ServeBean serveBean = new DoctorBean.NetWorkInfoBean.ServeBean();
        serveBean.setStatus(false);
        bean.setSocketIO_serve(serveBean);

        // Follows the checkWss pattern with message 1. A refresh only waits up to 30 s for a
        // SeverResponseEvent, while a first check sends a ClientPollRequest and waits 15 s. No
        // network or no connection reports down at once.
        if (isRefresh) {
            if (IntenetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
            } else {
                if (listener != null) {
                    listener.onSocketIoServe(serveBean);
                }
            }
        } else {
            if (SocketIoClient.getInstance().isConnected()) {
                GeneralManagerImpl.getInstance().sendMessage(new ClientPollRequest());
                timeoutHandler.sendEmptyMessageDelayed(1, 15 * 1000);
            } else {
                if (listener != null) {
                    listener.onSocketIoServe(serveBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SeverResponseEvent event) {
        // A SeverResponseEvent during the Socket.IO check marks the service up and removes timeout
        // message 1 so the result stays true.
        if (socketIoChecking) {
            DoctorBean.NetWorkInfoBean.ServeBean serveBean = report.getNet_work_info().getSocketIO_serve();
            serveBean.setStatus(true);
            if (listener != null) {
                listener.onSocketIoServe(serveBean);
            }
            timeoutHandler.removeMessages(1);
        }
    }

    public final void fillToyInfo(DoctorBean doctorBean) {
        List<DoctorBean.ToyInfoBean> list = new ArrayList<>();
        doctorBean.setToy_info(list);

        // Copies a snapshot of each toy's fields from BtWork; with no toys, the listener receives
        // an empty list.
        for (Toy toy : BtWork.getInstance().getToys()) {
            DoctorBean.ToyInfoBean bean = new DoctorBean.ToyInfoBean();
            bean.setName(toy.getName());
            bean.setAddress(toy.getAddress());
            bean.setRssi(toy.getRssi());
            bean.setBattery(toy.getBattery());
            bean.setSelect(toy.isSelect());
            bean.setStatus(toy.getStatus());
            list.add(bean);
        }

        if (listener != null) {
            listener.onToyInfo(list);
        }
    }

    public final void fillSystemInfo(DoctorBean.BaseInfoBean baseInfoBean) {
        // A device of brand B and model M on Android release R gives "B-M-R".
        String systemInfo = Build.BRAND + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
        baseInfoBean.setSystem_info(systemInfo);
    }

    public final void fillVersionInfo(DoctorBean.BaseInfoBean baseInfoBean) {
        // Builds name-buildtype-tag: versionName V in a release build, with a buildTag ending in
        // abcdef, gives "V-release-abcdef".
        String version = WearUtils.versionName + (WearUtils.isDebug ? "-debug" : "-release");
        version += "-";
        String logInfo = LogUtils.buildTag;
        int length = logInfo.length();
        // Keeps the last six characters of buildTag; a tag shorter than six characters makes
        // substring throw.
        logInfo = logInfo.substring(length - 6);
        version += logInfo;
        baseInfoBean.setVersion_info(version);
    }

    public void restart() {
        // Cancels the running trace and both timeouts before starting over, so a timeout left from
        // the previous run cannot mark the new run's services down.
        cancelTraceRoute();
        timeoutHandler.removeMessages(1);
        timeoutHandler.removeMessages(2);
        // Refreshes the domain for the local checks but keeps report, so startCheck must have run
        // first; base info and toy info are not refreshed.
        domain = WearUtils.getDomainBean();
        // Passing true switches checkWss and checkSocketIo to passive waiting with 30 s timeouts.
        checkNetWork(report, true);
    }

    public final void startTraceRoute(DoctorBean.NetWorkInfoBean bean) {
        String domain = WearUtils.serverUrl.replace("https://", "");
        traceRouteTask = new NetTools.TraceRouteTask(domain, 30, 1, true, 3, new NetTools.OnTraceRouteListener() {
            @Override
            public void onUpdate(String result) {
                // Each update replaces trace_route with the latest text, while onFinish and
                // onError append to it.
                bean.setTrace_route(result);
                if (listener != null) {
                    listener.onTraceRoute(bean.getTrace_route(), false, false);
                }
            }

            @Override
            public void onFinish(String result) {
                // The final output is appended and reported with isEnd and success both true;
                // onError instead appends after a newline and reports success false.
                bean.setTrace_route(bean.getTrace_route() + result);
                traceRouting = false;
                if (listener != null) {
                    listener.onTraceRoute(bean.getTrace_route(), true, true);
                }
            }

            @Override
            public void onError(String result) {
                bean.setTrace_route(bean.getTrace_route() + "\n" + result);
                traceRouting = false;
                if (listener != null) {
                    listener.onTraceRoute(bean.getTrace_route(), true, false);
                }
            }
        });
        traceRouteTask.execute();
        // Set after execute(); cancelTraceRoute checks this flag, and onFinish or onError clears
        // it.
        traceRouting = true;
    }
}
