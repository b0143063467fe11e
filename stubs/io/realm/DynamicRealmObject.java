// Stands in for io.realm.DynamicRealmObject (Realm Java 10): one stored object, its fields by name.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public String getString(String fieldName) {
        return (String) row.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        row.put(fieldName, value);
    }
}
