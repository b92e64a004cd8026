package com.component.dxhyttoutils.lib.api

import com.component.dxhyttoutils.lib.listener.IHyttoAppActionEngine
import com.component.dxhyttoutils.lib.listener.IHyttoAppDataEngine

/**
 * Entry of the component: holds the engines the app registers.
 */
object HyttoApi {
    @JvmStatic
    var actionEngine: IHyttoAppActionEngine? = null
        private set

    @JvmStatic
    var dataEngine: IHyttoAppDataEngine? = null
        private set

    /** Registers the app's action and data engines (short name used by callers). */
    @JvmStatic
    fun d(actionEngine: IHyttoAppActionEngine, dataEngine: IHyttoAppDataEngine) {
        this.actionEngine = actionEngine
        this.dataEngine = dataEngine
    }
}
