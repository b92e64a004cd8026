package com.allania.lvs.connect.network.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.allania.lvs.connect.dxdlog.DXDLogKit;
import com.allania.lvs.connect.network.exception.NetException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Common part of the request subscribers: the request key, the error log and the network check.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    /** Identifies the request in the log: NetworkNewUtils.buildKey(url) + url. */
    public String key;

    /**
     * Writes "key # code # message" to the log.
     */
    public void reportError(String code, String msg) {
        String errorLog = key + " # " + code + " # " + msg;
        Log.e("NetworkNewUtils", errorLog);
        DXDLogKit.log(errorLog);
    }

    /**
     * Logs the transport error under the code the subscribers hand to their callbacks.
     * ConnectException extends SocketException, so it is tested first.
     */
    @Override
    public void onError(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            reportError(NetException.API_REQUEST_TIME_OUT, t.getMessage());
        } else if (t instanceof HttpException) {
            reportError(NetException.API_REQUEST_FAILED, t.getMessage());
        } else if (t instanceof ConnectException) {
            reportError(NetException.SERVER_REQUEST_FAILED, t.getMessage());
        } else if (t instanceof TimeoutException) {
            reportError(NetException.SOCKET_TIME_OUT, t.getMessage());
        } else if (t instanceof SocketException) {
            reportError(NetException.SOCKET_CONNECT_ERROR, t.getMessage());
        } else if (t instanceof NullPointerException) {
            reportError(NetException.NULL_PORINT_ERROR, t.getMessage());
        } else {
            reportError(NetException.LOCAL_UN_DEFINE_ERROR, t.getMessage());
        }
    }

    /**
     * True when a network is connected; otherwise logs NET_CONNECT_ERROR and returns false.
     */
    public boolean checkNetwork(Context context) {
        if (context == null) {
            reportError(NetException.NET_CONNECT_ERROR, "Network Not Connected");
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        reportError(NetException.NET_CONNECT_ERROR, "Network Not Connected");
        return false;
    }
}
