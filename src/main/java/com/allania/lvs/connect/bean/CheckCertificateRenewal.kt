/*
 * Mutable data holder for a download token, certificate password and string list.
 */
package com.allania.lvs.connect.bean

data class CheckCertificateRenewal(
    var downloadToken: String? = "",
    var certificatePwd: String? = "",
    var list: MutableList<String>? = null
)
