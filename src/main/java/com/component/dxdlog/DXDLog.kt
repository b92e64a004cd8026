package com.component.dxdlog

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.component.dxhttp.NetworkApi
import com.component.dxhttp.NetworkUtil
import com.component.dxutilcode.lib.utils.Utils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app's log: lines with a level go to a file a day under files/<dirName>, written on one
 * background thread; uploadLog zips the files and posts them to the log service.
 */
object DXDLog {
    private const val TAG = "DXDLog"
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "dxdlog") }
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var appId: String = ""

    @Volatile
    private var config: DXDLogConfig = DXDLogConfig()

    /** Base URL of the log service: NetworkUtil's at init (other components re-point it later). */
    @Volatile
    private var baseUrl: String = ""

    /**
     * Starts the log for appId; the upload goes to the base URL NetworkUtil holds now.
     */
    @JvmStatic
    fun init(appId: String, config: DXDLogConfig) {
        this.appId = appId
        this.config = config
        this.baseUrl = NetworkUtil.getBaseUrl()
        executor.execute { deleteOldFiles() }
    }

    @JvmStatic
    fun log(msg: String?) = write("D", TAG, msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = write("D", tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String?) = write("I", tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String?) = write("E", tag, msg)

    /** Short name used by callers: an info line. */
    @JvmStatic
    fun c(tag: String, msg: String?) = info(tag, msg)

    /** Short name used by callers: an error line. */
    @JvmStatic
    fun d(tag: String, msg: String?) = error(tag, msg)

    /** Short name used by callers: an info line. */
    @JvmStatic
    fun f(tag: String, msg: String?) = info(tag, msg)

    /**
     * Zips all log files and posts them (with appId, reason, device and time) as multipart to
     * the log service (NetworkUtil's base URL at init) + config.uploadPath. The callback runs on
     * the main thread with true, or false and the reason of the failure.
     */
    @JvmStatic
    fun uploadLog(reason: String?, callback: (Boolean, String?) -> Unit) {
        executor.execute {
            val result: Pair<Boolean, String?> = try {
                upload(reason)
            } catch (e: Exception) {
                Pair(false, e.message ?: e.toString())
            }
            mainHandler.post { callback(result.first, result.second) }
        }
    }

    private fun upload(reason: String?): Pair<Boolean, String?> {
        val dir = logDir() ?: return Pair(false, "log is not initialised")
        val files = dir.listFiles { f -> f.isFile && f.name.endsWith(".log") }?.sortedBy { it.name }
        if (files.isNullOrEmpty()) {
            return Pair(false, "no log files")
        }
        val zip = File(Utils.getApp().cacheDir, "dxdlog-${System.currentTimeMillis()}.zip")
        try {
            ZipOutputStream(FileOutputStream(zip)).use { out ->
                for (file in files) {
                    out.putNextEntry(ZipEntry(file.name))
                    FileInputStream(file).use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appId", appId)
                .addFormDataPart("reason", reason.orEmpty())
                .addFormDataPart("device", "${Build.MANUFACTURER} ${Build.MODEL}")
                .addFormDataPart("platform", "android")
                .addFormDataPart("time", System.currentTimeMillis().toString())
                .addFormDataPart("file", zip.name, RequestBody.create(MediaType.parse("application/zip"), zip))
                .build()
            val request = Request.Builder().url(baseUrl + "/" + config.uploadPath.trimStart('/')).post(body).build()
            NetworkApi.instance.createClient().newCall(request).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                if (!response.isSuccessful) {
                    return Pair(false, "HTTP ${response.code()}")
                }
                // A JSON reply with result false carries the reason in message.
                val json = runCatching { JSONObject(text) }.getOrNull()
                if (json != null && !json.optBoolean("result", true)) {
                    return Pair(false, json.optString("message", "upload failed"))
                }
                return Pair(true, null)
            }
        } finally {
            zip.delete()
        }
    }

    private fun write(level: String, tag: String, msg: String?) {
        val text = msg ?: "null"
        if (config.logcat) {
            when (level) {
                "E" -> Log.e(tag, text)
                "I" -> Log.i(tag, text)
                else -> Log.d(tag, text)
            }
        }
        val now = Date()
        executor.execute {
            val dir = logDir() ?: return@execute
            val name = SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log"
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
            runCatching {
                FileWriter(File(dir, name), true).use { it.write("$time $level/$tag: $text\n") }
            }
        }
    }

    private fun logDir(): File? {
        val app = Utils.getApp() ?: return null
        val dir = File(app.filesDir, config.dirName)
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return dir
    }

    private fun deleteOldFiles() {
        val dir = logDir() ?: return
        val limit = System.currentTimeMillis() - config.keepDays * 24L * 3600 * 1000
        dir.listFiles()?.forEach { if (it.isFile && it.lastModified() < limit) it.delete() }
    }
}
