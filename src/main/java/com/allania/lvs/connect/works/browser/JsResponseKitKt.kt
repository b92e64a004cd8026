/*
 * Parses the text after the first "?" into a map, and later duplicate keys win.
 */
package com.allania.lvs.connect.works.browser

fun String.parseQueryString(): Map<String, String> {
    return mutableMapOf<String, String>().also { result ->
        substringAfter("?").split("&").forEach {
            val (key, value) = it.split("=", limit = 2)
            result[key] = value
        }
    }
}
