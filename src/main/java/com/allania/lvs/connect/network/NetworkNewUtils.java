package com.allania.lvs.connect.network;

import android.content.Context;

import com.allania.lvs.connect.network.callback.ResponseByteCallBack;
import com.allania.lvs.connect.network.callback.ResponseCallBack;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.network.subscriber.NetAllSubscriber;
import com.allania.lvs.connect.network.subscriber.NetAsyncSubscriber;
import com.allania.lvs.connect.network.subscriber.NetBytesSubscriber;
import com.allania.lvs.connect.network.subscriber.NetSimpleSubscriber;
import com.allania.lvs.connect.util.WearUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HTTP client of the vendor API. Paths are relative to the API base URL, the WearUtils setting
 * {@code apiDomain}, read at each request so a changed setting applies at once.
 * Requests run on the io scheduler; callbacks arrive on the main thread through the subscribers
 * of network.subscriber.
 *
 * <p>Bodies: a Map is sent as form fields (request, post, requestWithMap) or as a JSON object
 * (postJson); a String is sent as a JSON body (request, post, postJson, postForBytes) or as a
 * form-encoded body (requestWithText); postWithParams puts the map into the query.
 *
 * <p>A callback typed with String gets the reply text; a callback typed with a bean gets the
 * whole reply parsed into it (NetAllSubscriber).
 */
public class NetworkNewUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final AtomicLong sequence = new AtomicLong();
    private static volatile NetworkNewUtils instance;

    private final Context context;
    private final OkHttpClient client;

    private NetworkNewUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static NetworkNewUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkNewUtils.class) {
                if (instance == null) {
                    instance = new NetworkNewUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * Prefix of a request's log key: a running request number.
     */
    public static String buildKey(String url) {
        return "#" + sequence.incrementAndGet() + " ";
    }

    // ------------------------------------------------------------------ entry points

    public <T> void request(String url, Map<?, ?> params, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, form(params)), callBack);
    }

    public <T> void request(String url, String json, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, RequestBody.create(JSON, json == null ? "" : json)), callBack);
    }

    public <T> void post(String url, Map<?, ?> params, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, form(params)), callBack);
    }

    public <T> void post(String url, String json, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, RequestBody.create(JSON, json == null ? "" : json)), callBack);
    }

    public <T> void postJson(String url, Map<?, ?> params, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, RequestBody.create(JSON, WearUtils.gson.toJson(params))), callBack);
    }

    public <T> void postJson(String url, String json, ResponseSimpleCallBack<T> callBack) {
        subscribe(url, post(url, RequestBody.create(JSON, json == null ? "" : json)), callBack);
    }

    /**
     * POST with the parameters in the query string of the URL.
     */
    public <T> void postWithParams(String url, Map<?, ?> params, ResponseSimpleCallBack<T> callBack) {
        HttpUrl httpUrl = HttpUrl.parse(absolute(url));
        if (httpUrl == null) {
            callBack.onError(new NetException(NetException.APP_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addQueryParameter(String.valueOf(entry.getKey()), text(entry.getValue()));
                }
            }
        }
        Request request = new Request.Builder().url(builder.build()).post(RequestBody.create(FORM, "")).build();
        subscribe(url, request, callBack);
    }

    /**
     * Posts an already form-encoded text; the callback gets null on any failure.
     */
    public void requestWithText(String url, String text, ResponseSimpleCallBack<String> callBack) {
        Request request = post(url, RequestBody.create(FORM, text == null ? "" : text));
        if (request == null) {
            callBack.onSuccess(null);
            return;
        }
        execute(request).subscribe(new NetSimpleSubscriber(url, String.class, callBack));
    }

    /**
     * Posts the map as form fields; the callback gets null on any failure.
     */
    public void requestWithMap(String url, Map<?, ?> params, ResponseSimpleCallBack<String> callBack) {
        Request request = post(url, form(params));
        if (request == null) {
            callBack.onSuccess(null);
            return;
        }
        execute(request).subscribe(new NetSimpleSubscriber(url, String.class, callBack));
    }

    /**
     * Posts a JSON body; the caller keeps the Subscription to cancel the request.
     */
    public Subscription postJson(String url, String json, final ResponseCallBack<String> callBack) {
        ResponseSimpleCallBack<String> simple = new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onError(NetException exception) {
                callBack.onError(exception);
            }
        };
        Request request = post(url, RequestBody.create(JSON, json == null ? "" : json));
        if (request == null) {
            simple.onError(new NetException(NetException.APP_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
            return rx.subscriptions.Subscriptions.unsubscribed();
        }
        return execute(request).subscribe(new NetAsyncSubscriber(url, simple));
    }

    /**
     * Posts a JSON body and hands the reply bytes (a file) to the callback.
     */
    public Subscription postForBytes(String url, String json, ResponseByteCallBack<byte[]> callBack) {
        Request request = post(url, RequestBody.create(JSON, json == null ? "" : json));
        if (request == null) {
            callBack.onError(new NetException(NetException.APP_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
            return rx.subscriptions.Subscriptions.unsubscribed();
        }
        return execute(request).subscribe(new NetBytesSubscriber<byte[]>(url, callBack));
    }

    // ------------------------------------------------------------------ internals

    @SuppressWarnings("unchecked")
    private <T> void subscribe(String url, Request request, ResponseSimpleCallBack<T> callBack) {
        if (request == null) {
            callBack.onError(new NetException(NetException.APP_DATA_ERROR, WearUtils.getDefaultErrorMessage()));
            return;
        }
        Type type = responseType(callBack);
        Subscriber<ResponseBody> subscriber;
        if (type == String.class) {
            subscriber = new NetAsyncSubscriber(url, (ResponseSimpleCallBack<String>) callBack);
        } else {
            subscriber = new NetAllSubscriber<T>(url, type, callBack);
        }
        execute(request).subscribe(subscriber);
    }

    /** The type argument of the callback's class (String when it cannot be read). */
    private static Type responseType(Object callBack) {
        Type superclass = callBack.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return String.class;
    }

    private Observable<ResponseBody> execute(final Request request) {
        return Observable.fromCallable(() -> {
            Response response = client.newCall(request).execute();
            try {
                // The body is read here on the io thread; the subscribers read it on the main
                // thread.
                ResponseBody raw = response.body();
                ResponseBody body = ResponseBody.create(raw == null ? null : raw.contentType(),
                        raw == null ? new byte[0] : raw.bytes());
                if (!response.isSuccessful()) {
                    throw new HttpException(retrofit2.Response.error(body, response));
                }
                return body;
            } finally {
                response.close();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Request post(String url, RequestBody body) {
        HttpUrl httpUrl = HttpUrl.parse(absolute(url));
        if (httpUrl == null) {
            return null;
        }
        return new Request.Builder().url(httpUrl).post(body).build();
    }

    /** A path is put behind the API base URL; a full URL is kept. */
    private static String absolute(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = WearUtils.apiDomain == null ? "" : WearUtils.apiDomain.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (url.startsWith("/") ? url : "/" + url);
    }

    private static RequestBody form(Map<?, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(String.valueOf(entry.getKey()), text(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    /** Strings, numbers and booleans as text; other values (lists, maps, beans) as JSON. */
    private static String text(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return String.valueOf(value);
        }
        return WearUtils.gson.toJson(value);
    }
}
