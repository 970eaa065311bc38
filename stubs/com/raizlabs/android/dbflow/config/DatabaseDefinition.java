// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// one database: its name, version, table adapters and migrations (filled in by the app's
// generated subclass), opened lazily through an SQLiteOpenHelper. Creating the database runs each
// adapter's CREATE TABLE; upgrading it creates missing tables, then runs the migrations
// registered for versions oldVersion+1..newVersion in order.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps table adapters in the order they were added and migrations sorted by version, so tables
 * are created in registration order and upgrades run migrations version by version, each version's
 * list in the order added. The open helper is built on the first getWritableDatabase() from
 * FlowManager's context, so FlowManager.init() must come first, and close() lets a later call open
 * a fresh one.
 */
public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<Migration>> migrationMap = new TreeMap<>();
    private OpenHelper openHelper;

    /** the @Database class this definition stands for */
    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    protected void addModelAdapter(ModelAdapter modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> migrations = migrationMap.get(version);
        if (migrations == null) {
            migrations = new ArrayList<>();
            migrationMap.put(version, migrations);
        }
        migrations.add(migration);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return modelAdapters.get(table);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(FlowManager.getContext());
        }
        return AndroidDatabase.from(openHelper.getWritableDatabase());
    }

    /** runs the transaction's work in one database transaction, committed unless it throws */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    private void createTables(DatabaseWrapper database) {
        for (ModelAdapter modelAdapter : modelAdapters.values()) {
            database.execSQL(modelAdapter.getCreationQuery());
        }
    }

    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, getDatabaseFileName(), null, getDatabaseVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(AndroidDatabase.from(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseWrapper database = AndroidDatabase.from(db);
            createTables(database);
            for (Map.Entry<Integer, List<Migration>> entry : migrationMap.entrySet()) {
                if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                    for (Migration migration : entry.getValue()) {
                        migration.onPreMigrate();
                        migration.migrate(database);
                        migration.onPostMigrate();
                    }
                }
            }
        }
    }
}
