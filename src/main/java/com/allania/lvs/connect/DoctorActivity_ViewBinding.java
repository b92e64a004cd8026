/*
 * Connects DoctorActivity to its layout: ButterKnife.bind in DoctorActivity.onCreate reaches this
 * constructor, which finds each required view in source by id, casts it, stores it in the matching
 * activity field and routes clicks on the back and upload-log views to DoctorActivity.onClick.
 * unbind reverses that by nulling every bound field and detaching both listeners; it works once,
 * and a second call throws IllegalStateException. The ids and field names here must stay in step
 * with the @BindView and @OnClick declarations in DoctorActivity.
 */
package com.allania.lvs.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DoctorActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, which marks this binding as
     * cleared.
     */
    public DoctorActivity target;
    /**
     * Kept only so unbind can remove the click listeners; the upload view has no matching activity
     * field.
     */
    public View backClickView;
    public View uploadLogClickView;
    
    @UiThread
    public DoctorActivity_ViewBinding(DoctorActivity target, View source) {
        this.target = target;

        View view;
        // The back view is both a field and a click target, so it is looked up once and reused for
        // the listener.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'llBack' and method 'onClick'");
        target.llBack = Utils.castView(view, R.id.toolbar_back, "field 'llBack'", LinearLayout.class);
        backClickView = view;
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // current one, then forwards to DoctorActivity.onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // findRequiredViewAsType does the lookup and the cast in one step for views that only fill
        // a field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
        target.tvBaseInfo = Utils.findRequiredViewAsType(source, R.id.tv_base_info, "field 'tvBaseInfo'", TextView.class);
        target.tvHttpServer = Utils.findRequiredViewAsType(source, R.id.tv_http_server, "field 'tvHttpServer'", TextView.class);
        target.pbHttpServer = Utils.findRequiredViewAsType(source, R.id.pb_http_server, "field 'pbHttpServer'", ProgressBar.class);
        target.ivHttpServer = Utils.findRequiredViewAsType(source, R.id.iv_http_server, "field 'ivHttpServer'", ImageView.class);
        target.tvHttpsServer = Utils.findRequiredViewAsType(source, R.id.tv_https_server, "field 'tvHttpsServer'", TextView.class);
        target.pbHttpsServer = Utils.findRequiredViewAsType(source, R.id.pb_https_server, "field 'pbHttpsServer'", ProgressBar.class);
        target.ivHttpsServer = Utils.findRequiredViewAsType(source, R.id.iv_https_server, "field 'ivHttpsServer'", ImageView.class);
        target.tvWSSServer = Utils.findRequiredViewAsType(source, R.id.tv_wss_server, "field 'tvWSSServer'", TextView.class);
        target.pbWSSServer = Utils.findRequiredViewAsType(source, R.id.pb_wss_server, "field 'pbWSSServer'", ProgressBar.class);
        target.ivWSSServer = Utils.findRequiredViewAsType(source, R.id.iv_wss_server, "field 'ivWSSServer'", ImageView.class);
        target.tvSocketIOServer = Utils.findRequiredViewAsType(source, R.id.tv_socket_io_server, "field 'tvSocketIOServer'", TextView.class);
        target.pbSocketIOServer = Utils.findRequiredViewAsType(source, R.id.pb_socket_io_server, "field 'pbSocketIOServer'", ProgressBar.class);
        target.ivSocketIOServer = Utils.findRequiredViewAsType(source, R.id.iv_socket_io_server, "field 'ivSocketIOServer'", ImageView.class);
        target.tvAllaniaServer = Utils.findRequiredViewAsType(source, R.id.tv_allania_server, "field 'tvAllaniaServer'", TextView.class);
        target.pbAllaniaServer = Utils.findRequiredViewAsType(source, R.id.pb_allania_server, "field 'pbAllaniaServer'", ProgressBar.class);
        target.ivAllaniaServer = Utils.findRequiredViewAsType(source, R.id.iv_allania_server, "field 'ivAllaniaServer'", ImageView.class);
        target.tvIP = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'tvIP'", TextView.class);
        target.pbIP = Utils.findRequiredViewAsType(source, R.id.pb_ip, "field 'pbIP'", ProgressBar.class);
        target.ivIP = Utils.findRequiredViewAsType(source, R.id.iv_ip, "field 'ivIP'", ImageView.class);
        target.tvRemoteIP = Utils.findRequiredViewAsType(source, R.id.tv_remote_ip, "field 'tvRemoteIP'", TextView.class);
        target.pbRemoteIP = Utils.findRequiredViewAsType(source, R.id.pb_remote_ip, "field 'pbRemoteIP'", ProgressBar.class);
        target.ivRemoteIP = Utils.findRequiredViewAsType(source, R.id.iv_remote_ip, "field 'ivRemoteIP'", ImageView.class);
        target.tvTraceRoute = Utils.findRequiredViewAsType(source, R.id.tv_trace_route, "field 'tvTraceRoute'", TextView.class);
        target.pbTraceRoute = Utils.findRequiredViewAsType(source, R.id.pb_trace_route, "field 'pbTraceRoute'", ProgressBar.class);
        target.ivTraceRoute = Utils.findRequiredViewAsType(source, R.id.iv_trace_route, "field 'ivTraceRoute'", ImageView.class);
        target.llToyInfo = Utils.findRequiredViewAsType(source, R.id.ll_toy_info, "field 'llToyInfo'", LinearLayout.class);
        // The upload button is bound only for its click, so no field receives it.
        view = Utils.findRequiredView(source, R.id.fab_upload_log, "method 'onClick'");
        uploadLogClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        DoctorActivity target = this.target;
        if (target == null) {
            // A second unbind fails here because the first one already cleared the target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the guard above trips on any later call even if clearing
        // below were to fail.
        this.target = null;

        target.llBack = null;
        target.tvTitle = null;
        target.tvBaseInfo = null;
        target.tvHttpServer = null;
        target.pbHttpServer = null;
        target.ivHttpServer = null;
        target.tvHttpsServer = null;
        target.pbHttpsServer = null;
        target.ivHttpsServer = null;
        target.tvWSSServer = null;
        target.pbWSSServer = null;
        target.ivWSSServer = null;
        target.tvSocketIOServer = null;
        target.pbSocketIOServer = null;
        target.ivSocketIOServer = null;
        target.tvAllaniaServer = null;
        target.pbAllaniaServer = null;
        target.ivAllaniaServer = null;
        target.tvIP = null;
        target.pbIP = null;
        target.ivIP = null;
        target.tvRemoteIP = null;
        target.pbRemoteIP = null;
        target.ivRemoteIP = null;
        target.tvTraceRoute = null;
        target.pbTraceRoute = null;
        target.ivTraceRoute = null;
        target.llToyInfo = null;

        // Removing the listeners drops the anonymous listeners, which hold references to the
        // target activity.
        backClickView.setOnClickListener(null);
        backClickView = null;
        uploadLogClickView.setOnClickListener(null);
        uploadLogClickView = null;
    }
}
