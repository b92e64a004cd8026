package com.component.dxhttp

/**
 * Base URL of the component services (log upload, forbidden-use check). The app sets it from its
 * WearUtils settings before it uses a component.
 */
object NetworkUtil {

    @Volatile
    private var url: String = ""

    @JvmStatic
    fun setBaseUrl(baseUrl: String?) {
        url = baseUrl.orEmpty().trimEnd('/')
    }

    /** Short name of [setBaseUrl] used by callers. */
    @JvmStatic
    fun m(baseUrl: String?) = setBaseUrl(baseUrl)

    @JvmStatic
    fun getBaseUrl(): String = url

    /** A path behind the base URL; a full URL stays as it is. */
    @JvmStatic
    fun url(path: String): String {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path
        }
        return url + if (path.startsWith("/")) path else "/$path"
    }
}
