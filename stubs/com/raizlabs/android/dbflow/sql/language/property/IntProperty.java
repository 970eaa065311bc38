// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a column holding a primitive int.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public class IntProperty implements IProperty<IntProperty> {

    private final Class<?> table;
    private final NameAlias nameAlias;

    public IntProperty(Class<?> table, String columnName) {
        this.table = table;
        this.nameAlias = NameAlias.of(columnName);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }
}
