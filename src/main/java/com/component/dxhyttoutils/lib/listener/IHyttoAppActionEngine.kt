package com.component.dxhyttoutils.lib.listener

/**
 * The app's side of the component's action reports: a log number and the data to log.
 */
interface IHyttoAppActionEngine {
    fun a(no: String, bean: Any)
}
