// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a column holding a primitive int.
package com.raizlabs.android.dbflow.sql.language.property;

public class IntProperty extends Property<Integer> {

    public IntProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
