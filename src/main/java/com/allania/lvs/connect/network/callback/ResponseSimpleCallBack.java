package com.allania.lvs.connect.network.callback;

import com.allania.lvs.connect.network.exception.NetException;

/**
 * Result of a request: the reply (as String or parsed into T) or the error.
 */
public abstract class ResponseSimpleCallBack<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(NetException exception);
}
