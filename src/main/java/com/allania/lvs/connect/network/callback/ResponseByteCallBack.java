package com.allania.lvs.connect.network.callback;

import com.allania.lvs.connect.network.exception.NetException;

/**
 * Result of a request whose reply is raw bytes (a file).
 */
public abstract class ResponseByteCallBack<T> {

    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onSuccess(byte[] bytes);

    public abstract void onError(NetException exception);
}
