// Replacement for PersistentCookieJar's com.franmontiel.persistentcookiejar.cache.CookieCache (not served by
// Maven Central): the in-memory cookies of a PersistentCookieJar; its iterator may remove cookies.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies, each replacing a cached one of the same name, domain, path, secure and host-only flags.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
