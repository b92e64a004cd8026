package com.component.dxhyttoutils.lib.utils

import android.content.Context
import com.component.dxutilcode.lib.utils.Utils
import java.util.UUID

/**
 * The component's id of this install: a random id made once (DXCheckUtils.a.c()) and kept in
 * SharedPreferences.
 */
class HyttoIdUtils {
    companion object a {
        private const val PREFS = "dx_hytto"
        private const val KEY_ID = "hytto_id"

        /** The id, or null before it has been made. */
        @JvmStatic
        fun c(): String? {
            val app = Utils.getApp() ?: return null
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, null)
        }

        /** Makes the id when there is none yet. */
        @JvmStatic
        fun ensure(): String? {
            val app = Utils.getApp() ?: return null
            val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs.getString(KEY_ID, null)?.let { return it }
            val id = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString(KEY_ID, id).apply()
            return id
        }
    }
}
