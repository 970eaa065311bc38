/*
 * Maps TapEffectMeta objects to and from the `TapEffectMeta` SQLite table for the DBFlow library.
 * The Property constants let queries name the seven columns. bindToStatement and writeToValues
 * write those columns in the order of the insert statement, and readFromCursor fills a model back
 * by column name. `name` is the primary key that buildPrimaryCondition and existsInDatabase match
 * on. createdAt passes through a Date converter taken from the database holder when the adapter is
 * constructed.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

public final class TapEffectMetaAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "name");
    /**
     * The converter is resolved when needed, through whichever adapter FlowManager has registered
     * for the table; the cast means that adapter must be this class, and the converter it yields
     * is the one set in the constructor.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, java.util.Date> CREATED_AT = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(TapEffectMeta.class, "createdAt", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
            return ((TapEffectMetaAdapter) FlowManager.getInstanceAdapter(table)).createdAtConverter;
        }
    });
    /**
     * Stored as INTEGER 1 or 0; see bindToStatement and readFromCursor for the exact mapping.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_CLICKED = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "isClicked");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DISPLAY_NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "displayName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ICON_URL = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "iconURL");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DOWNLOAD_URL = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "downloadURL");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> TYPE = new com.raizlabs.android.dbflow.sql.language.property.Property<>(TapEffectMeta.class, "type");
    /**
     * Assigned in the static block at the end of the class, after every column constant above
     * already exists, and listed in table column order.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES;
    /**
     * Used in both directions: Date to Long when writing, Long to Date when reading.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter createdAtConverter;

    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        // Each Object-typed override casts and delegates to a typed method, so passing any model
        // other than TapEffectMeta throws ClassCastException.
        return buildPrimaryCondition((TapEffectMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues values, Object model) {
        writeToValues(values, (TapEffectMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        readFromCursor(cursor, (TapEffectMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, Object model, int start) {
        bindToStatement(sqLiteStatement, (TapEffectMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return existsInDatabase((TapEffectMeta) model, wrapper);
    }

    @Override
    public Object newInstance() {
        return createInstance();
    }

    @Override
    public final Class<TapEffectMeta> getModelClass() {
        return TapEffectMeta.class;
    }

    @Override
    public final String getTableName() {
        return "`TapEffectMeta`";
    }

    public TapEffectMetaAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder globalTypeConverters, com.raizlabs.android.dbflow.config.DatabaseDefinition associatedDatabase) {
        super(associatedDatabase);
        // The holder must supply a DateConverter for Date, otherwise this cast fails and the
        // adapter cannot be built.
        this.createdAtConverter = (com.raizlabs.android.dbflow.converter.DateConverter)globalTypeConverters.getTypeConverterForClass(Date.class);
    }

    /**
     * Statement parameters are 1-based, hence start + 1 through start + 7; with start 0, name
     * binds to 1 and type to 7, matching the column list in getCompiledStatementQuery, so
     * reordering either one requires reordering the other.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, TapEffectMeta model, int start) {
        if(model.name != null) {
            sqLiteStatement.bindString(start + 1, model.name);
        } else {
            sqLiteStatement.bindNull(start + 1);
        }

        Long createdAtValue;
        // A null Date binds SQL NULL; otherwise the converter's Long value is bound.
        if(model.createdAt != null) {
            createdAtValue = this.createdAtConverter.getDBValue(model.createdAt);
        } else {
            createdAtValue = null;
        }

        if(createdAtValue != null) {
            sqLiteStatement.bindLong(start + 2, createdAtValue.longValue());
        } else {
            sqLiteStatement.bindNull(start + 2);
        }

        // The primitive boolean is never null, so it always binds 1 for true or 0 for false.
        sqLiteStatement.bindLong(start + 3, (long)(model.isClicked?1:0));
        if(model.displayName != null) {
            sqLiteStatement.bindString(start + 4, model.displayName);
        } else {
            sqLiteStatement.bindNull(start + 4);
        }

        if(model.iconURL != null) {
            sqLiteStatement.bindString(start + 5, model.iconURL);
        } else {
            sqLiteStatement.bindNull(start + 5);
        }

        if(model.downloadURL != null) {
            sqLiteStatement.bindString(start + 6, model.downloadURL);
        } else {
            sqLiteStatement.bindNull(start + 6);
        }

        if(model.type != null) {
            sqLiteStatement.bindString(start + 7, model.type);
        } else {
            sqLiteStatement.bindNull(start + 7);
        }

    }

    /**
     * Keys are backtick-quoted column names; a null field is put as null, which ContentValues
     * stores as SQL NULL.
     */
    public final void writeToValues(ContentValues values, TapEffectMeta model) {
        values.put("`name`", model.name != null?model.name:null);
        Long createdAtValue;
        if(model.createdAt != null) {
            createdAtValue = this.createdAtConverter.getDBValue(model.createdAt);
        } else {
            createdAtValue = null;
        }

        values.put("`createdAt`", createdAtValue != null?createdAtValue:null);
        values.put("`isClicked`", Integer.valueOf(model.isClicked?1:0));
        values.put("`displayName`", model.displayName != null?model.displayName:null);
        values.put("`iconURL`", model.iconURL != null?model.iconURL:null);
        values.put("`downloadURL`", model.downloadURL != null?model.downloadURL:null);
        values.put("`type`", model.type != null?model.type:null);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The column order here is the parameter order bindToStatement relies on.
        return "INSERT INTO `TapEffectMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // With `name` as primary key the table holds at most one row per name, which is the value
        // existsInDatabase and buildPrimaryCondition match on.
        return "CREATE TABLE IF NOT EXISTS `TapEffectMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT, PRIMARY KEY(`name`));";
    }

    /**
     * Columns are found by name, so a cursor with only some columns still works; a missing or NULL
     * column overwrites the field with null or false rather than leaving the model's previous
     * value.
     */
    public final void readFromCursor(Cursor cursor, TapEffectMeta model) {
        boolean booleanResult;
        int index = cursor.getColumnIndex("name");
        if(index != -1 && !cursor.isNull(index)) {
            model.name = cursor.getString(index);
        } else {
            model.name = null;
        }

        index = cursor.getColumnIndex("createdAt");
        if(index != -1 && !cursor.isNull(index)) {
            model.createdAt = this.createdAtConverter.getModelValue(Long.valueOf(cursor.getLong(index)));
        } else {
            // For a missing or NULL column the converter is still called, with null, and its
            // result is what gets assigned.
            model.createdAt = this.createdAtConverter.getModelValue((Long)null);
        }

        index = cursor.getColumnIndex("isClicked");
        if(index != -1 && !cursor.isNull(index)) {
            // Only exactly 1 reads as true; a stored 2, for example, reads as false.
            booleanResult = cursor.getInt(index) == 1;
            model.isClicked = booleanResult;
        } else {
            model.isClicked = false;
        }

        index = cursor.getColumnIndex("displayName");
        if(index != -1 && !cursor.isNull(index)) {
            model.displayName = cursor.getString(index);
        } else {
            model.displayName = null;
        }

        index = cursor.getColumnIndex("iconURL");
        if(index != -1 && !cursor.isNull(index)) {
            model.iconURL = cursor.getString(index);
        } else {
            model.iconURL = null;
        }

        index = cursor.getColumnIndex("downloadURL");
        if(index != -1 && !cursor.isNull(index)) {
            model.downloadURL = cursor.getString(index);
        } else {
            model.downloadURL = null;
        }

        index = cursor.getColumnIndex("type");
        if(index != -1 && !cursor.isNull(index)) {
            model.type = cursor.getString(index);
        } else {
            model.type = null;
        }

    }

    /**
     * Runs a count query on the table, filtered on the model's name, through the given wrapper.
     */
    public final boolean existsInDatabase(TapEffectMeta model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(TapEffectMeta.class).where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{this.buildPrimaryCondition(model)}).hasData(wrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup buildPrimaryCondition(TapEffectMeta model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        clause.and(NAME.eq(model.name));
        return clause;
    }

    /**
     * Backs newInstance, so loadFromCursor can fill a fresh model; TapEffectMeta must have a
     * no-argument constructor.
     */
    public final TapEffectMeta createInstance() {
        return new TapEffectMeta();
    }

    static {
        ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{NAME, CREATED_AT, IS_CLICKED, DISPLAY_NAME, ICON_URL, DOWNLOAD_URL, TYPE};
    }
}
