/*
 * Singleton holding an A/B-test feature provider that ARouter fills in.
 */
package com.component.firebase

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.component.firebase.listener.IDXABTestProvider

object DXABTestApi {

    /** 功能开关 */
    @JvmField
    @Autowired
    var abTestProvider: IDXABTestProvider? = null

    /**
     * Runs once, on first access to the object, so injection happens before use.
     */
    init {
        ARouter.getInstance().inject(this@DXABTestApi)
    }

}
