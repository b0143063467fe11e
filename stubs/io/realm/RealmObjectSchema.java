// Stands in for io.realm.RealmObjectSchema (Realm Java 10).
package io.realm;

import java.util.Arrays;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Object> table;

    RealmObjectSchema(Map<String, Object> table) {
        this.table = table;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public boolean hasField(String fieldName) {
        return Realm.fields(table).contains(fieldName);
    }

    /** Adds the field to the class and to every stored object, with the type's default value. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Object value = null;
        if (fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)) {
            value = defaultValue(fieldType);
        }
        // A name the class already has is added again in this stub, unlike Realm, which throws
        // IllegalArgumentException for a field that already exists.
        Realm.fields(table).add(fieldName);
        for (Map<String, Object> row : Realm.rows(table)) {
            row.put(fieldName, value);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : Realm.rows(table)) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == int.class || type == Integer.class) return 0;
        if (type == long.class || type == Long.class) return 0L;
        if (type == short.class || type == Short.class) return (short) 0;
        if (type == byte.class || type == Byte.class) return (byte) 0;
        if (type == float.class || type == Float.class) return 0f;
        if (type == double.class || type == Double.class) return 0.0;
        if (type == boolean.class || type == Boolean.class) return false;
        if (type == String.class) return "";
        return null;
    }
}
