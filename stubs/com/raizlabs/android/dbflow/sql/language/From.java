// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// SELECT ... FROM one table.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

public class From<TModel> extends BaseModelQueriable<TModel> {

    private final Select select;

    From(Select select, Class<TModel> table) {
        super(table);
        this.select = select;
    }

    @Override
    Select getSelect() {
        return select;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    public String getQuery() {
        return select.getQuery() + " FROM " + FlowManager.getModelAdapter(getTable()).getTableName();
    }
}
