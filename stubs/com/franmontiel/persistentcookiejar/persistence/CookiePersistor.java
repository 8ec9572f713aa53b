// Replacement for PersistentCookieJar's com.franmontiel.persistentcookiejar.persistence.CookiePersistor (not
// served by Maven Central): where a PersistentCookieJar saves its persistent cookies.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    /**
     * Saves the cookies, each replacing a saved one of the same identity.
     */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
