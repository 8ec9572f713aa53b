// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found in the in-memory store
// (Realm.java), in store order. Unlike Realm's, the list does not follow later writes.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    private final RealmStore store;

    RealmResults(RealmStore store, Collection<E> found) {
        super(found);
        this.store = store;
    }

    /**
     * Deletes every object of these results from the store; needs a write transaction on this thread.
     *
     * @return true if something was deleted.
     */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            store.checkInTransaction();
            return false;
        }
        for (E object : this) {
            store.remove(object);
        }
        clear();
        return true;
    }
}
