// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// what FlowManager.init() starts with: the application context and the DatabaseHolder classes
// (the app's own database registrations) to load.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FlowConfig {

    public static class Builder {

        final Context context;
        final Set<Class<? extends DatabaseHolder>> databaseHolders = new LinkedHashSet<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addDatabaseHolder(Class<? extends DatabaseHolder> databaseHolderClass) {
            databaseHolders.add(databaseHolderClass);
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }

    private final Context context;
    private final Set<Class<? extends DatabaseHolder>> databaseHolders;

    FlowConfig(Builder builder) {
        context = builder.context;
        databaseHolders = Collections.unmodifiableSet(builder.databaseHolders);
    }

    public Context getContext() {
        return context;
    }

    public Set<Class<? extends DatabaseHolder>> getDatabaseHolders() {
        return databaseHolders;
    }
}
