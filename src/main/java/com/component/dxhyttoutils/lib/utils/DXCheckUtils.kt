package com.component.dxhyttoutils.lib.utils

/**
 * Start check of the component, run once the app has registered its engines.
 */
class DXCheckUtils {
    companion object a {
        /** Makes the install id (HyttoIdUtils) when there is none yet. */
        @JvmStatic
        fun c() {
            HyttoIdUtils.ensure()
        }
    }
}
