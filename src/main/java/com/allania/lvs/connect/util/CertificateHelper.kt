/*
 * Finds the keystore password and certificate stream for the app and reads certificate expiry
 * dates. loadKeyStoreData uses a stored file under the mybks app directory when that directory
 * exists, and otherwise bytes from DXValueUtils.e(). It pairs the chosen stream with the matching
 * password from getKeystorePassword. The returned KeyStore is not yet loaded, so the caller must
 * load it with that stream and password. decryptStream reads the stored file as text and turns it
 * back into bytes.
 */
package com.allania.lvs.connect.util

import com.component.dxdlog.DXDLog
import com.component.dxdtxutils.lib.DXDtxUtils
import com.component.dxhyttoutils.lib.utils.dxvalue.DXValueUtils
import com.component.dxutilcode.lib.utils.EncodeUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import kotlin.text.Charsets

object CertificateHelper {

    @JvmStatic
    fun getCertificateExpiry(
        inputStream: InputStream?,
        isNewCertificate: Boolean
    ): String {
        if (inputStream == null) {
            return ""
        }
        // Any exception, such as a load with the wrong password, leaves this default in place.
        var str = "1970-01-01 00:00"
        try {
            val instance = KeyStore.getInstance(KeyStore.getDefaultType())
            val passArray = getKeystorePassword(isNewCertificate).toCharArray()
            instance.load(inputStream, passArray)
            val names = instance.aliases()
            var result = "1970-01-01 00:00"
            // When several aliases hold X.509 certificates, the last one enumerated sets the
            // result.
            while (names.hasMoreElements()) {
                val element = names.nextElement()
                if (instance.getCertificate(element).type == "X.509") {
                    result = SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                        (instance.getCertificate(element) as X509Certificate).notAfter
                    )
                }
            }
            str = result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A yyyy-MM-dd HH:mm value of 16 characters is cut to its first 10, the yyyy-MM-dd part.
        if (!WearUtils.isEmpty(str) && str.length >= 10) {
            str = str.substring(0, 10)
        }
        return str
    }

    @JvmStatic
    fun getKeystorePassword(isNewCertificate: Boolean): String {
        val context = WearUtils.app
        val encryptedPWDPublicKey = SPUtils.get(context, "ssl_certificate_pwd", "")
        val pwd: String?
        if (encryptedPWDPublicKey.isEmpty() || isNewCertificate) {
            val originPwd = DXValueUtils.f()
            pwd = originPwd
        } else {
            pwd = DXDtxUtils.a(
                encryptedPWDPublicKey
            )
        }
        return pwd.orEmpty()
    }

    @JvmStatic
    fun getCertificateFileName(): String? {
        // The stored file name wins; "allania.club.bks" is the fallback.
        return SPUtils.get(WearUtils.app, "ssl_certificate_filename", "allania.club.bks")
    }

    @JvmStatic
    fun loadKeyStoreData(): KeyStoreData {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        var inputStream: InputStream? = null
        val passwordStr: String
        val isNewVersionApp: Boolean
        if (FilesKit.getAppFile("mybks").exists()) {
            passwordStr = getKeystorePassword(false)
            // The path is the mybks app directory plus the stored or fallback file name; the
            // stream is null if opening or converting the file fails.
            inputStream = openCertificateStream("${FilesKit.getAppFile("mybks").path}/${getCertificateFileName()}")
            isNewVersionApp = false
        } else {
            passwordStr = getKeystorePassword(true)
            inputStream = ByteArrayInputStream(EncodeUtils.a(DXValueUtils.e()))
            isNewVersionApp = true
        }
        return KeyStoreData(
            keyStore = keyStore,
            pwd = passwordStr,
            stream = inputStream,
            isLocal = isNewVersionApp
        )
    }

    private fun openCertificateStream(s: String): InputStream? {
        return runCatching {
            decryptStream(FileInputStream(File(s)))
        }.getOrNull()
    }

    private fun decryptStream(inputStream: InputStream): InputStream {
        // The whole file is read as UTF-8 text, and both reader and file stream are closed before
        // the text goes to DXDtxUtils.a.
        val t = inputStream.use { inputStream ->
            InputStreamReader(inputStream, Charsets.UTF_8)
                .buffered()
                .use { it.readText() }
        }

        DXDLog.c("CertificateHelper", String.format("content length: %d", t.length))
        val dc = DXDtxUtils.a(t)

        val byteArrayInputStream = ByteArrayInputStream(EncodeUtils.b(dc.toByteArray()))
        return byteArrayInputStream
    }
}
