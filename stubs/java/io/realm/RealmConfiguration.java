/*
 * A stand-in for Realm's io.realm.RealmConfiguration, not the real library (its native library
 * does not load on the JVM). A configuration owns one in-memory store, the tables of its objects
 * by class; the name, schema version and migration settings change nothing here.
 */
package io.realm;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {

    final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder name(String name) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
