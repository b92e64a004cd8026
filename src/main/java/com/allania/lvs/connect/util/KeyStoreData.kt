/*
 * Bundles a KeyStore with its password, an optional source stream and a locality flag.
 */
package com.allania.lvs.connect.util

import androidx.annotation.Keep
import java.io.InputStream
import java.security.KeyStore

@Keep
data class KeyStoreData(
    val keyStore: KeyStore,
    val pwd: String,
    val stream: InputStream?,
    val isLocal: Boolean,
)
