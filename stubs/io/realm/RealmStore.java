// Part of the io.realm stand-in (Realm's native library loads only on Android devices): the in-memory store
// behind Realm.java. One store per process, that is per Application given to Realm.init(Context); it keeps one
// table (list) of objects per model class, and the thread that holds the write transaction.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RealmStore {

    private static Context owner;
    private static RealmStore current;

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    private Thread writer;
    /** The tables as they were when the write transaction began, for cancelTransaction. */
    private final Map<Class<?>, List<Object>> before = new HashMap<>();

    /**
     * A new Application is a new process: it starts with an empty store.
     */
    static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (application != owner) {
            owner = application;
            // Unlike Realm, whose data lives in a file that outlives the process, this fresh store
            // holds nothing written before, so each new Application starts empty.
            current = new RealmStore();
        }
    }

    static synchronized RealmStore current() {
        if (current == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return current;
    }

    // ---- transactions --------------------------------------------------------------------------------------

    synchronized void beginTransaction() {
        Thread thread = Thread.currentThread();
        if (writer == thread) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        // Another thread's write transaction blocks this one until it is committed
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for a write transaction.", e);
            }
        }
        writer = thread;
        before.clear();
        tables.forEach((clazz, table) -> before.put(clazz, new ArrayList<>(table)));
    }

    synchronized void commitTransaction() {
        checkInTransaction();
        writer = null;
        notifyAll();
    }

    synchronized void cancelTransaction() {
        checkInTransaction();
        // Only which objects are stored is rolled back; fields set on stored objects during the
        // transaction keep their new values, whereas Realm reverts those too.
        tables.clear();
        tables.putAll(before);
        managed.clear();
        before.values().forEach(managed::addAll);
        writer = null;
        notifyAll();
    }

    synchronized boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    synchronized void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- tables --------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<Object> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    synchronized boolean isManaged(Object object) {
        return managed.contains(object);
    }

    synchronized void remove(Object object) {
        checkInTransaction();
        if (!managed.remove(object)) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Only managed objects can be deleted.");
        }
        List<Object> table = tables.get(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                break;
            }
        }
    }

    synchronized void deleteAll(Class<?> clazz) {
        checkInTransaction();
        List<Object> table = tables.remove(clazz);
        if (table != null) {
            for (Object object : table) {
                managed.remove(object);
            }
        }
    }

    synchronized <E> E create(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        add(object);
        return object;
    }

    /**
     * Stores a copy of the object and of every model it links to; returns the stored copy.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) copy(object, true, new IdentityHashMap<>());
    }

    /**
     * A detached copy of a stored object and of every model it links to.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyFromRealm(E object) {
        if (object == null || !managed.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) copy(object, false, new IdentityHashMap<>());
    }

    private void add(Object object) {
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        managed.add(object);
    }

    private Object copy(Object value, boolean manage, IdentityHashMap<Object, Object> done) {
        if (value == null) {
            return null;
        }
        if (value instanceof RealmModel) {
            if (manage && managed.contains(value)) {
                return value;
            }
            Object seen = done.get(value);
            if (seen != null) {
                return seen;
            }
            Object copy = newInstance(value.getClass());
            done.put(value, copy);
            if (manage) {
                add(copy);
            }
            try {
                for (Field field : persistedFields(value.getClass())) {
                    field.set(copy, copy(field.get(value), manage, done));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return copy;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copy(element, manage, done));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor to be stored in Realm.", e);
        }
    }

    // ---- fields (Realm keeps every field but static and transient ones) ------------------------------------

    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields annotated with Realm's @Ignore are kept here as well, while Realm leaves
                // them out of the stored model.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field persistedField(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' does not refer to a field of class '" + clazz.getSimpleName() + "'.");
    }
}
