/*
 * Maps BackgroundMeta objects to and from the SQLite table `BackgroundMeta` for the DBFlow ORM.
 * The static Property constants name the seven columns so queries can be built from them. The
 * instance methods move model fields into ContentValues or a prepared insert statement, and back
 * out of a Cursor. Each of these methods uses the column order name, createdAt, isClicked,
 * displayName, iconURL, downloadURL, type. Dates pass through a DateConverter taken from the
 * database holder at construction. Rows are identified by `name` alone, which is the primary key.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

// region database Object for BackgroundMeta
public final class BackgroundMetaTable extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> NAME =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "name");

    /**
     * The converter is looked up through FlowManager's registered adapter for the table when it is
     * needed, so queries on this column share the adapter's own dateConverter. The cast assumes
     * that adapter is this class.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> CREATED_AT =
            new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(BackgroundMeta.class, "createdAt", true,
                    new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
                        @Override
                        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                            return ((BackgroundMetaTable)FlowManager.getInstanceAdapter(table)).dateConverter;
                        }
                    });

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_CLICKED =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DISPLAY_NAME =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ICON_URL =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DOWNLOAD_URL =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> TYPE =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(BackgroundMeta.class, "type");

    /**
     * Listed in the same order as the columns of the insert query and the creation query.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMNS =
            new com.raizlabs.android.dbflow.sql.language.property.IProperty[] { NAME, CREATED_AT, IS_CLICKED, DISPLAY_NAME, ICON_URL, DOWNLOAD_URL, TYPE };

    /**
     * Converts between Date fields and the Long values stored in the createdAt column, in both
     * directions.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

    // adapter entry points, delegating to the typed versions below
    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        // These untyped overrides cast the model to BackgroundMeta, so passing any other model
        // type throws a ClassCastException.
        return getPrimaryConditionClause((BackgroundMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
        bindToContentValues(contentValues, (BackgroundMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (BackgroundMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
        bindToStatement(statement, (BackgroundMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((BackgroundMeta) model, wrapper);
    }


    public BackgroundMetaTable(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition db) {
        super(db);
        // Taken from the holder's converter registered for Date, and cast to DBFlow's
        // DateConverter.
        dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter)holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<BackgroundMeta> getModelClass() {
        return BackgroundMeta.class;
    }

    @Override
    public final String getTableName() {
        return "`BackgroundMeta`";
    }

    public final void bindToContentValues(ContentValues contentValues, BackgroundMeta model) {
        contentValues.put("`name`", model.name != null ? model.name : null);
        Long tempDateCreatedAt = null;
        // A null date stays null instead of going through the converter, so the column is written
        // as null.
        tempDateCreatedAt = model.createdAt != null ? this.dateConverter.getDBValue(model.createdAt) : null;
        contentValues.put("`createdAt`", tempDateCreatedAt != null ? tempDateCreatedAt : null);
        // The boolean is stored as 1 or 0, and it is never null.
        contentValues.put("`isClicked`", model.isClicked ? 1 : 0);
        contentValues.put("`displayName`", model.displayName != null ? model.displayName : null);
        contentValues.put("`iconURL`", model.iconURL != null ? model.iconURL : null);
        contentValues.put("`downloadURL`", model.downloadURL != null ? model.downloadURL : null);
        contentValues.put("`type`", model.type != null ? model.type : null);
    }

    /**
     * Placeholders are numbered from start plus one. With start 0, name binds to index 1 and type
     * binds to index 7, matching the seven question marks in getCompiledStatementQuery.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, BackgroundMeta model, int start) {
        if (model.name != null) {
            statement.bindString(1 + start, model.name);
        } else {
            statement.bindNull(1 + start);
        }
        Long tempDateCreatedAt = null;
        tempDateCreatedAt = model.createdAt != null ? this.dateConverter.getDBValue(model.createdAt) : null;
        if (tempDateCreatedAt != null) {
            statement.bindLong(2 + start, tempDateCreatedAt.longValue());
        } else {
            statement.bindNull(2 + start);
        }
        // isClicked is a primitive, so it always binds 1 or 0 and has no null branch.
        statement.bindLong(3 + start, model.isClicked ? 1L : 0L);
        if (model.displayName != null) {
            statement.bindString(4 + start, model.displayName);
        } else {
            statement.bindNull(4 + start);
        }
        if (model.iconURL != null) {
            statement.bindString(5 + start, model.iconURL);
        } else {
            statement.bindNull(5 + start);
        }
        if (model.downloadURL != null) {
            statement.bindString(6 + start, model.downloadURL);
        } else {
            statement.bindNull(6 + start);
        }
        if (model.type != null) {
            statement.bindString(7 + start, model.type);
        } else {
            statement.bindNull(7 + start);
        }
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `BackgroundMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Because `name` is the primary key, a second row with the same name conflicts with the
        // existing one.
        return "CREATE TABLE IF NOT EXISTS `BackgroundMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT, PRIMARY KEY(`name`));";
    }

    /**
     * Each column is found by name. A missing column, where getColumnIndex returns -1, is handled
     * the same as a null value. Both reset the field to null or false, so a reused model keeps no
     * stale values.
     */
    public final void loadFromCursor(Cursor cursor, BackgroundMeta model) {
        int index = cursor.getColumnIndex("name");
        if (index != -1 && !cursor.isNull(index)) {
            model.name = cursor.getString(index);
        } else {
            model.name = null;
        }
        index = cursor.getColumnIndex("createdAt");
        if (index != -1 && !cursor.isNull(index)) {
            model.createdAt = this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(index)));
        } else {
            // A missing or null createdAt is still passed through the converter, as a null Long.
            model.createdAt = this.dateConverter.getModelValue((Long)null);
        }
        index = cursor.getColumnIndex("isClicked");
        if (index != -1 && !cursor.isNull(index)) {
            // Only the exact value 1 reads as true. For example, a stored 0 or 2 both read as
            // false.
            model.isClicked = cursor.getInt(index) == 1;
        } else {
            model.isClicked = false;
        }
        index = cursor.getColumnIndex("displayName");
        if (index != -1 && !cursor.isNull(index)) {
            model.displayName = cursor.getString(index);
        } else {
            model.displayName = null;
        }
        index = cursor.getColumnIndex("iconURL");
        if (index != -1 && !cursor.isNull(index)) {
            model.iconURL = cursor.getString(index);
        } else {
            model.iconURL = null;
        }
        index = cursor.getColumnIndex("downloadURL");
        if (index != -1 && !cursor.isNull(index)) {
            model.downloadURL = cursor.getString(index);
        } else {
            model.downloadURL = null;
        }
        index = cursor.getColumnIndex("type");
        if (index != -1 && !cursor.isNull(index)) {
            model.type = cursor.getString(index);
        } else {
            model.type = null;
        }
    }

    /**
     * Runs a count query on the table, filtered by the primary-key clause from
     * getPrimaryConditionClause, so the model's name is the only field compared.
     */
    public final boolean exists(BackgroundMeta model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(BackgroundMeta.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{getPrimaryConditionClause(model)}).hasData(wrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(BackgroundMeta model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        // The clause holds a single equality on `name`, which matches the table's primary key.
        clause.and(BackgroundMetaTable.NAME.eq((String) model.name));
        return clause;
    }

    public final BackgroundMeta newInstance() {
        // Returns an empty model for the adapter to fill, for example through loadFromCursor.
        return new BackgroundMeta();
    }
}
// endRegion database Object for BackgroundMeta
