/*
 * Bridges ForbiddenUseApp to the app for the CONNECT app code: init registers a callback and
 * handleLink forwards an intent, and each first calls NetworkUtil.m(WearUtils.d). Callback results
 * are logged and posted on EventBus, as a sticky ForbiddenUseEvent or a plain HandleLinkEvent.
 */
package com.allania.lvs.connect.forbidden

import android.content.Intent
import android.os.Build
import com.component.dxdlog.DXDLog
import com.component.dxfunctionkits.AppCodeType
import com.component.dxfunctionkits.ForbiddenReason
import com.component.dxfunctionkits.ForbiddenUseApp
import com.component.dxhttp.NetworkUtil
import com.component.dxhyttoutils.lib.utils.HyttoIdUtils
import com.allania.lvs.connect.bean.BaseEntity
import com.allania.lvs.connect.bean.LogType
import com.allania.lvs.connect.util.EventBusKit
import com.allania.lvs.connect.util.LogUtils
import com.allania.lvs.connect.util.LongRangeUtil
import com.allania.lvs.connect.util.NetworkUtils
import com.allania.lvs.connect.util.WearUtils

object ForbiddenKit {

    @JvmStatic
    fun init() {
        NetworkUtil.m(WearUtils.d)
        ForbiddenUseApp.u(false)
        ForbiddenUseApp.v(AppCodeType.CONNECT){ isForbiddenUse: Boolean, forbiddenReason: ForbiddenReason? ->
            onForbiddenUse(isForbiddenUse, forbiddenReason)
        }
    }

    private fun onForbiddenUse(isForbiddenUse: Boolean, forbiddenReason: ForbiddenReason?) {
        DXDLog.c("ForbiddenUseApp", "method = appForbiddenUse, isForbidden: $isForbiddenUse")
        // The event is posted sticky on every call, allowed or not, so a subscriber that registers
        // later still receives the latest state.
        EventBusKit.postSticky2(ForbiddenUseEvent(isForbiddenUse, forbiddenReason))
        if (!isForbiddenUse) {
            return
        }

        val logNo = when (forbiddenReason) {
            ForbiddenReason.REMOTE -> "W0002"
            ForbiddenReason.LANGUAGE -> "W0002"
            ForbiddenReason.REGION -> "W0002"
            ForbiddenReason.MOBILE_NETWORK -> "W0002"
            else -> "W0002"
        }
        // Fields are joined with '#': the device model, the literal connect, LogUtils.j,
        // NetworkUtils.a() and a longrange tag chosen by whether LongRangeUtil.d() equals 1.
        val data = "${Build.MODEL}#connect#${LogUtils.j}#${NetworkUtils.a()}#${if (LongRangeUtil.d() == 1) "longrange_1" else "longrange_0"}"
        val entity: BaseEntity = LogType(logNo, data)
        entity.id = null
        // A one-element list is serialized through WearUtils.k and sent with logNo to LogUtils.t.
        LogUtils.t(
            WearUtils.k.toJson(
                listOf(
                    entity
                )
            ), logNo
        )
    }

    @JvmStatic
    fun handleLink(intent: Intent?) {
        // Nothing is forwarded, and no HandleLinkEvent is posted, while HyttoIdUtils.a.c() returns
        // null or an empty string.
        if (HyttoIdUtils.a.c().isNullOrEmpty()) {
            return
        }

        NetworkUtil.m(WearUtils.d)
        ForbiddenUseApp.j(
            AppCodeType.CONNECT,
            intent
        ) { handleLinkSuccess: Boolean ->
            onHandleLinkResult(handleLinkSuccess)
        }
    }

    private fun onHandleLinkResult(handleLinkSuccess: Boolean) {
        DXDLog.c("ForbiddenUseApp", "method = handleLink, handleLinkSuccess = $handleLinkSuccess")
        // Posted non-sticky, so only subscribers registered at this moment receive it.
        EventBusKit.post2(HandleLinkEvent(handleLinkSuccess))
    }
}
