package com.component.dxfunctionkits.firebase.listener

/**
 * <p>Description ： 获取Firebase授权token的回调
 * <p>
 **/
interface DXFirebaseAuthTokenCallback {
}
