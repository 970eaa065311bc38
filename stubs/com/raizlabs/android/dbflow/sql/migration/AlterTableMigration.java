// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// adds columns to a model's table with ALTER TABLE ... ADD COLUMN. Columns are declared with
// addColumn() (usually from onPreMigrate()); ones the table already has are skipped.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlterTableMigration<TModel> extends BaseMigration {

    private final Class<TModel> table;
    private final Map<String, SQLiteType> columnDefinitions = new LinkedHashMap<>();

    public AlterTableMigration(Class<TModel> table) {
        this.table = table;
    }

    public AlterTableMigration<TModel> addColumn(SQLiteType sqLiteType, String columnName) {
        columnDefinitions.put(NameAlias.of(columnName).nameRaw(), sqLiteType);
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        List<String> existingColumns;
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        try {
            existingColumns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, SQLiteType> column : columnDefinitions.entrySet()) {
            if (!existingColumns.contains(column.getKey())) {
                database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                        + NameAlias.of(column.getKey()).getQuery() + " " + column.getValue().name());
            }
        }
    }
}
