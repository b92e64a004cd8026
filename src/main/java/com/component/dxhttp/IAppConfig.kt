/*
 * Contract that each app implements to supply its AppCode and server base URL, and to save or
 * refresh its config.
 */
package com.component.dxhttp

/**
 * <p>Description ： 不同的App实现不同的逻辑
 * <p>
 **/
interface IAppConfig {

    val appCode: AppCode

    /**
     * 获取服务器域名
     */
    fun getBaseUrl(): String

    /**
     * 保存配置
     */
    fun saveConfig(userId: String, token: String, tag: String)

    /**
     * 刷新
     */
    fun refresh()

    val x: String
}
