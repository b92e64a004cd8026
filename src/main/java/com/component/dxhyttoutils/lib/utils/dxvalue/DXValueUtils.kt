package com.component.dxhyttoutils.lib.utils.dxvalue

/**
 * Built-in keystore (Base64) and its password. The component hides these values; they are not in
 * this build. Each comes from a setting instead, the Java system property
 * connect.builtinKeystore / connect.builtinKeystorePassword, and is null when unset.
 */
object DXValueUtils {
    /** The built-in keystore, Base64 encoded. */
    @JvmStatic
    fun e(): String? = System.getProperty("connect.builtinKeystore")

    /** Password of the built-in keystore. */
    @JvmStatic
    fun f(): String? = System.getProperty("connect.builtinKeystorePassword")
}
