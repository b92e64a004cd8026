/*
 * An OkHttp interceptor that sets the connect, read and write timeouts of each call to 15 seconds.
 */
package com.component.dxhttp.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Gives every request 15 s to connect, read and write.
 */
public class TimeoutInterceptor implements Interceptor {
    private static final int TIMEOUT_SECONDS = 15;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // These settings hold for this call only and replace whatever timeouts the client was
        // built with.
        return chain.withConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .withReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .withWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .proceed(chain.request());
    }
}
