// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a compiled statement with positional bind arguments.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {

    void bindString(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    long executeInsert();

    void close();
}
