// Stand-in for Realm Java's io.realm.RealmModel (Realm's native library loads only on Android devices):
// the marker of a model class kept by the in-memory store of Realm.java.
package io.realm;

public interface RealmModel {
}
