/*
 * Parses nullable text to an Int; null, non-numeric or overflowing input yields 0.
 */
package com.allania.lvs.connect.util

object NumberUtil {
  @JvmStatic
  fun toIntOrZero(string: String?): Int = string?.toIntOrNull() ?: 0
}
