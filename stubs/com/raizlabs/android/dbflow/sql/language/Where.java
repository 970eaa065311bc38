// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// SELECT ... FROM ... WHERE conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

public class Where<TModel> extends BaseModelQueriable<TModel> {

    private final From<TModel> from;
    private final OperatorGroup operatorGroup;

    Where(From<TModel> from, SQLOperator... conditions) {
        super(from.getTable());
        this.from = from;
        operatorGroup = OperatorGroup.clause().andAll(conditions);
    }

    @Override
    Select getSelect() {
        return from.getSelect();
    }

    @Override
    public String getQuery() {
        String query = from.getQuery();
        if (operatorGroup.size() > 0) {
            query += " WHERE " + operatorGroup.getQuery();
        }
        return query;
    }
}
