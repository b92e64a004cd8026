/*
 * Saves cookies to the private SharedPreferences file CookiePersistence and reads them back. Each
 * value is a URL built from scheme, domain and path, then a newline, then the cookie's Set-Cookie
 * text. loadAll splits at the first newline and reparses the cookie against that URL. saveAll and
 * removeAll each batch their changes in one editor and apply it asynchronously.
 */
package com.allania.lvs.connect.network.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps persistent cookies (those with an expiry) in SharedPreferences, one entry per cookie:
 * the key identifies the cookie, the value holds its Set-Cookie text and the URL it came from.
 */
public class SharedPrefsCookiePersistor {
    private static final String PREFS_NAME = "CookiePersistence";
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Same format as SetCookieCache.identity, so saving a cookie again overwrites its entry and
     * removeAll finds what saveAll wrote.
     */
    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            String stored = (String) value;
            int split = stored.indexOf('\n');
            // A value without a newline, or one starting with it, has no URL part and is skipped.
            if (split <= 0) {
                continue;
            }
            HttpUrl url = HttpUrl.parse(stored.substring(0, split));
            // Cookie.parse returns null for invalid text or a domain that does not match the URL;
            // such entries are skipped but stay stored.
            Cookie cookie = url == null ? null : Cookie.parse(url, stored.substring(split + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            String url = (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
            editor.putString(key(cookie), url + "\n" + cookie.toString());
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }
}
