/*
 * Turns a raw HTTP response body into a typed result for a ResponseSimpleCallBack. onStart checks
 * the network first. onNext reads the body as text and passes it to handleResponse. handleResponse
 * reads the JSON "result" flag: on success it hands the whole body to Gson, and on failure it
 * builds a NetException whose message may be replaced by a token-related string. onError turns
 * transport throwables into NetException codes, and every failure path ends in callback.onError.
 */
package com.allania.lvs.connect.network.subscriber;

import android.util.Log;

import com.google.gson.Gson;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.NetworkCodeEnum;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.base.BaseSubscriber;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.WearUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * The difference between NetAllSubscriber class and NetSimpleSubscriber class is the related
 * callback. NetAllSubscriber uses ResponseSimpleCallBack callback, so onSuccess has T type param,
 * it needs to call back actual java Class, which is parsed through Gson.
 */
public class NetAllSubscriber<T> extends BaseSubscriber<ResponseBody> implements Serializable {
    /**
     * Receives parsed results and mapped errors; onNext and onError skip delivery when it is null.
     */
    public ResponseSimpleCallBack<T> callback;
    /**
     * Gson maps the entire response object to this type, not just its data field.
     */
    public Type responseType;

    public NetAllSubscriber(String baseUrl, Type responseType, ResponseSimpleCallBack<T> callBack) {
        // The key is buildKey's output followed by baseUrl itself; the key field comes from
        // BaseSubscriber.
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
            // new String(byte[]) decodes using the platform default charset.
            String responseStr = new String(responseBytesArry);//响应字符串
            Log.d("NetworkNewUtils", "====ResponseBody:====" + responseStr );
            // The body is read and logged before this check, so it is consumed even when no
            // callback is set.
            if (callback == null) {   //判断回调对象是否为空
                return;
            }
            // This catch gets the empty-body NetException, malformed JSON and Gson failures from
            // handleResponse. reportError receives the specific message, while the callback always
            // gets a generic SERVICE_DATA_ERROR.
            try {
                //空数据
                if (WearUtils.isEmpty(responseStr)) {
                    throw new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage());
                }
                handleResponse(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    //服务器返回数据异常
                    reportError(NetException.SERVICE_DATA_ERROR,e.getMessage());
                    callback.onError(new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                reportError(NetException.SERVICE_DATA_ERROR,e.getMessage());
                callback.onError(new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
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
        // A missing "result" counts as false, so a body without it goes down the failure branch. A
        // missing message or code falls back to the default error text and SERVER_UN_DEFINE_ERROR.
        final JSONObject json = new JSONObject(responseStr);
        boolean result = json.optBoolean("result", false);
        String msg = json.optString("message", WearUtils.getDefaultErrorMessage());
        String httpErrorCode = json.optString("code", NetException.SERVER_UN_DEFINE_ERROR);
        if (result) {//result为true则解析  data；      result为fall则解析msg
            // A Gson parse failure propagates to onNext's catch. Exceptions from onSuccess are
            // swallowed here, so a failing success handler never also triggers onError.
            final Gson gson = new Gson();
            T t = gson.fromJson(responseStr, responseType);

            try {
                callback.onSuccess(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The callback receives the code from this lookup, while reportError below gets the
            // raw server code string.
            NetworkCodeEnum.ErrorCode error = NetworkCodeEnum.ErrorCode.fromString(httpErrorCode, WearUtils.getString(R.string.server_token_expired));
            //错误码转换;
            switch (httpErrorCode) {
                case "50401":
                case "50402":
                case "50406":
                case "50408":
                case "50500":
                case "50501":
                case "50504":
                    msg = WearUtils.getString(R.string.server_token_expired);
                    break;
            }
            if (httpErrorCode.equals("5004")) { //refresh_token 过期
                msg = WearUtils.getString(R.string.refresh_token_expired);
            }
            switch (httpErrorCode){
                case "5002":
                case "5005":
                case "5006":
                case "5007":
                    msg = WearUtils.getString(R.string.validation_token_expired);
                    break;
            }

            reportError(httpErrorCode,msg);
            //回调
            callback.onError(new NetException(error.getCode(),msg));
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (callback != null) {
            // Order matters: ConnectException is a subclass of SocketException, so testing
            // SocketException first would report connection failures as SOCKET_CONNECT_ERROR.
            if (e instanceof SocketTimeoutException) {//请求超时
                callback.onError(new NetException(NetException.API_REQUEST_TIME_OUT, WearUtils.getDefaultErrorMessage()));
            } else if (e instanceof HttpException) { //   HTTP错误
                callback.onError(new NetException(NetException.API_REQUEST_FAILED, WearUtils.getDefaultErrorMessage()));
            } else if (e instanceof ConnectException) {//   连接错误
                callback.onError(new NetException(NetException.SERVER_REQUEST_FAILED, WearUtils.getDefaultErrorMessage()));
            } else if (e instanceof TimeoutException) { //  请求超时
                callback.onError(new NetException(NetException.SOCKET_TIME_OUT, WearUtils.getDefaultErrorMessage()));
            } else if (e instanceof SocketException) { // Socket错误
                callback.onError(new NetException(NetException.SOCKET_CONNECT_ERROR, WearUtils.getDefaultErrorMessage()));
            } else if (e instanceof NullPointerException) { //空指针
                // With no global token, a NullPointerException is reported as code "5004" with the
                // refresh-token text, the same outcome as a server "5004" reply.
                if (WearUtils.isEmpty(WearUtils.gToken)) {
                    callback.onError(new NetException("5004", WearUtils.getString(R.string.refresh_token_expired)));
                }else {
                    callback.onError(new NetException(NetException.LOCAL_UN_DEFINE_ERROR, WearUtils.getDefaultErrorMessage()));
                }
            } else {
                callback.onError(new NetException(NetException.LOCAL_UN_DEFINE_ERROR, WearUtils.getDefaultErrorMessage()));
            }
        }
    }

    @Override
    public void onStart() {//请求开始
        super.onStart();
        // When the network is unavailable, the callback gets NET_CONNECT_ERROR and the
        // subscription is cancelled so the request is not carried through.
        if (!checkNetwork(WearUtils.appContext)) {//网络是否可用
            callback.onError(new NetException(NetException.NET_CONNECT_ERROR, WearUtils.getDefaultErrorMessage()));
            if (!isUnsubscribed()) {
                unsubscribe();//取消订阅
            }
        }
    }
}
