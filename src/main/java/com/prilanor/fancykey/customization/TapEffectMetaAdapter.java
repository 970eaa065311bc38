package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * Maps TapEffectMeta objects to the `TapEffectMeta` table. The columns always go in the order
 * name, createdAt, isClicked, displayName, iconURL, downloadURL, type, and the insert SQL,
 * bindToStatement and ALL_COLUMN_PROPERTIES must all keep that order.
 */
public final class TapEffectMetaAdapter extends com.raizlabs.android.dbflow.structure.e {

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> NAME = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "name");
    /**
     * createdAt is stored as a Long through the Date converter, fetched from the adapter
     * registered for the table when needed.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.f<Long, java.util.Date> CREATED_AT = new com.raizlabs.android.dbflow.sql.language.a.f<>(TapEffectMeta.class, "createdAt", true, new com.raizlabs.android.dbflow.sql.language.a.f.a() {
        @Override
        public com.raizlabs.android.dbflow.a.f a(Class<?> table) {
            return ((TapEffectMetaAdapter) FlowManager.f(table)).createdAtConverter;
        }
    });
    public static final com.raizlabs.android.dbflow.sql.language.a.e<Boolean> IS_CLICKED = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "isClicked");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> DISPLAY_NAME = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "displayName");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> ICON_URL = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "iconURL");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> DOWNLOAD_URL = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "downloadURL");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> TYPE = new com.raizlabs.android.dbflow.sql.language.a.e<>(TapEffectMeta.class, "type");
    public static final com.raizlabs.android.dbflow.sql.language.a.b[] ALL_COLUMN_PROPERTIES;
    private final com.raizlabs.android.dbflow.a.d createdAtConverter;

    @Override
    public com.raizlabs.android.dbflow.sql.language.e a(Object model) {
        return buildPrimaryCondition((TapEffectMeta) model);
    }

    @Override
    public void a(ContentValues values, Object model) {
        writeToValues(values, (TapEffectMeta) model);
    }

    @Override
    public void a(Cursor cursor, Object model) {
        readFromCursor(cursor, (TapEffectMeta) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.database.f sqLiteStatement, Object model, int start) {
        bindToStatement(sqLiteStatement, (TapEffectMeta) model, start);
    }

    @Override
    public boolean a(Object model, com.raizlabs.android.dbflow.structure.database.g wrapper) {
        return existsInDatabase((TapEffectMeta) model, wrapper);
    }

    @Override
    public Object f() {
        return createInstance();
    }

    @Override
    public final Class<TapEffectMeta> a() {
        return TapEffectMeta.class;
    }

    @Override
    public final String b() {
        return "`TapEffectMeta`";
    }

    public TapEffectMetaAdapter(com.raizlabs.android.dbflow.config.d globalTypeConverters, com.raizlabs.android.dbflow.config.c associatedDatabase) {
        super(associatedDatabase);
        // Every read and write of createdAt goes through this converter from the global set.
        this.createdAtConverter = (com.raizlabs.android.dbflow.a.d)globalTypeConverters.getTypeConverterForClass(Date.class);
    }

    /**
     * Binds the seven columns in insert order at positions start+1 to start+7, and a null field
     * binds SQL NULL. With start 0, name goes to 1 and type to 7.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.f sqLiteStatement, TapEffectMeta model, int start) {
        if(model.name != null) {
            sqLiteStatement.a(start + 1, model.name);
        } else {
            sqLiteStatement.a(start + 1);
        }

        Long createdAtValue;
        if(model.createdAt != null) {
            createdAtValue = this.createdAtConverter.a(model.createdAt);
        } else {
            createdAtValue = null;
        }

        if(createdAtValue != null) {
            sqLiteStatement.a(start + 2, createdAtValue.longValue());
        } else {
            sqLiteStatement.a(start + 2);
        }

        // isClicked is a primitive, so it is never NULL and is stored as 1 or 0.
        sqLiteStatement.a(start + 3, (long)(model.isClicked?1:0));
        if(model.displayName != null) {
            sqLiteStatement.a(start + 4, model.displayName);
        } else {
            sqLiteStatement.a(start + 4);
        }

        if(model.iconURL != null) {
            sqLiteStatement.a(start + 5, model.iconURL);
        } else {
            sqLiteStatement.a(start + 5);
        }

        if(model.downloadURL != null) {
            sqLiteStatement.a(start + 6, model.downloadURL);
        } else {
            sqLiteStatement.a(start + 6);
        }

        if(model.type != null) {
            sqLiteStatement.a(start + 7, model.type);
        } else {
            sqLiteStatement.a(start + 7);
        }

    }

    public final void writeToValues(ContentValues values, TapEffectMeta model) {
        // Keys keep the backticks so they match the quoted column names.
        values.put("`name`", model.name != null?model.name:null);
        Long createdAtValue;
        if(model.createdAt != null) {
            createdAtValue = this.createdAtConverter.a(model.createdAt);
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
    public final String c() {
        return "INSERT INTO `TapEffectMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String d() {
        // name is the primary key, so two metas with the same name share one row.
        return "CREATE TABLE IF NOT EXISTS `TapEffectMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT, PRIMARY KEY(`name`));";
    }

    /**
     * Reads by column name. A column that is absent (index -1) or NULL leaves the field null, or
     * false for isClicked.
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
            model.createdAt = this.createdAtConverter.a(Long.valueOf(cursor.getLong(index)));
        } else {
            // A missing value is still passed to the converter as null instead of being assigned
            // directly.
            model.createdAt = this.createdAtConverter.a((Long)null);
        }

        index = cursor.getColumnIndex("isClicked");
        if(index != -1 && !cursor.isNull(index)) {
            // Only a stored 1 reads as true, and any other integer reads as false.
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
     * Existence is decided by the name column alone.
     */
    public final boolean existsInDatabase(TapEffectMeta model, com.raizlabs.android.dbflow.structure.database.g wrapper) {
        return com.raizlabs.android.dbflow.sql.language.m.b().a(TapEffectMeta.class).a(new com.raizlabs.android.dbflow.sql.language.l[]{this.buildPrimaryCondition(model)}).c(wrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.e buildPrimaryCondition(TapEffectMeta model) {
        com.raizlabs.android.dbflow.sql.language.e clause = com.raizlabs.android.dbflow.sql.language.e.h();
        clause.a(NAME.a(model.name));
        return clause;
    }

    public final TapEffectMeta createInstance() {
        return new TapEffectMeta();
    }

    static {
        // Same order as the table columns and the insert placeholders.
        ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.a.b[]{NAME, CREATED_AT, IS_CLICKED, DISPLAY_NAME, ICON_URL, DOWNLOAD_URL, TYPE};
    }
}
