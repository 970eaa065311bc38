// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// the database handle passed to adapters, queries, transactions and migrations.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseWrapper {

    void execSQL(String query);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    DatabaseStatement compileStatement(String rawQuery);

    Cursor rawQuery(String query, String[] selectionArgs);

    long updateWithOnConflict(String tableName, ContentValues contentValues, String where,
                              String[] whereArgs, int conflictAlgorithm);

    int delete(String tableName, String whereClause, String[] whereArgs);
}
