// Stand-in for Realm Java's io.realm.RealmObject: the base class of the models kept by the in-memory store
// (Realm.java). It holds no fields, so Gson sees only the model's own fields.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this managed object from the store; needs a write transaction on this thread.
     */
    public final void deleteFromRealm() {
        RealmStore.current().remove(this);
    }
}
