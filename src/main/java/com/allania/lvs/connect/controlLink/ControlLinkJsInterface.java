/*
 * Bridges the embedded web page and the app in both directions. sendToH5 pushes a JSON body into
 * the page by evaluating one of two page functions. postMessage, exposed to page scripts, receives
 * JSON from the page, moves it onto the main thread and dispatches it by event. Only changeControl
 * and toyCommand events act: the first feeds ControlLinkChatControl when it is active, and the
 * second applies toy beans to local toys through ControlLinkManagerImpl.
 */
package com.allania.lvs.connect.controlLink;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.allania.lvs.connect.bean.ControlChangeBean;
import com.allania.lvs.connect.bean.ControlLinkWebJsBody;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyBean;
import com.allania.lvs.connect.bean.socketIo.SendCommandRequest;
import com.allania.lvs.connect.bean.socketIo.ToyCommandBean;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ControlLinkJsInterface {

    public Activity activity;
    public WebView webView;
    public MyApplication application;
    public Handler handler = new Handler(Looper.getMainLooper());

    public ControlLinkJsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.application = WearUtils.application;
    }

    /**
     * Sends the body, URL-encoded as JSON, to the page's postMsgToH5 or postRemoteMsgToH5 function.
     */
    public void sendToH5(ControlLinkWebJsBody body, boolean isRemote) {
        String s = WearUtils.gson.toJson(body);
        try {
            // URLEncoder leaves only letters, digits and . - * _ unescaped and turns spaces into
            // '+', so a quote in the JSON cannot end the single-quoted JavaScript literal; the
            // page receives the text still encoded.
            String encode = URLEncoder.encode(s, "UTF-8");
            // With no WebView the message is dropped.
            if (webView != null) {
                if (isRemote) {
                    webView.evaluateJavascript("javascript:postRemoteMsgToH5('" + encode + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    webView.evaluateJavascript("javascript:postMsgToH5('" + encode + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void postMessage(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("postMessage", "run: " + json);
                // The literal string "undefined" from the page is ignored before parsing.
                if (json.equals("undefined")) {
                    return;
                }
                // A body whose event is null throws NullPointerException at the first comparison
                // below.
                ControlLinkWebJsBody body = WearUtils.gson.fromJson(json, ControlLinkWebJsBody.class);
                if (body != null) {
                    if (body.getEvent().equals("controllinkDidStart")) {
                    }
                    if (body.getEvent().equals("onClickEndButton")) {
                    }

                    if (body.getEvent().equals("controllinkDidEnd")) {
                    }

                    if (body.getEvent().equals("changeControl")) {
                        String msg = body.getMessage();
                        ControlChangeBean changeBean = WearUtils.gson.fromJson(msg, ControlChangeBean.class);
                        // Change events are dropped unless start has made the chat control active.
                        if (ControlLinkChatControl.getInstance().isActive()) {
                            ControlLinkChatControl.getInstance().onControlChange(changeBean);
                        }
                    }

                    if (body.getEvent().equals("toyCommand")) {
                        String msg = body.getMessage();
                        ToyCommandBean commandBean = WearUtils.gson.fromJson(msg, ToyCommandBean.class);
                        // "all" applies the bean to every device id listed, comma-separated, in
                        // linkToyIds, including ids that resolve to no toy. It is then relayed to
                        // the socket with the page's linkId.
                        if (commandBean.getCate().equals("all")) {
                            // send socket command
                            String linkToyIds = application.linkToyIds;
                            String[] split = linkToyIds.split(",");
                            for (String s : split) {
                                Toy toyByDeviceId = application.getBtWork().getToyByDeviceId(s);
                                ControlLinkManagerImpl.getInstance().applyToyBean(application, toyByDeviceId, commandBean.getAll(), commandBean.getVersion());
                            }
                            // Flush is requested unless the all-bean is a stop-all command.
                            boolean flush = commandBean.getAll() != null && !commandBean.getAll().isStopAll();
                            SendCommandRequest commandRequest = new SendCommandRequest(WearUtils.gson.toJson(commandBean), body.getLinkId(), flush);
                            ControlLinkManagerImpl.getInstance().sendSocketMessage(commandRequest);

                        } else if (commandBean.getCate().equals("id")) {
                            // "id" maps device ids to their own beans; ids that resolve to no toy
                            // are skipped, and unlike "all" nothing is sent to the socket.
                            Map<String, ToyBean> id = commandBean.getId();
                            if (id != null) {
                                for (Map.Entry<String, ToyBean> entry : id.entrySet()) {
                                    Toy toyByDeviceId = application.getBtWork().getToyByDeviceId(entry.getKey());
                                    if (toyByDeviceId != null) {
                                        ControlLinkManagerImpl.getInstance().applyToyBean(application, toyByDeviceId, entry.getValue(), commandBean.getVersion());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

}
