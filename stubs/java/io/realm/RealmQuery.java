/*
 * A stand-in for Realm's io.realm.RealmQuery, not the real library: conditions on the fields of
 * one class's table, read by reflection, all of which an object must meet.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> type;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                // A field that is not a String is compared with equals here and never matches,
                // unlike Realm, which throws IllegalArgumentException on a type mismatch.
                return value == null ? value(object, fieldName) == null : value.equals(value(object, fieldName));
            }
        });
        return this;
    }

    public RealmQuery<E> isNotNull(final String fieldName) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return value(object, fieldName) != null;
            }
        });
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * findAll here copies the matching objects once, when it is called, so later inserts, deletes
     * or field changes are not reflected in the returned list, unlike Realm, whose RealmResults
     * are live and update themselves.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, find());
    }

    /** Nulls come first in ascending order and last in descending order. */
    public RealmResults<E> findAllSorted(final String fieldName, final Sort sortOrder) {
        List<E> found = find();
        Collections.sort(found, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Comparable x = (Comparable) value(a, fieldName);
                Comparable y = (Comparable) value(b, fieldName);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return new RealmResults<>(realm, found);
    }

    public long count() {
        return find().size();
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (realm.tables) {
            for (RealmObject object : realm.table(type)) {
                if (matchesAll(object)) {
                    found.add(type.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matchesAll(Object object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }

    static Object value(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }

    static Field field(Class<?> type, String fieldName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }
}
