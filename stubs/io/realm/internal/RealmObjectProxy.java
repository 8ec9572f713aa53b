// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy: the interface of Realm's generated managed
// proxies. The in-memory store (io.realm.Realm) keeps plain model objects, so no class implements it here.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
