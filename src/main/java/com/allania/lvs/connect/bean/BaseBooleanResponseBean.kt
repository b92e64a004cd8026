/*
 * Generic response holder: code, message, boolean result and nullable typed data.
 */
package com.allania.lvs.connect.bean

class BaseBooleanResponseBean<T> {
    var code = 0
        private set

    val message = ""
    var result = false
        private set
    var data: T? = null
        private set
}
