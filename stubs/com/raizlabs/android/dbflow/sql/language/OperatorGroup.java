// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// SQLOperators joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator, Query {

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    private final List<SQLOperator> conditions = new ArrayList<>();

    /**
     * Only AND joins are supported here, while DBFlow's OperatorGroup also has or() for joining
     * conditions with OR.
     */
    public OperatorGroup and(SQLOperator sqlOperator) {
        conditions.add(sqlOperator);
        return this;
    }

    public OperatorGroup andAll(SQLOperator... sqlOperators) {
        for (SQLOperator sqlOperator : sqlOperators) {
            and(sqlOperator);
        }
        return this;
    }

    public int size() {
        return conditions.size();
    }

    @Override
    public String getQuery() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                builder.append(" AND ");
            }
            conditions.get(i).appendConditionToQuery(builder);
        }
        return builder.toString();
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder) {
        queryBuilder.append('(').append(getQuery()).append(')');
    }
}
