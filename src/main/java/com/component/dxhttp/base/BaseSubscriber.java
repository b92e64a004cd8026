/*
 * Base RxJava subscriber for network calls that turns an error into one log line carrying the tag
 * and a NetException code. onNext and onComplete do nothing unless overridden, and onError only
 * hands the error to handleError, which is final so the classification cannot be changed by
 * subclasses. isNetworkAvailable is a separate check a subclass can call before making a request.
 */
package com.component.dxhttp.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.component.dxhttp.NetException;
import com.component.dxutilcode.lib.utils.LogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public abstract class BaseSubscriber<T> extends DisposableSubscriber<T> {
    public String tag;

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {

    }

    /**
     * Format is tag # code # message; with tag unset this gives "null # ..." through string
     * concatenation.
     */
    public void logMessage(String errorCode, String error) {
        String errorLog = tag + " # " + errorCode + " # " + error;
        LogUtils.log(errorLog);
    }


    /**
     * Checks run in order and the first match wins; ConnectException is a SocketException, so it
     * must stay above the SocketException branch or it would be logged as SOCKET_ERROR. Anything
     * unmatched, such as an IllegalStateException, gets DEFAULT_ERROR.
     */
    public final void handleError(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            logMessage(NetException.SOCKET_TIMEOUT, t.getMessage());
        } else if (t instanceof HttpException) {
            logMessage(NetException.HTTP_ERROR, t.getMessage());
        } else if (t instanceof ConnectException) {
            logMessage(NetException.CONNECT_ERROR, t.getMessage());
        } else if (t instanceof TimeoutException) {
            logMessage(NetException.TIMEOUT, t.getMessage());
        } else if (t instanceof SocketException) {
            logMessage(NetException.SOCKET_ERROR, t.getMessage());
        } else if (t instanceof NullPointerException) {
            logMessage(NetException.NULL_POINTER, t.getMessage());
        } else {
            logMessage(NetException.DEFAULT_ERROR, t.getMessage());
        }
    }

    /**
     * Returns true only when an active network exists and reports available; a null context, no
     * active network, or an unavailable one logs NETWORK_UNAVAILABLE and returns false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = null;
        if (context == null) {
            logMessage(NetException.NETWORK_UNAVAILABLE, "Network Not Connected");
            return false;
        }
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean info = networkInfo.isAvailable();
            if (!info) {
                logMessage(NetException.NETWORK_UNAVAILABLE, "Network Not Connected");
            }
            return info;
        }
        logMessage(NetException.NETWORK_UNAVAILABLE, "Network Not Connected");
        return false;
    }

    /**
     * Errors are only logged here, so a subclass that must react to failures has to override this.
     */
    @Override
    public void onError(Throwable t) {
        handleError(t);
    }
}
