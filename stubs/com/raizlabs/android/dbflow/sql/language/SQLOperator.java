// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// one piece of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder queryBuilder);
}
