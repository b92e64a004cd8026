/*
 * Hands the raw response bytes to a ResponseByteCallBack without text decoding or JSON parsing.
 * Unlike the text subscribers, it forwards onStart and onCompleted to the callback and calls no
 * reportError. onStart runs the network check first and notifies callback.onStart only when the
 * network is available. Read failures, empty bodies and transport throwables become NetException
 * codes through callback.onError.
 */
package com.allania.lvs.connect.network.subscriber;

import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.base.BaseSubscriber;
import com.allania.lvs.connect.network.callback.ResponseByteCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.WearUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class NetBytesSubscriber<T> extends BaseSubscriber<ResponseBody> implements Serializable {
	public ResponseByteCallBack<T> callback;

	public NetBytesSubscriber(String baseUrl, ResponseByteCallBack<T> callBack) {
		this.key = NetworkNewUtils.buildKey(baseUrl)+baseUrl;
		this.callback = callBack;
	}

	/**
	 * Only this subscriber forwards completion, so callers can rely on callback.onCompleted after
	 * delivery.
	 */
	@Override
	public void onCompleted() {
		if(callback != null) {
			callback.onCompleted();
		}
	}

	@Override
	public void onNext(ResponseBody body) {
		try {
			// The bytes are read before the null-callback check, so the body is consumed either
			// way.
			byte[] responseBytesArry = body.bytes();//响应字节数组
			if(callback == null){   //判断回调对象是否为空
				return;
			}
			try {
				//空数据
                if (WearUtils.isEmptyBytes(responseBytesArry)) {
					throw new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage());
				}
                callback.onSuccess(responseBytesArry);
			} catch (Exception e) {
				e.printStackTrace();
				if(callback != null) {
					//服务器返回数据异常
					callback.onError(new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(callback != null) {
				callback.onError(new NetException(NetException.SERVICE_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		super.onError(e);
		e.printStackTrace();
		if(callback != null) {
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
                // A NullPointerException produces NULL_PORINT_ERROR only when a global token
                // exists; with an empty token nothing is delivered to the callback for this error.
                if(!WearUtils.isEmpty(WearUtils.gToken)){
					callback.onError(new NetException(NetException.NULL_PORINT_ERROR, WearUtils.getDefaultErrorMessage()));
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
			// Returning here means callback.onStart is never called after a NET_CONNECT_ERROR.
			return;
		}
		if(callback != null){
			callback.onStart();
		}
	}
}
