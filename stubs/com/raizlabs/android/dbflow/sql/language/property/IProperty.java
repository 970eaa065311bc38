// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a column of a table, usable in SELECT lists and conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty<P extends IProperty> extends Query {

    NameAlias getNameAlias();

    Class<?> getTable();
}
