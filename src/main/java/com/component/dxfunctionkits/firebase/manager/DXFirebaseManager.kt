/*
 * Holds process-wide Firebase settings in one object: a replaceable config bean, a cached debug
 * flag, and three volatile strings that start empty until something assigns them.
 */
package com.component.dxfunctionkits.firebase.manager

import com.component.dxutilcode.lib.utils.AppUtils
import com.component.firebase.bean.DXFirebaseConfigBean

object DXFirebaseManager {

    /**
     * 全局配置
     */
    var config: DXFirebaseConfigBean = DXFirebaseConfigBean()


    /**
     * AppUtils.isAppDebug() runs only once, on the first read of debug; every later read returns
     * that cached value.
     */
    private val debugLazy = lazy { AppUtils.isAppDebug() }

    /**
     * 是否开启调试模式
     */
    val debug by debugLazy

    /**
     * firebase的授权token
     */
    @Volatile
    var authToken: String = ""

    /**
     * apiKey
     */
    @Volatile
    var apiKey: String = ""

    /**
     * projectId
     */
    @Volatile
    var projectId: String = ""
}
