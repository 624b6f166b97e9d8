// Small working replacement for Realm's RealmQuery (not served here): equalTo conditions on
// model fields, read by reflection, all of which must hold.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<RealmObject> table;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz, List<RealmObject> table) {
        this.clazz = clazz;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    /** Conditions are always joined by AND. */
    public RealmQuery<E> and() {
        return this;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Live: the query runs again on each read of the results. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : new ArrayList<>(table)) {
            if (matches(row)) rows.add(clazz.cast(row));
        }
        return rows;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = read(row, fields.get(i));
            Object expected = values.get(i);
            if (expected == null ? actual != null : !expected.equals(actual)) return false;
        }
        return true;
    }

    private static Object read(Object row, String name) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + row.getClass().getName());
    }
}
