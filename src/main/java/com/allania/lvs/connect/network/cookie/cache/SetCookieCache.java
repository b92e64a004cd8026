/*
 * Keeps cookies in memory keyed by scheme, domain, path and name, so adding a cookie with the same
 * key replaces the older one. The LinkedHashMap keeps insertion order, and a replaced entry keeps
 * its first position. All methods are synchronized on the cache.
 */
package com.allania.lvs.connect.network.cookie.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * In-memory cookies, one per (name, domain, path): a newer cookie replaces the one it matches.
 */
public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String identity(Cookie cookie) {
        return (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(identity(cookie), cookie);
        }
    }

    /** Drops expired cookies and returns them. */
    public synchronized List<Cookie> removeExpired() {
        List<Cookie> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Strictly earlier than now: a cookie whose expiry equals the current millisecond is
            // kept.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            }
        }
        return expired;
    }

    public synchronized List<Cookie> all() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(cookies.values());
    }
}
