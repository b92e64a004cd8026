/*
 * Thin wrapper that forwards each request to the NetService passed to setService. Until setService
 * is called, every method returns null instead of a Flowable.
 */
package com.component.dxhttp

import io.reactivex.Flowable
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * <p>Description ： 网络调用客户端
 * <p>
 **/
class NetworkClient {
    /**
     * Null until setService is called. A later call replaces the service for all following
     * requests.
     */
    private var service: NetService? = null

    fun setService(service: NetService) {
        this.service = service
    }

    /**
     * Header maps are required to be non-null here, although NetService also accepts null.
     */
    fun postJson(url: String, body: RequestBody, headerMap: HashMap<String, String>): Flowable<ResponseBody>? {
        return service?.postJson(url, body, headerMap)
    }

    fun getJson(url: String, headerMap: HashMap<String, String>): Flowable<ResponseBody>? {
        return service?.getJson(url, headerMap)
    }

    fun getForm(url: String, headerMap: HashMap<String, String>): Flowable<ResponseBody>? {
        return service?.getForm(url, headerMap)
    }
}
