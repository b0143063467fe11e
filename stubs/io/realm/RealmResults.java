// Stands in for io.realm.RealmResults (Realm Java 10): the stored objects a query found, built on first access.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Holds a snapshot of rows, unlike Realm's live results, building each object on first get; sort
 * returns a sorted copy; deleteFromRealm drops a row from store and list.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Map<String, Object>> rows;
    private final List<E> objects = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, List<Map<String, Object>> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
        for (int i = 0; i < rows.size(); i++) {
            objects.add(null);
        }
    }

    @Override
    public E get(int location) {
        E object = objects.get(location);
        if (object == null) {
            object = realm.managedObject(clazz, rows.get(location));
            objects.set(location, object);
        }
        return object;
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        return get(0);
    }

    /** Nulls come first in ascending order, last in descending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Map<String, Object>> comparator = Comparator.comparing(
                row -> (Comparable) row.get(fieldName), Comparator.nullsFirst(Comparator.naturalOrder()));
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(realm, clazz, sorted);
    }

    public void deleteFromRealm(int location) {
        realm.deleteRow(rows.remove(location));
        objects.remove(location);
    }
}
