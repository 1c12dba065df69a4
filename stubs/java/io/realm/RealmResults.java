/*
 * A stand-in for Realm's io.realm.RealmResults, not the real library: the objects that a query
 * found, as a list that can delete them from the store.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, List<E> found) {
        super(found);
        this.realm = realm;
    }

    /** Throws IndexOutOfBoundsException when nothing was found. */
    public E first() {
        return get(0);
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : this) {
            realm.remove((RealmObject) object);
        }
        clear();
        return deleted;
    }
}
