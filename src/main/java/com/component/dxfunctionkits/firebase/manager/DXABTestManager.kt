package com.component.dxfunctionkits.firebase.manager

/**
 * <p>Description ： 实验管理类
 * <p>
 **/
object DXABTestManager {
}
