/*
 * Converts SwipeMeta objects to and from rows of the SwipeMeta SQLite table for the DBFlow
 * library. Writes use either bindToInsertValues, which fills a ContentValues map, or
 * bindToInsertStatement, which fills the ten positional placeholders of the compiled INSERT. Reads
 * use loadFromCursor on an object from newSwipeMeta. Existence checks match on name alone. The
 * seven shared columns are handled through fields, while the three capability flags go through
 * getters and setters. A Date converter obtained from the database holder at construction is the
 * only instance state, used by every createdAt conversion and by createdAtProperty.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * Maps SwipeMeta to the `SwipeMeta` table. The ten-column order ends with canDistanceChange,
 * canColorChange, canAlphaChange. ALL_COLUMN_PROPERTIES, the INSERT in getCompiledStatementQuery(), the CREATE in getCreationQuery() and
 * the bind positions all share this order, so a column change must be made in all four.
 */
public final class SwipeMetaAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> nameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SwipeMeta.class, "name");

    /**
     * createdAt is stored as a Long and exposed as a Date. The static property cannot see the
     * instance field createdAtConverter, so it fetches the registered adapter for the table and
     * reads the converter from it on each use.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> createdAtProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date>(SwipeMeta.class
            , "createdAt", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
            return ((SwipeMetaAdapter)FlowManager.getInstanceAdapter(table)).createdAtConverter;
        }
    });

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> isClickedProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(SwipeMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> displayNameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SwipeMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> iconUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SwipeMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> downloadUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SwipeMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> typeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SwipeMeta.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> canDistanceChangeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(SwipeMeta.class, "canDistanceChange");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> canColorChangeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(SwipeMeta.class, "canColorChange");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> canAlphaChangeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(SwipeMeta.class, "canAlphaChange");

    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ nameProperty, createdAtProperty, isClickedProperty, displayNameProperty, iconUrlProperty, downloadUrlProperty, typeProperty, canDistanceChangeProperty, canColorChangeProperty, canAlphaChangeProperty };

    /**
     * Set once in the constructor; both write paths and loadFromCursor route createdAt through it.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter createdAtConverter;

    /**
     * Each Object overload below casts to SwipeMeta and delegates to the typed method of the same
     * name; any other model type throws ClassCastException.
     */
    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        return getPrimaryConditionClause((SwipeMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
        bindToInsertValues(contentValues, (SwipeMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (SwipeMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
        bindToInsertStatement(statement, (SwipeMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((SwipeMeta) model, wrapper);
    }

    @Override
    public Object newInstance() {
        return newSwipeMeta();
    }

    public SwipeMetaAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The converter the holder registers for Date is cast to DateConverter, so a different
        // converter class registered for Date would make construction throw.
        createdAtConverter = (com.raizlabs.android.dbflow.converter.DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<SwipeMeta> getModelClass() {
        return SwipeMeta.class;
    }

    @Override
    public final String getTableName() {
        return "`SwipeMeta`";
    }

    public final void bindToInsertValues(ContentValues contentValues, SwipeMeta swipeMeta) {
        // Keys keep their back quotes, matching the INSERT. A null field is put as a null value
        // rather than omitted.
        contentValues.put("`name`", swipeMeta.name != null ? swipeMeta.name : null);
        // A null createdAt is kept as null and never handed to the converter.
        contentValues.put("`createdAt`", swipeMeta.createdAt != null ? createdAtConverter.getDBValue(swipeMeta.createdAt) : null);
        // isClicked is a primitive, so it is always written, as 1 or 0.
        contentValues.put("`isClicked`", swipeMeta.isClicked ? 1 : 0);
        contentValues.put("`displayName`", swipeMeta.displayName != null ? swipeMeta.displayName : null);
        contentValues.put("`iconURL`", swipeMeta.iconURL != null ? swipeMeta.iconURL : null);
        contentValues.put("`downloadURL`", swipeMeta.downloadURL != null ? swipeMeta.downloadURL : null);
        contentValues.put("`type`", swipeMeta.type != null ? swipeMeta.type : null);
        // The three capability flags are read through getters and, like isClicked, are always
        // written as 1 or 0.
        contentValues.put("`canDistanceChange`", swipeMeta.isCanDistanceChange() ? 1 : 0);
        contentValues.put("`canColorChange`", swipeMeta.isCanColorChange() ? 1 : 0);
        contentValues.put("`canAlphaChange`", swipeMeta.isCanAlphaChange() ? 1 : 0);
    }

    /**
     * Positions are 1-based and offset by start. With start 0, name binds at 1, type at 7 and
     * canAlphaChange at 10, matching the placeholder order in getCompiledStatementQuery(). A null field takes the branch
     * that passes only its position.
     */
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SwipeMeta swipeMeta, int start) {
        if (swipeMeta.name != null) {
            statement.bindString(start + 1, swipeMeta.name);
        } else {
            statement.bindNull(start + 1);
        }
        // The date is converted before the null test, so a converter returning null for a non-null
        // Date also ends in bindNull.
        Long dateEntry = swipeMeta.createdAt != null ? createdAtConverter.getDBValue(swipeMeta.createdAt) : null;
        if (dateEntry != null) {
            statement.bindLong(start + 2, dateEntry.longValue());
        } else {
            statement.bindNull(start + 2);
        }
        // Always bound as 1 or 0, never as NULL.
        statement.bindLong(start + 3, swipeMeta.isClicked ? 1L : 0L);
        if (swipeMeta.displayName != null) {
            statement.bindString(start + 4, swipeMeta.displayName);
        } else {
            statement.bindNull(start + 4);
        }
        if (swipeMeta.iconURL != null) {
            statement.bindString(start + 5, swipeMeta.iconURL);
        } else {
            statement.bindNull(start + 5);
        }
        if (swipeMeta.downloadURL != null) {
            statement.bindString(start + 6, swipeMeta.downloadURL);
        } else {
            statement.bindNull(start + 6);
        }
        if (swipeMeta.type != null) {
            statement.bindString(start + 7, swipeMeta.type);
        } else {
            statement.bindNull(start + 7);
        }
        // Positions 8 to 10 must stay in the order canDistanceChange, canColorChange,
        // canAlphaChange, as listed in getCompiledStatementQuery().
        statement.bindLong(start + 8, swipeMeta.isCanDistanceChange() ? 1L : 0L);
        statement.bindLong(start + 9, swipeMeta.isCanColorChange() ? 1L : 0L);
        statement.bindLong(start + 10, swipeMeta.isCanAlphaChange() ? 1L : 0L);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Ten placeholders, one for each position 1..10 that bindToInsertStatement fills when
        // start is 0.
        return "INSERT INTO `SwipeMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`,`canDistanceChange`,`canColorChange`,`canAlphaChange`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // name is the only key column, so two rows cannot share a name; the three flag columns are
        // plain integers.
        return "CREATE TABLE IF NOT EXISTS `SwipeMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT,`canDistanceChange` INTEGER,`canColorChange` INTEGER,`canAlphaChange` INTEGER, PRIMARY KEY(`name`));";
    }

    public final void loadFromCursor(Cursor cursor, SwipeMeta swipeMeta) {
        // Columns are found by name, so the cursor may hold them in any order or only some of
        // them. A missing column gives index -1 and gets the same default as a stored NULL.
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            swipeMeta.name = cursor.getString(nameIndex);
        } else {
            swipeMeta.name = null;
        }
        int createdAtIndex = cursor.getColumnIndex("createdAt");
        if (createdAtIndex != -1 && !cursor.isNull(createdAtIndex)) {
            // The stored long is turned back into a Date by the same converter used on write.
            swipeMeta.createdAt = createdAtConverter.getModelValue(cursor.getLong(createdAtIndex));
        } else {
            // For a missing or NULL date the converter is still called, with null, and its own
            // rule decides the value.
            swipeMeta.createdAt = createdAtConverter.getModelValue((Long) null);
        }
        int isClickedIndex = cursor.getColumnIndex("isClicked");
        if (isClickedIndex != -1 && !cursor.isNull(isClickedIndex)) {
            // Only a stored 1 reads as true; 0, 2 or any other number reads as false.
            swipeMeta.isClicked = cursor.getInt(isClickedIndex) == 1;
        } else {
            swipeMeta.isClicked = false;
        }
        int displayNameIndex = cursor.getColumnIndex("displayName");
        if (displayNameIndex != -1 && !cursor.isNull(displayNameIndex)) {
            swipeMeta.displayName = cursor.getString(displayNameIndex);
        } else {
            swipeMeta.displayName = null;
        }
        int iconURLIndex = cursor.getColumnIndex("iconURL");
        if (iconURLIndex != -1 && !cursor.isNull(iconURLIndex)) {
            swipeMeta.iconURL = cursor.getString(iconURLIndex);
        } else {
            swipeMeta.iconURL = null;
        }
        int downloadURLIndex = cursor.getColumnIndex("downloadURL");
        if (downloadURLIndex != -1 && !cursor.isNull(downloadURLIndex)) {
            swipeMeta.downloadURL = cursor.getString(downloadURLIndex);
        } else {
            swipeMeta.downloadURL = null;
        }
        int typeIndex = cursor.getColumnIndex("type");
        if (typeIndex != -1 && !cursor.isNull(typeIndex)) {
            swipeMeta.type = cursor.getString(typeIndex);
        } else {
            swipeMeta.type = null;
        }
        int canDistanceChangeIndex = cursor.getColumnIndex("canDistanceChange");
        if (canDistanceChangeIndex != -1 && !cursor.isNull(canDistanceChangeIndex)) {
            // The flags are written through setters. A cursor lacking these columns, or holding
            // NULL in them, yields false for each.
            swipeMeta.setCanDistanceChange(cursor.getInt(canDistanceChangeIndex) == 1);
        } else {
            swipeMeta.setCanDistanceChange(false);
        }
        int canColorChangeIndex = cursor.getColumnIndex("canColorChange");
        if (canColorChangeIndex != -1 && !cursor.isNull(canColorChangeIndex)) {
            swipeMeta.setCanColorChange(cursor.getInt(canColorChangeIndex) == 1);
        } else {
            swipeMeta.setCanColorChange(false);
        }
        int canAlphaChangeIndex = cursor.getColumnIndex("canAlphaChange");
        if (canAlphaChangeIndex != -1 && !cursor.isNull(canAlphaChangeIndex)) {
            swipeMeta.setCanAlphaChange(cursor.getInt(canAlphaChangeIndex) == 1);
        } else {
            swipeMeta.setCanAlphaChange(false);
        }
    }

    public final boolean exists(SwipeMeta swipeMeta, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // The condition comes from getPrimaryConditionClause(SwipeMeta) below, so only name takes part in the match.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(SwipeMeta.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{getPrimaryConditionClause(swipeMeta)}).hasData(wrapper);
    }

    /**
     * A row is identified by name alone, which is the primary key declared in getCreationQuery().
     */
    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(SwipeMeta swipeMeta) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        clause.and(nameProperty.eq(swipeMeta.name));
        return clause;
    }

    /**
     * Backs newInstance(), giving the framework an empty object for loadFromCursor to fill.
     */
    public final SwipeMeta newSwipeMeta() {
        return new SwipeMeta();
    }
}
