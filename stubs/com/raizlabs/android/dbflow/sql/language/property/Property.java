// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a typed column of a table; eq(value) builds a condition on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty<Property<T>> {

    private final Class<?> table;
    private final NameAlias nameAlias;

    public Property(Class<?> table, String columnName) {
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

    public Operator<T> eq(T value) {
        return Operator.<T>op(nameAlias).eq(value);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
