/*
 * Mutable data holder for an app name, defaulting to "Demo App", and a version.
 */
package com.allania.lvs.connect.bean

data class DtxTokenParameter(
    var appName: String = "Demo App",
    var version: String? = ""
)
