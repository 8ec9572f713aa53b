// Replacement for PersistentCookieJar's com.franmontiel.persistentcookiejar.ClearableCookieJar (the library is not
// served by Maven Central): an OkHttp cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /**
     * Forgets every cookie, the saved ones too.
     */
    void clear();
}
