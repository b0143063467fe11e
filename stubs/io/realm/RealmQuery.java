// Stands in for io.realm.RealmQuery (Realm Java 10).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collects equalTo conditions, then filters stored rows by exact equality on every condition;
 * findFirst gives null when nothing matches.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : realm.rowsOf(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Map<String, Object> row) {
        for (int i = 0; i < fieldNames.size(); i++) {
            if (!Objects.equals(row.get(fieldNames.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
