/*
 * An OkHttp interceptor that logs each call through LogUtils: method, URL and full body before
 * sending, then code, URL, elapsed milliseconds and reply body.
 */
package com.component.dxhttp.interceptor.logger;

import com.component.dxutilcode.lib.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, URL, body) and its reply (code, time, body up to 64 KB).
 */
public class LogInterceptor implements Interceptor {
    private static final long MAX_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The whole request body is copied into memory and decoded as UTF-8, whatever its
            // media type.
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        LogUtils.log("--> " + request.method() + " " + request.url() + " " + body);
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.log("<-- HTTP FAILED: " + e);
            // The failure is logged and rethrown, so callers still see the same exception.
            throw e;
        }
        // Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 250,400,000 ns logs as
        // 250ms.
        long ms = (System.nanoTime() - start) / 1_000_000;
        // peekBody copies at most MAX_BODY bytes, so the reply stream stays unread for the caller.
        LogUtils.log("<-- " + response.code() + " " + request.url() + " (" + ms + "ms) "
                + response.peekBody(MAX_BODY).string());
        return response;
    }
}
