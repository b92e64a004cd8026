/*
 * An OkHttp interceptor that returns each reply unchanged and, on a 401, asks NetworkApi's app
 * configuration to refresh.
 */
package com.component.dxhttp.interceptor;

import com.component.dxhttp.IAppConfig;
import com.component.dxhttp.NetworkApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes replies through; an HTTP 401 (expired login) asks the app configuration to refresh.
 */
public class ResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // This request is not retried here, so the caller still gets the 401 reply; without an app
        // configuration nothing else happens.
        if (response.code() == 401) {
            IAppConfig config = NetworkApi.Companion.getInstance().getAppConfig();
            if (config != null) {
                config.refresh();
            }
        }
        return response;
    }
}
