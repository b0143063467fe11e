// Stands in for io.realm.DynamicRealm (Realm Java 10): the stored objects by class and field name, as a migration sees them.
package io.realm;

import java.util.Map;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Map<String, Object> store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
