// Stands in for io.realm.RealmSchema (Realm Java 10).
package io.realm;

import java.util.Map;

public class RealmSchema {
    private final Map<String, Object> store;

    RealmSchema(Map<String, Object> store) {
        this.store = store;
    }

    /** The stored class with this simple name, or null when none is stored. */
    public RealmObjectSchema get(String className) {
        for (Map.Entry<String, Map<String, Object>> table : Realm.tables(store).entrySet()) {
            String name = table.getKey();
            if (name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                return new RealmObjectSchema(table.getValue());
            }
        }
        return null;
    }
}
