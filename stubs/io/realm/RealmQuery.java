// Part of the io.realm stand-in: a query on one model class of the in-memory store (Realm.java). Conditions
// name the model's fields as Realm does; an unknown field or a value of another type is refused.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName, String.class);
        conditions.add(object -> Objects.equals(read(field, object), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = field(fieldName, Integer.class);
        conditions.add(object -> {
            Object read = read(field, object);
            return value == null ? read == null : read != null && ((Number) read).longValue() == value.longValue();
        });
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        Field field = field(fieldName, null);
        conditions.add(object -> read(field, object) != null);
        return this;
    }

    /**
     * The first stored object that meets every condition, or null.
     */
    public E findFirst() {
        realm.checkOpen();
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(store, found);
    }

    private boolean matches(Object object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The model's field of that name; for equalTo, a String field for a String and an integer field for an Integer.
     */
    private Field field(String fieldName, Class<?> valueType) {
        realm.checkOpen();
        Field field = RealmStore.persistedField(clazz, fieldName);
        Class<?> type = field.getType();
        boolean fits = valueType == null
                || (valueType == String.class && type == String.class)
                || (valueType == Integer.class && (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class));
        if (!fits) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + valueType.getSimpleName() + ", expected " + type.getSimpleName() + ".");
        }
        return field;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
