// Stands in for io.realm.Realm (Realm Java 10), whose native core does not run on a host JVM.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of the model classes live in one file, rewritten whole at each commit with
 * ObjectOutputStream as plain maps and lists:
 * {"version": Long, "tables": {class name: {"fields": [field name], "rows": [{field name: value}]}}}.
 * A link is the linked object's row, a RealmList a list of rows; @Ignore and static fields are not stored.
 */
public class Realm {
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    // The database of each file, read on first use after init
    private static final Map<String, Map<String, Object>> stores = new HashMap<>();
    // Held by a write transaction and briefly by reads: one thread writes at a time
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The default configuration is default.realm in the app's files directory, schema version 0. */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
        lock.lock();
        try {
            stores.clear();
        } finally {
            lock.unlock();
        }
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Opens the default file. When its schema version or fields differ from the configuration and
     * the model classes, it is emptied (deleteRealmIfMigrationNeeded) or migrated from a lower
     * version; otherwise this throws and the file stays as it was.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        // With no default configuration, because Realm.init has not run, this line throws
        // NullPointerException in this stub, unlike Realm, whose getDefaultInstance throws
        // IllegalStateException asking for Realm.init first.
        String path = configuration.getPath();
        lock.lock();
        try {
            Map<String, Object> store = store(path, configuration.schemaVersion);
            long version = (Long) store.get("version");
            if (version != configuration.schemaVersion || !schemaMatches(store)) {
                stores.remove(path);
                if (configuration.deleteRealmIfMigrationNeeded) {
                    store = newStore(configuration.schemaVersion);
                } else if (version < configuration.schemaVersion && configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(store), version, configuration.schemaVersion);
                    store.put("version", configuration.schemaVersion);
                    if (!schemaMatches(store)) {
                        throw new IllegalStateException("Fields still differ from the model classes after the migration: " + path);
                    }
                } else {
                    // Realm throws RealmMigrationNeededException in this case, while this stub
                    // throws a plain IllegalStateException.
                    throw new IllegalStateException("Migration is required from schema version " + version
                            + " to " + configuration.schemaVersion + ": " + path);
                }
                write(path, store);
                stores.put(path, store);
            }
        } finally {
            lock.unlock();
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** A copy of a stored object and of the objects it links to, detached from the file. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        lock.lock();
        try {
            // An unmanaged object has a null row here, so this stub fails with
            // NullPointerException once it reads a stored field, unlike Realm, which throws
            // IllegalArgumentException for an object that is not managed.
            return fromRow((Class<E>) realmObject.getClass(), realmObject.row, false, new IdentityHashMap<>());
        } finally {
            lock.unlock();
        }
    }

    /** Stores the object and those it links to; an object with a stored primary key replaces that one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // For a class without a @PrimaryKey field, this stub just adds a new row, unlike Realm,
        // which throws IllegalArgumentException. The returned object holds copies of the stored
        // values, so setting its fields later stores nothing, unlike a managed Realm object, whose
        // setters write to the database inside a transaction.
        return managedObject((Class<E>) object.getClass(), toRow(object, new IdentityHashMap<>()));
    }

    public void insertOrUpdate(RealmObject object) {
        toRow(object, new IdentityHashMap<>());
    }

    /** Commits when the transaction returns, and cancels it when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void beginTransaction() {
        // A second beginTransaction on the same instance does not throw here, because the lock is
        // reentrant. Realm throws IllegalStateException when the instance is already in a write
        // transaction.
        lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        try {
            write(configuration.getPath(), store());
        } finally {
            inTransaction = false;
            lock.unlock();
        }
    }

    /** Drops the changes: the next access reads the file, which holds the last commit. */
    public void cancelTransaction() {
        stores.remove(configuration.getPath());
        inTransaction = false;
        lock.unlock();
    }

    public void close() {
        // Besides cancelling an open transaction, close does nothing in this stub, and the
        // instance can still be used. In Realm, any use of a closed instance throws
        // IllegalStateException.
        if (inTransaction) {
            cancelTransaction();
        }
    }

    // Stored data, for the other classes of this package

    List<Map<String, Object>> rowsOf(Class<?> clazz) {
        lock.lock();
        try {
            return new ArrayList<>(rows(tableFor(store(), clazz)));
        } finally {
            lock.unlock();
        }
    }

    /** An object built from a stored row that can delete that row. */
    <E> E managedObject(Class<E> clazz, Map<String, Object> row) {
        lock.lock();
        try {
            return fromRow(clazz, row, true, new IdentityHashMap<>());
        } finally {
            lock.unlock();
        }
    }

    /** Removes the row, and the links to it, as Realm does. */
    void deleteRow(Map<String, Object> row) {
        checkInTransaction();
        for (Map<String, Object> table : tables(store()).values()) {
            rows(table).removeIf(r -> r == row);
            for (Map<String, Object> r : rows(table)) {
                for (Map.Entry<String, Object> entry : r.entrySet()) {
                    if (entry.getValue() == row) {
                        entry.setValue(null);
                    } else if (entry.getValue() instanceof List) {
                        ((List<?>) entry.getValue()).removeIf(link -> link == row);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> tables(Map<String, Object> store) {
        return (Map<String, Map<String, Object>>) store.get("tables");
    }

    @SuppressWarnings("unchecked")
    static List<String> fields(Map<String, Object> table) {
        return (List<String>) table.get("fields");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Map<String, Object> table) {
        return (List<Map<String, Object>>) table.get("rows");
    }

    private Map<String, Object> store() {
        return store(configuration.getPath(), configuration.schemaVersion);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> store(String path, long schemaVersion) {
        Map<String, Object> store = stores.get(path);
        if (store == null) {
            if (new File(path).exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                    store = (Map<String, Object>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + path, e);
                }
            } else {
                store = newStore(schemaVersion);
                write(path, store);
            }
            stores.put(path, store);
        }
        return store;
    }

    private static Map<String, Object> newStore(long schemaVersion) {
        Map<String, Object> store = new LinkedHashMap<>();
        store.put("version", schemaVersion);
        store.put("tables", new LinkedHashMap<String, Map<String, Object>>());
        return store;
    }

    private static void write(String path, Map<String, Object> store) {
        File temporary = new File(path + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)))) {
            out.writeObject(store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!temporary.renameTo(new File(path))) {
            throw new UncheckedIOException(new IOException("Cannot replace " + path));
        }
    }

    /** True when every stored class has the fields its model class stores now. */
    private static boolean schemaMatches(Map<String, Object> store) {
        for (Map.Entry<String, Map<String, Object>> table : tables(store).entrySet()) {
            Class<?> clazz;
            try {
                clazz = Class.forName(table.getKey(), false, Realm.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // a class the app no longer has is left alone
                continue;
            }
            Set<String> names = new HashSet<>();
            for (Field field : persistedFields(clazz)) {
                names.add(field.getName());
            }
            if (!names.equals(new HashSet<>(fields(table.getValue())))) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> tableFor(Map<String, Object> store, Class<?> clazz) {
        Map<String, Object> table = tables(store).get(clazz.getName());
        if (table == null) {
            List<String> names = new ArrayList<>();
            for (Field field : persistedFields(clazz)) {
                names.add(field.getName());
            }
            table = new LinkedHashMap<>();
            table.put("fields", names);
            table.put("rows", new ArrayList<Map<String, Object>>());
            tables(store).put(clazz.getName(), table);
        }
        return table;
    }

    private Map<String, Object> toRow(RealmObject object, Map<Object, Map<String, Object>> done) {
        checkInTransaction();
        Map<String, Object> row = done.get(object);
        if (row != null) {
            return row;
        }
        List<Map<String, Object>> rows = rows(tableFor(store(), object.getClass()));
        for (Field field : persistedFields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(field, object);
                for (Map<String, Object> stored : rows) {
                    if (Objects.equals(stored.get(field.getName()), key)) {
                        row = stored;
                    }
                }
            }
        }
        if (row == null) {
            row = new HashMap<>();
            rows.add(row);
        }
        done.put(object, row);
        for (Field field : persistedFields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = toRow((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                List<Map<String, Object>> links = new ArrayList<>();
                for (Object element : (RealmList<?>) value) {
                    links.add(toRow((RealmObject) element, done));
                }
                value = links;
            }
            row.put(field.getName(), value);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private <E> E fromRow(Class<E> clazz, Map<String, Object> row, boolean managed, Map<Object, Object> done) {
        if (done.containsKey(row)) {
            return clazz.cast(done.get(row));
        }
        E object = newInstance(clazz);
        done.put(row, object);
        if (managed) {
            ((RealmObject) object).realm = this;
            ((RealmObject) object).row = row;
        }
        for (Field field : persistedFields(clazz)) {
            if (!row.containsKey(field.getName())) {
                continue;
            }
            Object value = row.get(field.getName());
            if (value instanceof Map) {
                value = fromRow(field.getType(), (Map<String, Object>) value, managed, done);
            } else if (value instanceof List) {
                Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<?>) value) {
                    list.add(fromRow(elementType, (Map<String, Object>) element, managed, done));
                }
                value = list;
            }
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    /**
     * Made as Realm makes model objects, with the no-arg constructor, so @Ignore fields get their
     * initial values; a class without one (RecordModel) is allocated without running a constructor.
     */
    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor;
            try {
                constructor = clazz.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                return clazz.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), clazz));
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + clazz.getName(), e);
        }
    }

    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
