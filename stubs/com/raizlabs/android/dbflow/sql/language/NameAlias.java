// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a column name, rendered quoted with backticks in SQL.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

public class NameAlias implements Query {

    public static NameAlias of(String name) {
        return new NameAlias(name);
    }

    private final String name;

    private NameAlias(String name) {
        // stored without quotes
        this.name = name.replace("`", "");
    }

    /** the name quoted for SQL, e.g. `name` */
    public String name() {
        return "`" + name + "`";
    }

    /** the bare name, without quotes */
    public String nameRaw() {
        return name;
    }

    @Override
    public String getQuery() {
        return name();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
