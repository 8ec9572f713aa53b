// Stand-in for Realm Java's io.realm.Realm (its native library loads only on Android devices): an in-memory
// store (RealmStore.java) with Realm's rules for what the app calls. One store per process; what one call
// writes, the next reads. Writes need a write transaction on the calling thread (cancelTransaction takes back
// the objects it stored and deleted, not changed fields); copyToRealm stores a copy,
// copyFromRealm hands back a detached copy, and findFirst/findAll hand back the stored objects themselves.
package io.realm;

import android.content.Context;

import java.io.Closeable;

public class Realm implements Closeable {

    private final RealmStore store;
    private final Thread thread = Thread.currentThread();
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Must be called once, from the Application, before getDefaultInstance().
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        RealmStore.init(context);
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmStore.current());
    }

    public void beginTransaction() {
        checkOpen();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancelTransaction();
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.isInTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, store, clazz);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.copyToRealm(object);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        return store.copyFromRealm(realmObject);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        return store.create(clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.deleteAll(clazz);
    }

    /**
     * Closing twice is harmless, as in Realm (it only logs a warning there).
     */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        closed = true;
    }

    void checkOpen() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
