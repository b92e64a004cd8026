/*
 * Performs the app's HTTP requests along two separate paths. doGet and doGetAsync use
 * HttpURLConnection. They send the session and remember-me cookies from the static fields by hand,
 * and saveCookies refreshes those fields from each response. The POST methods all end in
 * doPostAsync, which uses the shared OkHttpClient, whose cookie jar keeps its own persisted
 * cookies apart from those fields. Both async paths report through CallBack on background threads,
 * not the caller's.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.allania.lvs.connect.network.cookie.PersistentCookieJar;
import com.allania.lvs.connect.network.cookie.cache.SetCookieCache;
import com.allania.lvs.connect.network.cookie.persistence.SharedPrefsCookiePersistor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    /**
     * Cookie values sent on every doGet. Both start empty, and saveCookies replaces and persists
     * them whenever it sees a matching Set-Cookie header.
     */
    public static String sessionId = "";
    public static String rememberMeCookie = "";
    /**
     * Stays null until the first getClient call builds it.
     */
    public static OkHttpClient client;

    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Blocking GET that returns the body for a 200 response and null for any other status or
     * exception. A URL not starting with "http" is treated as relative, so "/user/info" becomes
     * WearUtils.baseUrl + "/user/info".
     */
    public static String doGet(String url) {
        HttpURLConnection connection = null;
        InputStream response = null;
        ByteArrayOutputStream baos = null;
        try {
            if (!url.startsWith("http")) url = WearUtils.baseUrl + url;
            Log.i("HttpUtils","doGet:"+url);
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // Both cookies are sent in one header, even while a value is still empty.
            connection.addRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";SPRING_SECURITY_REMEMBER_ME_COOKIE=" + rememberMeCookie);

            if (connection.getResponseCode() == 200) {
                response = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[128];
                int len = 0;
                while ((len = response.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                return baos.toString();
            }

            // Thrown only to reach the catch below, so a non-200 status ends in the same null
            // return as a network error.
            throw new RuntimeException(" responseCode is not 200 ... ");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cookies are read from the headers before disconnect, for non-200 responses too.
            if (connection != null) {
                saveCookies(connection);
            }
            try {
                if (response != null)
                    response.close();
            } catch (IOException e) {
            }
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * onRequestComplete may receive null from doPostAsync when the response has no body.
     */
    public interface CallBack {

        void onRequestComplete(String result);

        void onFail(Exception e);
    }

    /**
     * Runs doGet on the ThreadPoolFactory pool and turns a null result into an IOException, so
     * HTTP errors and network failures both reach onFail. An exception thrown by onRequestComplete
     * is also caught and reported through onFail.
     */
    public static void doGetAsync(final String url, final CallBack callBack) {
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String result = doGet(url);
                    if (result == null) {
                        throw new IOException("GET request failed: " + url);
                    }
                    if (callBack != null) {
                        callBack.onRequestComplete(result); //将返回值通过callBack回调到主调函数
                    }

                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFail(e);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every POST made through doPost or doPostJson is sent with the JSON media type.
     */
    public static void doPost(String uri, String params, String apiVersion, final CallBack callBack) {
        doPostJson(uri, params, apiVersion, callBack);
    }

    public static void doPostJson(String uri, String params, String apiVersion, final CallBack callBack) {
        doPostAsync(uri, params, apiVersion, callBack, jsonMediaType);
    }
    public static void doPostAsync(final String uri, final String content, final String apiVerison,
                                   final CallBack callBack, final MediaType mediaType) {
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String NEW_URL = uri;
                    if (!NEW_URL.startsWith("http")) {
                        NEW_URL = "http://" + NEW_URL;
                    }
                    Log.e("HttpUtils", "doPostAsynOkHttp: " + NEW_URL);
                    RequestBody body = RequestBody.create(mediaType, content);
                    Request request = null;
                    // An apiVersion of exactly "3" adds an api-version header of "2"; any other
                    // value, null included, adds no header.
                    if (!WearUtils.isEmpty(apiVerison) && apiVerison.equals("3")) {
                        request = new Request.Builder().url(NEW_URL).addHeader("api-version", "2").post(body).build();
                    } else {
                        request = new Request.Builder().url(NEW_URL).post(body).build();
                    }
                    OkHttpClient client = getClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                if (callBack != null) {
                                    callBack.onFail(e);
                                }
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }

                        // OkHttp calls this for every HTTP status, so error responses also reach
                        // onRequestComplete with their body. Exceptions from the callback are
                        // printed, not passed to onFail.
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                if (callBack != null) {
                                    ResponseBody responseBody = response.body();
                                    String responseData = null;
                                    if (responseBody != null) {
                                        responseData = responseBody.string();
                                    }
                                    callBack.onRequestComplete(responseData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closing in finally releases the response even when the callback
                                // is null and the body is never read.
                                response.close();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Double-checked creation under a lock on OkHttpClient.class, so concurrent first calls build
     * only one client. Later calls share it and its cookie jar, which persists cookies through
     * SharedPrefsCookiePersistor with WearUtils.appContext.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpClient.class) {
                if (client == null) {
                    PersistentCookieJar cookieJar =
                            new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(WearUtils.appContext));
                    client = new OkHttpClient.Builder()
                            .cookieJar(cookieJar)
                            .connectTimeout(15000, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }

        return client;
    }

    /**
     * Keeps two cookies from the Set-Cookie headers. For "JSESSIONID=abc; Path=/" the part before
     * the first ";" is "JSESSIONID=abc", and the text after its first "=" sets sessionId to "abc",
     * which is also stored under the key "JSESSIONID". Synchronized, so concurrent doGet calls
     * update the fields one at a time.
     */
    public static synchronized void saveCookies(HttpURLConnection connection) {
        if (connection.getHeaderFields() != null && connection.getHeaderFields().get("Set-Cookie") != null
                && ((List<String>) connection.getHeaderFields()
                .get("Set-Cookie")).size() > 0) {
            for (String cookieKV : (List<String>) connection.getHeaderFields().get("Set-Cookie")) {
                if (!WearUtils.isEmpty(cookieKV)) {
                    String[] cookieKVArray = cookieKV.split(";");
                    if (!WearUtils.isEmptyArray(cookieKVArray) && cookieKVArray.length > 0) {
                        // only the leading name=value pair of each Set-Cookie header is used
                        String cookieValue = cookieKVArray[0];
                        if (cookieValue.indexOf("=") > 0 && cookieValue.startsWith("JSESSIONID")) {
                            sessionId = cookieValue.substring(cookieValue.indexOf("=") + 1, cookieValue.length());
                            SPUtils.putString(WearUtils.appContext, "JSESSIONID", sessionId);
                        }
                        if (cookieValue.indexOf("=") > 0 && cookieValue.startsWith("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                            rememberMeCookie = cookieValue.substring(cookieValue.indexOf("=") + 1, cookieValue.length());
                            SPUtils.putString(WearUtils.appContext, "SPRING_SECURITY_REMEMBER_ME_COOKIE", rememberMeCookie);
                        }
                    }
                }
            }
        }
    }
}
