/*
 * Retrofit interface with three generic calls. The full target of each call is given through @Url,
 * and extra headers come from a map. Each call returns the raw ResponseBody as an RxJava Flowable,
 * which needs the call adapter that NetworkApi registers.
 */
package com.component.dxhttp

import io.reactivex.Flowable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface NetService {

    /**
     * The fixed Content-Type header is added to every request from this method, alongside the
     * entries in the header map.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST
    fun postJson(
        @Url url: String, @Body body: RequestBody, @HeaderMap headerMap: HashMap<String, String>?
    ): Flowable<ResponseBody>?

    @Headers("Content-Type:application/json; charset=utf-8")
    @GET
    fun getJson(
        @Url url: String, @HeaderMap headerMap: HashMap<String, String>?
    ): Flowable<ResponseBody>?


    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @GET
    fun getForm(
        @Url url: String, @HeaderMap headerMap: HashMap<String, String>?
    ): Flowable<ResponseBody>?
}
