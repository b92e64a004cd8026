package com.component.dxhyttoutils.lib.listener

import com.component.dxhyttoutils.lib.data.HyttoEum

/**
 * The app's side of the component's data: which app it is.
 */
interface IHyttoAppDataEngine {
    fun a(): HyttoEum.AppCode
}
