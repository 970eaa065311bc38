// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// base class of table models; each operation goes through the ModelAdapter registered for the
// model's class.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

@SuppressWarnings("unchecked")
public class BaseModel {

    public boolean save() {
        return getModelAdapter().save(this);
    }

    public boolean save(DatabaseWrapper databaseWrapper) {
        return getModelAdapter().save(this, databaseWrapper);
    }

    public long insert() {
        return getModelAdapter().insert(this);
    }

    public boolean update() {
        return getModelAdapter().update(this);
    }

    public boolean delete() {
        return getModelAdapter().delete(this);
    }

    /** whether the model's row is in the database */
    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    public ModelAdapter getModelAdapter() {
        return FlowManager.getModelAdapter(getClass());
    }
}
