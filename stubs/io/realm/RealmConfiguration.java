// Stands in for io.realm.RealmConfiguration (Realm Java 10): the file default.realm in the directory Realm.init gave.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File directory;
    final long schemaVersion;
    final RealmMigration migration;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        // A configuration built before Realm.init gets a null directory here, unlike Realm, whose
        // Builder throws IllegalStateException when init has not run.
        directory = Realm.filesDir;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getPath() {
        return new File(directory, "default.realm").getAbsolutePath();
    }

    public static class Builder {
        private long schemaVersion = 0;
        private RealmMigration migration;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
