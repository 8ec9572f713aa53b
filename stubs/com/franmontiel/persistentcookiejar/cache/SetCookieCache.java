// Replacement for PersistentCookieJar's com.franmontiel.persistentcookiejar.cache.SetCookieCache (not served by
// Maven Central): a set of cookies where a new cookie replaces the one with the same name, domain, path, secure
// and host-only flags, as a browser does.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {

    private final Map<List<Object>, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            List<Object> key = identity(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    private static List<Object> identity(Cookie cookie) {
        return List.of(cookie.name(), cookie.domain(), cookie.path(), cookie.secure(), cookie.hostOnly());
    }
}
