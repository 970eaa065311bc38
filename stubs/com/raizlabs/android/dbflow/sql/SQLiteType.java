// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// the SQLite column types.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER,
    REAL,
    TEXT,
    BLOB
}
