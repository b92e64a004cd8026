/*
 * Stores HTTP cookies for OkHttp in two layers: the SetCookieCache answers requests, and
 * SharedPrefsCookiePersistor keeps cookies that have an expiry across restarts. The constructor
 * loads the stored cookies into the cache. Both CookieJar methods are synchronized on the jar, so
 * saving and loading never interleave.
 */
package com.allania.lvs.connect.network.cookie;

import com.allania.lvs.connect.network.cookie.cache.SetCookieCache;
import com.allania.lvs.connect.network.cookie.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar: cookies live in the cache; those with an expiry are also written through
 * the persistor, which fills the cache again when the jar is created.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        // Session cookies, where persistent() is false, stay only in the cache and are lost when
        // the process ends.
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // Expired cookies are pruned from memory and storage before matching, so they are not
        // sent.
        persistor.removeAll(cache.removeExpired());
        List<Cookie> valid = new ArrayList<>();
        for (Cookie cookie : cache.all()) {
            if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        return valid;
    }
}
