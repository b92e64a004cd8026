/*
 * Supplies permission arrays for runtime requests; both getters return just the camera permission.
 */
package com.allania.lvs.connect.util

import android.Manifest

object RequestPermission {
  @JvmStatic
  fun getPermissions() = arrayOf(Manifest.permission.CAMERA)

  @JvmStatic
  fun getCameraPermissions() = arrayOf(Manifest.permission.CAMERA)
}
