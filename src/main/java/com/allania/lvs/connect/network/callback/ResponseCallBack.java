package com.allania.lvs.connect.network.callback;

import com.allania.lvs.connect.network.exception.NetException;

/**
 * Result of a request whose Subscription the caller keeps.
 */
public abstract class ResponseCallBack<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(NetException exception);
}
