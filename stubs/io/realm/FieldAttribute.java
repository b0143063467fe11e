// Stands in for io.realm.FieldAttribute (Realm Java 10).
package io.realm;

public enum FieldAttribute {
    /** A field added with REQUIRED gets a non-null default (0, false or "") in every stored object. */
    REQUIRED
}
