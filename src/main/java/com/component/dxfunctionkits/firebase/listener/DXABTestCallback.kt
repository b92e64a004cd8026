package com.component.dxfunctionkits.firebase.listener

/**
 * <p>Description ： 实验结果回调
 * <p>
 **/
interface DXABTestCallback {
}
