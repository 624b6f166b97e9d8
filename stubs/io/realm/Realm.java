// Small working replacement for Realm (not served here): an in-memory object store, one per
// configuration name, kept for the life of the process.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Realm> instances = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /** Nothing to set up: the store lives in memory. */
    public static void init(Context context) {
    }

    /** Same name, same store. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get(configuration.getName());
        if (realm == null) {
            realm = new Realm();
            instances.put(configuration.getName(), realm);
        }
        return realm;
    }

    /** Writes go straight to memory, so a transaction has nothing to open or flush. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Stores a copy; there is no primary key, so every call adds a row. */
    public void insertOrUpdate(RealmObject object) {
        table(object.getClass()).add(copy(object));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    synchronized List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    private static RealmObject copy(RealmObject source) {
        try {
            RealmObject target = source.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = source.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + source.getClass().getName(), e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
