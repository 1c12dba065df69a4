/*
 * A stand-in for Realm's io.realm.Realm, not the real library (its native library does not load
 * on the JVM): an in-memory store with the members this app calls. Every instance of the default
 * configuration shares that configuration's tables, and the objects found are the stored ones, so
 * a change made in a transaction is seen by every reader. An async transaction runs its body
 * inline and posts OnSuccess to the calling thread's looper.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    final Map<Class<?>, List<RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        tables = configuration.tables;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    @Override
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            transaction.execute(this);
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess) {
        executeTransaction(transaction);
        if (onSuccess != null) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onSuccess();
                }
            });
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        add(object);
        return object;
    }

    /**
     * Stores a copy of the object and returns it. A list of objects in a field is copied the same
     * way, each element into its own class's table.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = (E) newInstance(object.getClass());
        try {
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof RealmList) {
                        RealmList<Object> items = new RealmList<>();
                        for (Object item : (RealmList<?>) value) {
                            items.add(item instanceof RealmObject ? copyToRealm((RealmObject) item) : item);
                        }
                        value = items;
                    } else if (value instanceof RealmObject) {
                        value = copyToRealm((RealmObject) value);
                    }
                    field.set(copy, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        add(copy);
        return copy;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (tables) {
            for (RealmObject object : table(clazz)) {
                object.deleted = true;
            }
            table(clazz).clear();
        }
    }

    void remove(RealmObject object) {
        synchronized (tables) {
            table(object.getClass()).remove(object);
            object.deleted = true;
        }
    }

    private void add(RealmObject object) {
        synchronized (tables) {
            table(object.getClass()).add(object);
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }
}
