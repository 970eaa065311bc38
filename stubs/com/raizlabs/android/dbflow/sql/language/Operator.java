// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a comparison of one column with a value, e.g. `name`='x'.
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

public class Operator<T> implements SQLOperator {

    public static <T> Operator<T> op(NameAlias column) {
        return new Operator<>(column);
    }

    private final NameAlias nameAlias;
    private String operation = "";
    private Object value;

    Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public Operator<T> eq(T value) {
        operation = "=";
        this.value = value;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder) {
        queryBuilder.append(nameAlias.getQuery()).append(operation).append(convertValueToString(value));
    }

    /** renders a value as an SQL literal */
    public static String convertValueToString(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        } else if (value instanceof Number) {
            return value.toString();
        } else {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }
    }
}
