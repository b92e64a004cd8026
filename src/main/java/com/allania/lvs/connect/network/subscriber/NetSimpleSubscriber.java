package com.allania.lvs.connect.network.subscriber;

import android.util.Log;

import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.base.BaseSubscriber;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.util.WearUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * The difference between NetSimpleSubscriber class and NetAllSubscriber class is the related
 * callback. NetSimpleSubscriber uses ResponseSimpleCallBack<String> callback, so onSuccess don't
 * have T type param, so it could not call back actual java Class, because of this reason,
 * NetSimpleSubscriber no need to consider generic, so there don't any call by Gson in respondence.
 */
public class NetSimpleSubscriber extends BaseSubscriber<ResponseBody> implements Serializable {
    /**
     * Every failure, including no network, arrives as onSuccess(null), so callers must treat null
     * as the error case.
     */
    public ResponseSimpleCallBack<String> callback;
    public Type responseType;

    public NetSimpleSubscriber(String baseUrl, Type responseType, ResponseSimpleCallBack<String> callBack) {
        this.key = NetworkNewUtils.buildKey(baseUrl) + baseUrl;
        this.responseType = responseType;
        this.callback = callBack;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(ResponseBody body) {
        try {
            byte[] responseBytesArry = body.bytes();//响应字节数组
            String responseStr = new String(responseBytesArry);//响应字符串
            Log.e("NetworkNewUtils", "====ResponseBody:====" + responseStr );
            if (callback == null) {   //判断回调对象是否为空
                return;
            }
            try {
                // The text is passed on unchanged, so an empty body reaches onSuccess as an empty
                // string, not null.
                handleResponse(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from onSuccess is caught here too and followed by onSuccess(null).
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * 网络结果解析
     *
     * @param responseStr
     * @throws JSONException
     */
    public final void handleResponse( String responseStr) throws JSONException {
        callback.onSuccess(responseStr);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // The error type is dropped, so every transport error looks the same to the caller.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onStart() {//请求开始
        super.onStart();
        // callback must be non-null here; with no network it gets onSuccess(null) before the
        // request is cancelled.
        if (!checkNetwork(WearUtils.appContext)) {//网络是否可用
            callback.onSuccess(null);
            if (!isUnsubscribed()) {
                unsubscribe();//取消订阅
            }
        }
    }
}
