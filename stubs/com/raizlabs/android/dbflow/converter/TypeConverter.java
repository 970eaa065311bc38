// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// converts a model field type to the type stored in a column and back.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
