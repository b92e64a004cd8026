package com.component.dxfunctionkits

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.component.dxhttp.NetworkApi
import com.component.dxhttp.NetworkUtil
import com.component.dxhyttoutils.lib.utils.HyttoIdUtils
import com.component.dxutilcode.lib.utils.LogUtils
import com.component.dxutilcode.lib.utils.Utils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Forbidden-use wall: asks the component service (NetworkUtil's base URL) whether this app may be
 * used here, from the device language, region, mobile network country and network type, and whether
 * it accepts the short link the app was opened with.
 *
 * The last answer is kept in SharedPreferences: [checkForbidden] reports it at once and reports
 * again when the service answers differently, so its callback may run twice. Callbacks run on the
 * main thread.
 */
object ForbiddenUseApp {
    const val CHECK_PATH = "/forbidden/check"
    const val SHORT_LINK_PATH = "/forbidden/shortLink"

    private const val PREFS = "dx_forbidden_use"
    private const val KEY_CHECKED = "checked"
    private const val KEY_FORBIDDEN = "forbidden"
    private const val KEY_REASON = "reason"

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "forbidden-use") }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    @Volatile
    private var debug = false

    /** Debug mode logs every request and answer. */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /** Short name of [setDebug] used by callers. */
    @JvmStatic
    fun u(debug: Boolean) = setDebug(debug)

    /**
     * Reports (isForbidden, reason). A failed request
     * leaves the last answer (or "not forbidden" when there is none).
     */
    @JvmStatic
    fun checkForbidden(appCode: AppCodeType, callback: (Boolean, ForbiddenReason?) -> Unit) {
        val context = Utils.getApp() ?: return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val hadAnswer = prefs.getBoolean(KEY_CHECKED, false)
        val lastForbidden = prefs.getBoolean(KEY_FORBIDDEN, false)
        val lastReason = reasonOf(prefs.getString(KEY_REASON, null))
        if (hadAnswer) {
            post { callback(lastForbidden, lastReason) }
        }
        // The base URL is taken now: other components re-point NetworkUtil later.
        val url = NetworkUtil.url(CHECK_PATH)
        executor.execute {
            val params = JSONObject()
                .put("appCode", appCode.name)
                .put("id", HyttoIdUtils.c().orEmpty())
                .put("language", Locale.getDefault().language)
                .put("region", Locale.getDefault().country)
                .put("networkCountry", telephony(context)?.networkCountryIso.orEmpty())
                .put("simCountry", telephony(context)?.simCountryIso.orEmpty())
                .put("mobileNetwork", isMobileNetwork(context))
            val data = call(url, params)?.optJSONObject("data")
            if (data == null) {
                if (!hadAnswer) {
                    post { callback(false, null) }
                }
                return@execute
            }
            val forbidden = data.optBoolean("forbidden", false)
            val reason = if (forbidden) reasonOf(data.optString("reason", "")) else null
            prefs.edit()
                .putBoolean(KEY_CHECKED, true)
                .putBoolean(KEY_FORBIDDEN, forbidden)
                .putString(KEY_REASON, reason?.name)
                .apply()
            if (!hadAnswer || forbidden != lastForbidden || reason != lastReason) {
                post { callback(forbidden, reason) }
            }
        }
    }

    /** Short name of [checkForbidden] used by callers. */
    @JvmStatic
    fun v(appCode: AppCodeType, callback: (Boolean, ForbiddenReason?) -> Unit) = checkForbidden(appCode, callback)

    /**
     * Hands the link the app was opened with (the intent's data) to the service. The callback gets
     * true when the service accepts it; a refused link or a failed request gives false. An intent
     * without a link reports nothing.
     */
    @JvmStatic
    fun handleShortLink(appCode: AppCodeType, intent: Intent?, callback: (Boolean) -> Unit) {
        val link = intent?.data?.toString()
        if (link.isNullOrEmpty()) {
            return
        }
        val url = NetworkUtil.url(SHORT_LINK_PATH)
        executor.execute {
            val params = JSONObject()
                .put("appCode", appCode.name)
                .put("id", HyttoIdUtils.c().orEmpty())
                .put("link", link)
            val accepted = call(url, params) != null
            post { callback(accepted) }
        }
    }

    /** Short name of [handleShortLink] used by callers. */
    @JvmStatic
    fun j(appCode: AppCodeType, intent: Intent?, callback: (Boolean) -> Unit) = handleShortLink(appCode, intent, callback)

    /** Posts the JSON to url and returns the reply object when it has result true, else null. */
    private fun call(url: String, params: JSONObject): JSONObject? {
        return try {
            val request = Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, params.toString()))
                .build()
            if (debug) LogUtils.log("ForbiddenUseApp --> $url $params")
            NetworkApi.instance.createClient().newCall(request).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                if (debug) LogUtils.log("ForbiddenUseApp <-- ${response.code()} $text")
                if (!response.isSuccessful) return null
                val json = JSONObject(text)
                if (json.optBoolean("result", false)) json else null
            }
        } catch (e: Exception) {
            if (debug) LogUtils.log("ForbiddenUseApp <-- failed: $e")
            null
        }
    }

    private fun reasonOf(name: String?): ForbiddenReason? =
        ForbiddenReason.values().firstOrNull { it.name == name }

    private fun telephony(context: Context): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private fun isMobileNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } catch (e: SecurityException) {
            false
        }
    }

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}
