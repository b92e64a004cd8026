/*
 * Delivers the response body to a string callback. A JSON failure reply is rewritten rather than
 * raised: its code is mapped, its data is dropped, its message may be replaced by a token-related
 * string, and the result still goes to onSuccess. Only read or parse failures and transport
 * throwables reach callback.onError. onStart checks network availability before the request
 * proceeds, in the same way as the other subscribers.
 */
package com.allania.lvs.connect.network.subscriber;

import android.util.Log;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.NetworkCodeEnum;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.base.BaseSubscriber;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.JsonUtil;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.WearUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class NetAsyncSubscriber extends BaseSubscriber<ResponseBody> implements Serializable {
    /**
     * Success and server-side failure both arrive through onSuccess as JSON text, so the receiver
     * must inspect "result" itself.
     */
    public ResponseSimpleCallBack<String> callback;

    public NetAsyncSubscriber(String baseUrl, ResponseSimpleCallBack<String> callBack) {
        this.key = NetworkNewUtils.buildKey(baseUrl) + baseUrl;
        this.callback = callBack;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(ResponseBody body) {
        try {
            byte[] responseBytesArry = body.bytes();//响应字节数组
            // Uses the platform default charset; unlike NetAllSubscriber, an empty body is not
            // rejected here.
            String responseStr = new String(responseBytesArry);//响应字符串
            Log.e("NetworkNewUtils", "====ResponseBody:====" + responseStr );
            if (callback == null) {   //判断回调对象是否为空
                return;
            }
            // A JSONException from handleResponse, or a failing body read, lands in the catch
            // below and becomes SERVICE_DATA_ERROR.
            handleResponse(responseStr);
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
     */
    public final void handleResponse( String responseStr) throws JSONException {

        // When JsonUtil yields null, the raw text goes straight to onSuccess without any result
        // check.
        final NormalResponse normalResponse = JsonUtil.toObject(responseStr, NormalResponse.class);
        if (normalResponse == null) {
            callback.onSuccess(responseStr);
            return;
        }
        final JSONObject json = new JSONObject(responseStr);
        // A missing "result" counts as true here, the reverse of NetAllSubscriber, so a JSON
        // object without the flag is passed through unchanged.
        boolean result = json.optBoolean("result", true);
        String msg = json.optString("message", WearUtils.getDefaultErrorMessage());
        String httpErrorCode = json.optString("code", NetException.SERVER_UN_DEFINE_ERROR);
        if (result) {//result为true则解析  data；      result为fall则解析msg
            callback.onSuccess(responseStr);
        } else {
            // The fallback argument is the server's own message, whereas NetAllSubscriber passes
            // the token-expired string.
            NetworkCodeEnum.ErrorCode error = NetworkCodeEnum.ErrorCode.fromString(httpErrorCode, msg);
            // The forwarded JSON carries the mapped code in place of the server's code.
            json.put("code",error.getCode());
            if (json.opt("data") != null) {
                json.remove("data");
            }
            // Disjoint code sets, so at most one override writes "message". For example,
            // {"result":false,"code":"5004","message":"x","data":{}} becomes
            // {"result":false,"code":<mapped>,"message":<refresh_token_expired text>}.
            switch (httpErrorCode) {
                case "50401":
                case "50402":
                case "50406":
                case "50408":
                case "50500":
                case "50501":
                case "50504":
                    json.put("message",WearUtils.getString(R.string.server_token_expired));
                    break;
            }
            if (httpErrorCode.equals("5004")) { //refresh_token 过期
                json.put("message",WearUtils.getString(R.string.refresh_token_expired));
            }
            switch (httpErrorCode) {
                case "5002":
                case "5005":
                case "5006":
                case "5007":
                    json.put("message",WearUtils.getString(R.string.validation_token_expired));
                    break;
            }
            // reportError receives the original server message, not the rewritten one stored in
            // the JSON.
            reportError(httpErrorCode,msg);
            String dataResult = json.toString();
            Log.e("NetworkNewUtils", "dataResult: " + dataResult);
            //回调
            callback.onSuccess(dataResult);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Log.e("NetworkNewUtils", "onError: " + e.getMessage());
        e.printStackTrace();
        if (callback != null) {
            // ConnectException is checked before its superclass SocketException, so connection
            // failures keep their own code.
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
                // With an empty global token, a NullPointerException is reported as "5004" with
                // the refresh-token text.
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
        if (!checkNetwork(WearUtils.appContext)) {//网络是否可用
            callback.onError(new NetException(NetException.NET_CONNECT_ERROR, WearUtils.getDefaultErrorMessage()));
            if (!isUnsubscribed()) {
                unsubscribe();//取消订阅
            }
        }
    }
}
