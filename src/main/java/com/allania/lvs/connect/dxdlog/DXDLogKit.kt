/*
 * Thin wrapper over DXDLog for logging and log upload. init sets NetworkUtil's base URL to the
 * app's HTTPS server, then initialises DXDLog with a default config. log and uploadLogWithReason
 * forward to DXDLog.
 */
package com.allania.lvs.connect.dxdlog

import com.component.dxdlog.DXDLog
import com.component.dxdlog.DXDLogConfig
import com.component.dxdlog.UploadLogListener
import com.component.dxhttp.NetworkUtil
import com.allania.lvs.connect.util.WearUtils

/**
 * DXD日志工具类
 *
 */
object DXDLogKit {

    @JvmStatic
    fun log(msg: String?) {
        DXDLog.log(msg)
    }

    @JvmStatic
    fun init() {
        NetworkUtil.setBaseUrl(WearUtils.APP_SERVER_HTTPS)
        DXDLog.init("1001", DXDLogConfig())
    }

    @JvmStatic
    fun uploadLogWithReason(tag: String,reason: String?, listener: UploadLogListener?) {
        // The caller's listener gets the outcome first, skipped if null. Then the outcome is
        // logged under the given tag.
        DXDLog.uploadLog(reason) { success: Boolean, error: String? ->
            listener?.onResult(
                success,
                error
            )
            if (success) {
                DXDLog.info(tag, "method = uploadLogWithReason;success")
            } else {
                DXDLog.error(tag, "method = uploadLogWithReason;errorMsg = $error")
            }
        }

    }


}
