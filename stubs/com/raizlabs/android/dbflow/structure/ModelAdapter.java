// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// the per-table adapter. The app's adapter classes (the generated "_Table" code) supply the
// table's SQL and the binding of fields to columns; this base class does the saving, inserting,
// updating and deleting of single rows with them.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class ModelAdapter<TModel> extends InstanceAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    /** the table name, quoted with backticks */
    public abstract String getTableName();

    /** puts every column value of the model, keyed by quoted column name */
    public abstract void bindToInsertValues(ContentValues values, TModel model);

    public void bindToContentValues(ContentValues values, TModel model) {
        bindToInsertValues(values, model);
    }

    /** binds the column values at positions start+1.. in the order of getCompiledStatementQuery() */
    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    /** the INSERT statement with one ? per column */
    public abstract String getCompiledStatementQuery();

    /** the CREATE TABLE statement */
    public abstract String getCreationQuery();

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

    /** the condition that matches the model's row by primary key */
    public abstract OperatorGroup getPrimaryConditionClause(TModel model);

    private DatabaseWrapper getWritableDatabase() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean exists(TModel model) {
        return exists(model, getWritableDatabase());
    }

    /** updates the model's row when it exists, inserts it otherwise */
    public boolean save(TModel model) {
        return save(model, getWritableDatabase());
    }

    public boolean save(TModel model, DatabaseWrapper wrapper) {
        if (exists(model, wrapper)) {
            return update(model, wrapper);
        }
        return insert(model, wrapper) > -1;
    }

    /** @return the new row id, or -1 */
    public long insert(TModel model) {
        return insert(model, getWritableDatabase());
    }

    public long insert(TModel model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getCompiledStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(TModel model) {
        return update(model, getWritableDatabase());
    }

    public boolean update(TModel model, DatabaseWrapper wrapper) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        return wrapper.updateWithOnConflict(getTableName(), values,
                getPrimaryConditionClause(model).getQuery(), null, SQLiteDatabase.CONFLICT_ABORT) > 0;
    }

    public boolean delete(TModel model) {
        return delete(model, getWritableDatabase());
    }

    public boolean delete(TModel model, DatabaseWrapper wrapper) {
        return wrapper.delete(getTableName(), getPrimaryConditionClause(model).getQuery(), null) > 0;
    }
}
