/*
 * Singleton subclass of BaseNetworkApi that defines the shared client and Retrofit setup.
 * configureClient adds interceptors in a set order. configureRetrofit adds the JSON converter and
 * the RxJava 2 adapter that lets NetService return Flowable. Both hooks run inside createService,
 * so logEnabled and the interceptor list only affect services created after they are set.
 */
package com.component.dxhttp

import com.component.dxhttp.converter.JsonConverterFactory
import com.component.dxhttp.interceptor.HeadInterceptor
import com.component.dxhttp.interceptor.ResponseInterceptor
import com.component.dxhttp.interceptor.TimeoutInterceptor
import com.component.dxhttp.interceptor.logger.LogInterceptor
import com.component.dxutilcode.lib.utils.AppUtils
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 网络框架
 */
class NetworkApi private constructor() : BaseNetworkApi() {

    // App配置
    var appConfig: IAppConfig? = null

    // 单例
    companion object {
        /**
         * SYNCHRONIZED makes concurrent first reads of instance share a single NetworkApi.
         */
        private val instanceLazy: Lazy<NetworkApi> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi() }
        val instance: NetworkApi by instanceLazy
    }

    // 外部拦截器
    private val interceptors = ArrayList<Interceptor>()

    /**
     * 是否开启日志输出
     */
    var logEnabled = true

    /**
     * 给okhttp client添加各种拦截器
     */
    override fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // header拦截器
        builder.addInterceptor(HeadInterceptor())
        // 返回结果处理拦截器
        builder.addInterceptor(ResponseInterceptor())

        // 遍历添加拦截器
        interceptors.forEach { builder.addInterceptor(it) }

        // 添加日志输出拦截器（仅在debug模式下使用）
        if (AppUtils.isAppDebug() && logEnabled) {
            // Added only when the app is debuggable and logEnabled is true at build time. Clients
            // that were already built keep the setting they had.
            builder.addInterceptor(LogInterceptor())
        }

        // 请求超时拦截器
        builder.addInterceptor(TimeoutInterceptor())

        // OkHttp runs application interceptors in the order they were added: header, response,
        // external ones in list order, log, then timeout.
        return builder
    }

    /**
     * 加入Json数据转化器和RxJava的Call适配器
     */
    override fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder {
        // A new default Gson instance is created each time a Retrofit is configured here.
        builder.addConverterFactory(
            JsonConverterFactory.create(
                GsonBuilder().create()
            )
        )
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        return builder
    }

}
