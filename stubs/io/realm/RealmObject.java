// Stands in for io.realm.RealmObject (Realm Java 10): base of the model classes.
package io.realm;

import java.util.Map;

public abstract class RealmObject {
    // Set on objects that a query returned, so that they can delete their stored object
    transient Realm realm;
    transient Map<String, Object> row;

    public RealmObject() {
    }

    public final void deleteFromRealm() {
        realm.deleteRow(row);
    }
}
