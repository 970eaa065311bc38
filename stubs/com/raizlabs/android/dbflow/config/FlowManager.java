// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// the global registry. init() loads the DatabaseHolder classes named in the FlowConfig; lookups
// of databases and table adapters then go through them. Databases open on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlowManager {

    private static FlowConfig config;
    private static final List<DatabaseHolder> databaseHolders = new ArrayList<>();

    /** starts DBFlow; a second call replaces the first, closing the databases it opened */
    public static synchronized void init(FlowConfig flowConfig) {
        destroy();
        config = flowConfig;
        for (Class<? extends DatabaseHolder> holderClass : flowConfig.getDatabaseHolders()) {
            try {
                databaseHolders.add(holderClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create database holder " + holderClass.getName(), e);
            }
        }
    }

    /** closes every open database and forgets the registrations */
    public static synchronized void destroy() {
        for (DatabaseHolder holder : databaseHolders) {
            for (DatabaseDefinition databaseDefinition : holder.getDatabaseDefinitions()) {
                databaseDefinition.close();
            }
        }
        databaseHolders.clear();
        config = null;
    }

    public static synchronized Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init() has not been called");
        }
        return config.getContext();
    }

    /** the database registered for the given @Database class */
    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        for (DatabaseHolder holder : databaseHolders) {
            DatabaseDefinition databaseDefinition = holder.getDatabase(databaseClass);
            if (databaseDefinition != null) {
                return databaseDefinition;
            }
        }
        throw new IllegalArgumentException("Database " + databaseClass.getName() + " is not registered");
    }

    /** the database holding the given table class */
    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseHolder holder : databaseHolders) {
            DatabaseDefinition databaseDefinition = holder.getDatabaseForTable(table);
            if (databaseDefinition != null) {
                return databaseDefinition;
            }
        }
        throw new IllegalArgumentException("Table " + table.getName() + " is not registered in any database");
    }

    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static <TModel> InstanceAdapter<TModel> getInstanceAdapter(Class<TModel> table) {
        return getModelAdapter(table);
    }
}
