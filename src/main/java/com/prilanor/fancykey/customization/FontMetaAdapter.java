/*
 * Maps FontMeta objects to and from the `FontMeta` SQLite table for DBFlow. It writes 13 columns,
 * with name as the primary key. Three things must list the columns in the same order: the Property
 * constants in ALL_COLUMNS, the indices in bindToStatement, and the column list in the INSERT
 * query. createdAt is stored as a Long and turned back into a Date by the DateConverter taken from
 * the database holder. When a row is read back, a missing or NULL column becomes null, false or 0
 * on the model.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

public final class FontMetaAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

    /**
     * Each constant names a model column and is used to build typed query conditions; NAME is the
     * one used for the primary-key clause.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> NAME =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "name");

    /**
     * createdAt is a Long in the database but a Date on the model. The converter comes from what
     * FlowManager.getInstanceAdapter returns, cast to this class, so that call must yield a FontMetaAdapter or a
     * ClassCastException follows.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long,
            Date> CREATED_AT =
            new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(FontMeta
                    .class, "createdAt", true,
                    new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
                        @Override
                        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                            return ((FontMetaAdapter) FlowManager
                                    .getInstanceAdapter(table))
                                    .dateConverter;
                        }
                    });

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_CLICKED =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DISPLAY_NAME =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ICON_URL =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DOWNLOAD_URL =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> TYPE =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty FONT_TYPE =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FontMeta.class, "fontType");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> FONT_FAMILY =
            new com.raizlabs.android.dbflow.sql.language.property.Property<>(FontMeta.class, "fontFamily");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty FONT_STYLE =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FontMeta.class, "fontStyle");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty FONT_COLOR =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FontMeta.class, "fontColor");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty FONT_SIZE =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FontMeta.class, "fontSize");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty FONT_PRESS_COLOR =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FontMeta.class, "fontPressColor");

    /**
     * Same order as the INSERT column list and the bind indices 1 to 13.
     */
    public final static com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMNS =
            new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{NAME, CREATED_AT, IS_CLICKED, DISPLAY_NAME, ICON_URL,
                    DOWNLOAD_URL, TYPE, FONT_TYPE, FONT_FAMILY, FONT_STYLE,
                    FONT_COLOR, FONT_SIZE, FONT_PRESS_COLOR};

    // Untyped overrides of the base adapter, forwarding to the typed methods below.
    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        // The casts throw ClassCastException if a model of another class is passed in.
        return getPrimaryConditionClause((FontMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
        // Insert values reuse the full content-values binding, so all 13 columns, name included,
        // are written.
        bindToContentValues(contentValues, (FontMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (FontMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
        // The caller's start offset is passed through, so the fields bind at start+1 to start+13.
        bindToStatement(statement, (FontMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        // Existence is decided only by the name key, through existsFor.
        return existsFor((FontMeta) model, databaseWrapper);
    }


    /**
     * The holder must have a converter registered for Date that is a DateConverter. Without one, dateConverter
     * is null and binding a non-null createdAt fails.
     */
    public FontMetaAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast throws ClassCastException if the holder registered some other converter type
        // for Date.
        dateConverter =
                ((com.raizlabs.android.dbflow.converter.DateConverter)
                        holder.getTypeConverterForClass(Date.class));
    }

    @Override
    public final Class<FontMeta> getModelClass() {
        return FontMeta.class;
    }

    @Override
    public final String getTableName() {
        // Backticks quote the table name so SQL uses it exactly as written.
        return "`FontMeta`";
    }

    public final void bindToContentValues(ContentValues contentValues, FontMeta model) {
        contentValues.put("`name`", model.name != null ? model.name : null);

        Long dateCreatedAt;
        // Conversion is skipped for a null createdAt, so a null date is stored as NULL and the
        // converter never sees it.
        dateCreatedAt = model.createdAt != null ? dateConverter.getDBValue(model.createdAt) : null;
        contentValues.put("`createdAt`", dateCreatedAt != null ? dateCreatedAt : null);

        // Booleans are stored as integers 1 and 0.
        contentValues.put("`isClicked`", model.isClicked ? 1 : 0);

        contentValues.put("`displayName`", model.displayName != null ? model.displayName : null);

        contentValues.put("`iconURL`", model.iconURL != null ? model.iconURL : null);

        contentValues.put("`downloadURL`", model.downloadURL != null ? model.downloadURL : null);

        contentValues.put("`type`", model.type != null ? model.type : null);

        // Font fields are read through getters rather than fields, so any logic in those getters
        // affects what gets stored.
        contentValues.put("`fontType`", model.getFontType());

        String fontFamily = model.getFontFamily();
        contentValues.put("`fontFamily`", fontFamily != null ? fontFamily : null);

        contentValues.put("`fontStyle`", model.getFontStyle());

        contentValues.put("`fontColor`", model.getFontColor());

        contentValues.put("`fontSize`", model.getFontSize());

        contentValues.put("`fontPressColor`", model.getFontPressColor());
    }

    /**
     * SQLite bind indices start at 1, so each column k is bound at k + start; with start 0, name
     * binds at 1 and fontPressColor at 13.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, FontMeta model, int start) {
        if (model.name != null) {
            statement.bindString(1 + start, model.name);
        } else {
            statement.bindNull(1 + start);
        }

        Long dateCreatedAt;
        dateCreatedAt = model.createdAt != null ? dateConverter.getDBValue(model.createdAt) : null;
        if (dateCreatedAt != null) {
            statement.bindLong(2 + start, dateCreatedAt.longValue());
        } else {
            statement.bindNull(2 + start);
        }

        // isClicked and the int font fields are never bound as NULL; they always hold a value.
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

        statement.bindLong(8 + start, model.getFontType());

        String fontFamily = model.getFontFamily();
        if (fontFamily != null) {
            statement.bindString(9 + start, fontFamily);
        } else {
            statement.bindNull(9 + start);
        }

        statement.bindLong(10 + start, model.getFontStyle());

        statement.bindLong(11 + start, model.getFontColor());

        statement.bindLong(12 + start, model.getFontSize());

        statement.bindLong(13 + start, model.getFontPressColor());
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The thirteen placeholders match the thirteen binds in bindToStatement, in the same
        // order.
        return "INSERT INTO `FontMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`,`fontType`,`fontFamily`,`fontStyle`,`fontColor`,`fontSize`,`fontPressColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run again without error, but it leaves an existing table as it
        // is, so a new column needs some other step to reach an old database. name is the primary
        // key.
        return "CREATE TABLE IF NOT EXISTS `FontMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT,`fontType` INTEGER,`fontFamily` TEXT,`fontStyle` INTEGER,`fontColor` INTEGER,`fontSize` INTEGER,`fontPressColor` INTEGER, PRIMARY KEY(`name`));";
    }

    public final void loadFromCursor(Cursor cursor, FontMeta model) {
        {
            // getColumnIndex returns -1 when the query did not select this column; that case is
            // handled the same as a NULL value.
            final int index = cursor.getColumnIndex("name");
            if (index != -1 && !cursor.isNull(index)) {
                model.name = cursor.getString(index);
            } else {
                model.name = null;
            }
        }

        {
            final int index = cursor.getColumnIndex("createdAt");
            if (index != -1 && !cursor.isNull(index)) {
                // The stored Long is turned back into a Date through the same converter used when
                // binding.
                model.createdAt =
                        dateConverter.getModelValue(Long.valueOf(cursor.getLong(index)));
            } else {
                // A NULL or missing column still goes through the converter, with null as its
                // input.
                model.createdAt =
                        dateConverter.getModelValue((Long) null);
            }
        }

        {
            final int index = cursor.getColumnIndex("isClicked");
            if (index != -1 && !cursor.isNull(index)) {
                // True only for exactly 1; a stored 2 reads back as false.
                model.isClicked = cursor.getInt(index) == 1;
            } else {
                model.isClicked = false;
            }
        }

        {
            final int index = cursor.getColumnIndex("displayName");
            if (index != -1 && !cursor.isNull(index)) {
                model.displayName = cursor.getString(index);
            } else {
                model.displayName = null;
            }
        }

        {
            final int index = cursor.getColumnIndex("iconURL");
            if (index != -1 && !cursor.isNull(index)) {
                model.iconURL = cursor.getString(index);
            } else {
                model.iconURL = null;
            }
        }

        {
            final int index = cursor.getColumnIndex("downloadURL");
            if (index != -1 && !cursor.isNull(index)) {
                model.downloadURL = cursor.getString(index);
            } else {
                model.downloadURL = null;
            }
        }

        {
            final int index = cursor.getColumnIndex("type");
            if (index != -1 && !cursor.isNull(index)) {
                model.type = cursor.getString(index);
            } else {
                model.type = null;
            }
        }

        {
            final int index = cursor.getColumnIndex("fontType");
            if (index != -1 && !cursor.isNull(index)) {
                // Setters are used here, matching the getters used when binding, so a setter's
                // checks apply to loaded rows too.
                model.setFontType(cursor.getInt(index));
            } else {
                // A missing or NULL integer column becomes 0 on the model, and the same holds for
                // every int font field below.
                model.setFontType(0);
            }
        }

        {
            final int index = cursor.getColumnIndex("fontFamily");
            if (index != -1 && !cursor.isNull(index)) {
                model.setFontFamily(cursor.getString(index));
            } else {
                model.setFontFamily(null);
            }
        }

        {
            final int index = cursor.getColumnIndex("fontStyle");
            if (index != -1 && !cursor.isNull(index)) {
                model.setFontStyle(cursor.getInt(index));
            } else {
                model.setFontStyle(0);
            }
        }

        {
            final int index = cursor.getColumnIndex("fontColor");
            if (index != -1 && !cursor.isNull(index)) {
                model.setFontColor(cursor.getInt(index));
            } else {
                model.setFontColor(0);
            }
        }

        {
            final int index = cursor.getColumnIndex("fontSize");
            if (index != -1 && !cursor.isNull(index)) {
                model.setFontSize(cursor.getInt(index));
            } else {
                model.setFontSize(0);
            }
        }

        {
            final int index = cursor.getColumnIndex("fontPressColor");
            if (index != -1 && !cursor.isNull(index)) {
                model.setFontPressColor(cursor.getInt(index));
            } else {
                model.setFontPressColor(0);
            }
        }
    }

    public final boolean existsFor(FontMeta model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        // Runs a count query filtered on the primary-key clause to find out whether a row with
        // this name is already stored.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(FontMeta.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{getPrimaryConditionClause(model)})
                .hasData(databaseWrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(FontMeta model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        // Name is the only key column; a null name gives an equality test against null.
        clause.and(NAME.eq(model.name));
        return clause;
    }

    /**
     * Called for each loaded row, so FontMeta needs a no-argument constructor.
     */
    public final FontMeta newInstance() {
        return new FontMeta();
    }
}
