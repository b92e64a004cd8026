package com.component.dxhttp.callback;

import com.component.dxhttp.NetException;

/**
 * 返回值的回调
 *
 * @param <T> 返回值类型
 */
public abstract class ResponseCallback<T> {

    /**
     * 开始回调
     */
    public void onStart() {
    }

    /**
     * 成功回调
     *
     * @param data 返回值内容
     */
    public abstract void onSuccess(T data);

    /**
     * 错误回调
     */
    public abstract void onFailure(NetException netException);

    /**
     * 完成回调
     */
    public void onFinish() {
    }

}
