/*
 * Registers a receiver only when ContextChecker.isContextAlive accepts the context, and does
 * nothing for a null context.
 */
package com.allania.lvs.connect.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

object BroadcastHelper {
    @JvmStatic
    fun registerReceiver(context: Context?, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (!ContextChecker.isContextAlive(context)){
            return
        }
        context?.run {
            // From Android 13 (API 33), RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out
            // of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(receiver, filter)
            }
        }
    }
}
