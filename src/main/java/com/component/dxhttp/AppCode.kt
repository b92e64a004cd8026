/*
 * Identifies which app is running; IAppConfig exposes one value through appCode.
 */
package com.component.dxhttp

/**
 * <p>Description ： 管理App相关信息
 * <p>
 **/
enum class AppCode {
    REMOTE,
    CONNECT,
    VIBEMATE,
    TOPHY,
    STREAMMASTER,
    UNKNOW,
}
