/*
 * ARouter injector for DXABTestApi. inject fetches the SerializationService and casts the target
 * to DXABTestApi. It then fills abTestProvider with the provider ARouter finds for the
 * IDXABTestProvider interface.
 */
package com.component.firebase

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.component.firebase.listener.IDXABTestProvider

open class `DXABTestApi$$ARouter$$Autowired` : ISyringe {
    private lateinit var serializationService: SerializationService
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A target of any other type throws ClassCastException.
        val substitute = target as DXABTestApi

        substitute.abTestProvider = ARouter.getInstance().navigation(IDXABTestProvider::class.java)
    }

}
