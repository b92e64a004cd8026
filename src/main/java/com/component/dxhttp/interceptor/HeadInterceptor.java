package com.component.dxhttp.interceptor;

import com.component.dxhttp.IAppConfig;
import com.component.dxhttp.NetworkApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common headers: the platform and, once an app configuration is set, the app code.
 */
public class HeadInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("platform", "android");
        IAppConfig config = NetworkApi.Companion.getInstance().getAppConfig();
        if (config != null) {
            builder.header("appCode", config.getAppCode().name());
        }
        return chain.proceed(builder.build());
    }
}
