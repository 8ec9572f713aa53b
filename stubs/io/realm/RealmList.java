// Stand-in for Realm Java's io.realm.RealmList: a plain ArrayList (public no-arg constructor, so Gson builds it)
// that the in-memory store (Realm.java) copies element by element.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    /**
     * The first element; throws IndexOutOfBoundsException when the list is empty, as Realm does.
     */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
