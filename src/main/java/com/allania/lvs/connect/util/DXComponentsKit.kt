/*
 * Hands two engines to HyttoApi.d and then calls DXCheckUtils.a.c(): one passes action reports
 * into the app log, the other identifies this app as CONNECT.
 */
package com.allania.lvs.connect.util

import com.component.dxhyttoutils.lib.api.HyttoApi
import com.component.dxhyttoutils.lib.data.HyttoEum
import com.component.dxhyttoutils.lib.listener.IHyttoAppActionEngine
import com.component.dxhyttoutils.lib.listener.IHyttoAppDataEngine
import com.component.dxhyttoutils.lib.utils.DXCheckUtils

object DXComponentsKit {
    @JvmStatic
    fun init() {
        // Action reports go to LogUtils.log, with the bean serialized to JSON by WearUtils.gson.
        val hyttoAppActionEngine = object : IHyttoAppActionEngine {
            override fun a(no: String, bean: Any) {
                LogUtils.log(no, WearUtils.gson.toJson(bean))
            }
        }

        val dxHyttoAppDataEngine = object : IHyttoAppDataEngine {
            // Returns the fixed CONNECT app code; nothing here varies it at runtime.
            override fun a(): HyttoEum.AppCode {
                return HyttoEum.AppCode.CONNECT
            }
        }

        HyttoApi.d(
            hyttoAppActionEngine,
            dxHyttoAppDataEngine
        )
        DXCheckUtils.a.c()
    }
}
