/*
 * Converts SoundMeta objects to and from rows of the SoundMeta SQLite table for the DBFlow
 * library. Writes go either through bindToInsertValues, which fills a ContentValues map keyed by
 * back-quoted column names, or through bindToInsertStatement, which fills the positional
 * placeholders of the compiled INSERT. Reads go through loadFromCursor, which fills an object made
 * by newSoundMeta. exists and getPrimaryConditionClause build a name-only match. The one piece of
 * instance state is the Date converter taken from the database holder at construction, shared by
 * both write paths, the read path and createdAtProperty.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * Maps SoundMeta to the `SoundMeta` table. The column order is name, createdAt, isClicked,
 * displayName, iconURL, downloadURL, type. ALL_COLUMN_PROPERTIES, the INSERT in getCompiledStatementQuery(), the CREATE in
 * getCreationQuery() and the bind positions all use this order, so changing a column means changing all four.
 */
public final class SoundMetaAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> nameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SoundMeta.class, "name");

    /**
     * createdAt is stored as a Long and exposed as a Date. The converter is looked up on each use
     * through the adapter registered for the table, because createdAtConverter is an instance
     * field that this static property cannot reach directly.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> createdAtProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date>(SoundMeta.class
            , "createdAt", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
            return ((SoundMetaAdapter)FlowManager.getInstanceAdapter(table)).createdAtConverter;
        }
    });

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> isClickedProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(SoundMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> displayNameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SoundMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> iconUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SoundMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> downloadUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SoundMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> typeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(SoundMeta.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ nameProperty, createdAtProperty, isClickedProperty, displayNameProperty, iconUrlProperty, downloadUrlProperty, typeProperty };

    /**
     * Set once in the constructor; every createdAt read and write passes through it.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter createdAtConverter;

    /**
     * Each Object overload below casts to SoundMeta and delegates to the typed method of the same
     * name; passing any other model type throws ClassCastException.
     */
    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        return getPrimaryConditionClause((SoundMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
        bindToInsertValues(contentValues, (SoundMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (SoundMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
        bindToInsertStatement(statement, (SoundMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((SoundMeta) model, wrapper);
    }

    @Override
    public Object newInstance() {
        return newSoundMeta();
    }

    public SoundMetaAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The holder's converter registered for Date is cast to DateConverter, so a converter of
        // another class registered for Date would make construction throw.
        createdAtConverter = (com.raizlabs.android.dbflow.converter.DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<SoundMeta> getModelClass() {
        return SoundMeta.class;
    }

    @Override
    public final String getTableName() {
        return "`SoundMeta`";
    }

    public final void bindToInsertValues(ContentValues contentValues, SoundMeta soundMeta) {
        // Keys keep their back quotes, matching the quoted names in the INSERT. A null field is
        // put as a null value under its key rather than left out of the map.
        contentValues.put("`name`", soundMeta.name != null ? soundMeta.name : null);
        // A null createdAt stays null instead of being handed to the converter.
        contentValues.put("`createdAt`", soundMeta.createdAt != null ? createdAtConverter.getDBValue(soundMeta.createdAt) : null);
        // isClicked is a primitive flag, so it is always written, as 1 or 0.
        contentValues.put("`isClicked`", soundMeta.isClicked ? 1 : 0);
        contentValues.put("`displayName`", soundMeta.displayName != null ? soundMeta.displayName : null);
        contentValues.put("`iconURL`", soundMeta.iconURL != null ? soundMeta.iconURL : null);
        contentValues.put("`downloadURL`", soundMeta.downloadURL != null ? soundMeta.downloadURL : null);
        contentValues.put("`type`", soundMeta.type != null ? soundMeta.type : null);
    }

    /**
     * Positions are 1-based and offset by start. With start 0, name binds at 1 and type at 7,
     * matching the placeholder order in getCompiledStatementQuery(). A null field takes the branch that passes only its
     * position.
     */
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SoundMeta soundMeta, int start) {
        if (soundMeta.name != null) {
            statement.bindString(start + 1, soundMeta.name);
        } else {
            statement.bindNull(start + 1);
        }
        // The date is converted before the null test, so a converter that returns null for a
        // non-null Date also ends in bindNull.
        Long dateEntry = soundMeta.createdAt != null ? createdAtConverter.getDBValue(soundMeta.createdAt) : null;
        if (dateEntry != null) {
            statement.bindLong(start + 2, dateEntry.longValue());
        } else {
            statement.bindNull(start + 2);
        }
        // Always bound as 1 or 0, never as NULL.
        statement.bindLong(start + 3, soundMeta.isClicked ? 1L : 0L);
        if (soundMeta.displayName != null) {
            statement.bindString(start + 4, soundMeta.displayName);
        } else {
            statement.bindNull(start + 4);
        }
        if (soundMeta.iconURL != null) {
            statement.bindString(start + 5, soundMeta.iconURL);
        } else {
            statement.bindNull(start + 5);
        }
        if (soundMeta.downloadURL != null) {
            statement.bindString(start + 6, soundMeta.downloadURL);
        } else {
            statement.bindNull(start + 6);
        }
        if (soundMeta.type != null) {
            statement.bindString(start + 7, soundMeta.type);
        } else {
            statement.bindNull(start + 7);
        }
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Seven placeholders, one for each position 1..7 that bindToInsertStatement fills when
        // start is 0.
        return "INSERT INTO `SoundMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // name is the only key column, so two rows cannot share a name.
        return "CREATE TABLE IF NOT EXISTS `SoundMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT, PRIMARY KEY(`name`));";
    }

    public final void loadFromCursor(Cursor cursor, SoundMeta soundMeta) {
        // Columns are found by name, so the cursor may hold them in any order or hold only some. A
        // column absent from the cursor gives index -1 and takes the same default as a stored
        // NULL.
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            soundMeta.name = cursor.getString(nameIndex);
        } else {
            soundMeta.name = null;
        }
        int createdAtIndex = cursor.getColumnIndex("createdAt");
        if (createdAtIndex != -1 && !cursor.isNull(createdAtIndex)) {
            // The stored long is turned back into a Date by the same converter used on write.
            soundMeta.createdAt = createdAtConverter.getModelValue(cursor.getLong(createdAtIndex));
        } else {
            // For a missing or NULL date the converter is still called, with null, so its own rule
            // decides the resulting value.
            soundMeta.createdAt = createdAtConverter.getModelValue((Long) null);
        }
        int isClickedIndex = cursor.getColumnIndex("isClicked");
        if (isClickedIndex != -1 && !cursor.isNull(isClickedIndex)) {
            // Only a stored 1 reads as true; 0, 2 or any other number reads as false.
            soundMeta.isClicked = cursor.getInt(isClickedIndex) == 1;
        } else {
            soundMeta.isClicked = false;
        }
        int displayNameIndex = cursor.getColumnIndex("displayName");
        if (displayNameIndex != -1 && !cursor.isNull(displayNameIndex)) {
            soundMeta.displayName = cursor.getString(displayNameIndex);
        } else {
            soundMeta.displayName = null;
        }
        int iconURLIndex = cursor.getColumnIndex("iconURL");
        if (iconURLIndex != -1 && !cursor.isNull(iconURLIndex)) {
            soundMeta.iconURL = cursor.getString(iconURLIndex);
        } else {
            soundMeta.iconURL = null;
        }
        int downloadURLIndex = cursor.getColumnIndex("downloadURL");
        if (downloadURLIndex != -1 && !cursor.isNull(downloadURLIndex)) {
            soundMeta.downloadURL = cursor.getString(downloadURLIndex);
        } else {
            soundMeta.downloadURL = null;
        }
        int typeIndex = cursor.getColumnIndex("type");
        if (typeIndex != -1 && !cursor.isNull(typeIndex)) {
            soundMeta.type = cursor.getString(typeIndex);
        } else {
            soundMeta.type = null;
        }
    }

    public final boolean exists(SoundMeta soundMeta, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // The condition comes from getPrimaryConditionClause(SoundMeta) below, so only name takes part in the match.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(SoundMeta.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{getPrimaryConditionClause(soundMeta)}).hasData(wrapper);
    }

    /**
     * A row is identified by name alone, which is the primary key declared in getCreationQuery().
     */
    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(SoundMeta soundMeta) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        clause.and(nameProperty.eq(soundMeta.name));
        return clause;
    }

    /**
     * Backs newInstance(), giving the framework an empty object for loadFromCursor to fill.
     */
    public final SoundMeta newSoundMeta() {
        return new SoundMeta();
    }

}
