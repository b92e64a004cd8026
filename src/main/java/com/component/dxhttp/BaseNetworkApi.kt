/*
 * Template for building Retrofit services. createService fixes the base URL and builds a fresh
 * OkHttpClient through createClient. It then lets the subclass hooks configureClient and
 * configureRetrofit add app-specific pieces before the service proxy is created.
 */
package com.component.dxhttp

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * <p>Description ： 网络框架
 * <p>
 **/
abstract class BaseNetworkApi internal constructor() {
    fun <T> createService(serviceClass: Class<T>, baseUrl: String): T {
        val base = if (baseUrl.endsWith("/")) {
            baseUrl
        } else {
            "$baseUrl/"
        }
        val builder: Retrofit.Builder = Retrofit.Builder()
        builder.baseUrl(base)
        builder.client(createClient())
        val retrofit = configureRetrofit(builder).build()
        return retrofit.create(serviceClass)
    }

    // okHttp
    fun createClient(): OkHttpClient {
        // Each call builds a new client. RetrofitUrlManager wraps the builder so that base URLs
        // can be switched at runtime.
        val clientBuilder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
        return configureClient(clientBuilder).build()
    }

    //  不同的App配置不同
    abstract fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder

    //  不同的App配置不同
    abstract fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder
}
