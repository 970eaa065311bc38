// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// creates empty model instances for loading rows into.
package com.raizlabs.android.dbflow.structure;

public abstract class InstanceAdapter<TModel> {

    public abstract TModel newInstance();
}
