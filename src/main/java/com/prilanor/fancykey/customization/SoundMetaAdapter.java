package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * Maps SoundMeta to the `SoundMeta` table. The column order is name, createdAt, isClicked,
 * displayName, iconURL, downloadURL, type. ALL_COLUMN_PROPERTIES, the INSERT in c(), the CREATE in
 * d() and the bind positions all use this order, so changing a column means changing all four.
 */
public final class SoundMetaAdapter extends com.raizlabs.android.dbflow.structure.e {

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> nameProperty = new com.raizlabs.android.dbflow.sql.language.a.e<String>(SoundMeta.class, "name");

    /**
     * The cast in this callback requires the adapter registered for the table to be a
     * SoundMetaAdapter. Any other type throws ClassCastException when the converter is requested.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.f<Long, Date> createdAtProperty = new com.raizlabs.android.dbflow.sql.language.a.f<Long, Date>(SoundMeta.class
            , "createdAt", true, new com.raizlabs.android.dbflow.sql.language.a.f.a() {
        @Override
        public com.raizlabs.android.dbflow.a.f a(Class<?> table) {
            return ((SoundMetaAdapter)FlowManager.f(table)).createdAtConverter;
        }
    });

    public static final com.raizlabs.android.dbflow.sql.language.a.e<Boolean> isClickedProperty = new com.raizlabs.android.dbflow.sql.language.a.e<Boolean>(SoundMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> displayNameProperty = new com.raizlabs.android.dbflow.sql.language.a.e<String>(SoundMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> iconUrlProperty = new com.raizlabs.android.dbflow.sql.language.a.e<String>(SoundMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> downloadUrlProperty = new com.raizlabs.android.dbflow.sql.language.a.e<String>(SoundMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> typeProperty = new com.raizlabs.android.dbflow.sql.language.a.e<String>(SoundMeta.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.a.b[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.a.b[]{ nameProperty, createdAtProperty, isClickedProperty, displayNameProperty, iconUrlProperty, downloadUrlProperty, typeProperty };

    private final com.raizlabs.android.dbflow.a.d createdAtConverter;

    @Override
    public com.raizlabs.android.dbflow.sql.language.e a(Object model) {
        return a((SoundMeta) model);
    }

    @Override
    public void a(ContentValues contentValues, Object model) {
        a(contentValues, (SoundMeta) model);
    }

    @Override
    public void a(Cursor cursor, Object model) {
        a(cursor, (SoundMeta) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.database.f statement, Object model, int start) {
        a(statement, (SoundMeta) model, start);
    }

    @Override
    public boolean a(Object model, com.raizlabs.android.dbflow.structure.database.g wrapper) {
        return a((SoundMeta) model, wrapper);
    }

    @Override
    public Object f() {
        return newSoundMeta();
    }

    public SoundMetaAdapter(com.raizlabs.android.dbflow.config.d holder, com.raizlabs.android.dbflow.config.c databaseDefinition) {
        super(databaseDefinition);
        // Every createdAt read and write goes through this converter. The cast fails at
        // construction if the converter registered for Date is not of this type.
        createdAtConverter = (com.raizlabs.android.dbflow.a.d) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<SoundMeta> a() {
        return SoundMeta.class;
    }

    @Override
    public final String b() {
        return "`SoundMeta`";
    }

    public final void a(ContentValues contentValues, SoundMeta soundMeta) {
        contentValues.put("`name`", soundMeta.name != null ? soundMeta.name : null);
        // A null createdAt is stored as null without calling the converter.
        contentValues.put("`createdAt`", soundMeta.createdAt != null ? createdAtConverter.a(soundMeta.createdAt) : null);
        // Booleans are stored as 1 or 0, never as SQL NULL.
        contentValues.put("`isClicked`", soundMeta.isClicked ? 1 : 0);
        contentValues.put("`displayName`", soundMeta.displayName != null ? soundMeta.displayName : null);
        contentValues.put("`iconURL`", soundMeta.iconURL != null ? soundMeta.iconURL : null);
        contentValues.put("`downloadURL`", soundMeta.downloadURL != null ? soundMeta.downloadURL : null);
        contentValues.put("`type`", soundMeta.type != null ? soundMeta.type : null);
    }

    /**
     * Positions are 1-based and offset by start. With start 0, name binds at 1 and type at 7,
     * matching the placeholder order in c(). A null field takes the branch that passes only its
     * position.
     */
    public final void a(com.raizlabs.android.dbflow.structure.database.f statement, SoundMeta soundMeta, int start) {
        if (soundMeta.name != null) {
            statement.a(start + 1, soundMeta.name);
        } else {
            statement.a(start + 1);
        }
        Long dateEntry = soundMeta.createdAt != null ? createdAtConverter.a(soundMeta.createdAt) : null;
        if (dateEntry != null) {
            statement.a(start + 2, dateEntry.longValue());
        } else {
            statement.a(start + 2);
        }
        statement.a(start + 3, soundMeta.isClicked ? 1L : 0L);
        if (soundMeta.displayName != null) {
            statement.a(start + 4, soundMeta.displayName);
        } else {
            statement.a(start + 4);
        }
        if (soundMeta.iconURL != null) {
            statement.a(start + 5, soundMeta.iconURL);
        } else {
            statement.a(start + 5);
        }
        if (soundMeta.downloadURL != null) {
            statement.a(start + 6, soundMeta.downloadURL);
        } else {
            statement.a(start + 6);
        }
        if (soundMeta.type != null) {
            statement.a(start + 7, soundMeta.type);
        } else {
            statement.a(start + 7);
        }
    }

    @Override
    public final String c() {
        return "INSERT INTO `SoundMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String d() {
        // name is the primary key, so two rows with the same name conflict.
        return "CREATE TABLE IF NOT EXISTS `SoundMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT, PRIMARY KEY(`name`));";
    }

    /**
     * A column missing from the cursor (index -1) is treated the same as SQL NULL. Strings become
     * null and isClicked becomes false.
     */
    public final void a(Cursor cursor, SoundMeta soundMeta) {
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            soundMeta.name = cursor.getString(nameIndex);
        } else {
            soundMeta.name = null;
        }
        int createdAtIndex = cursor.getColumnIndex("createdAt");
        if (createdAtIndex != -1 && !cursor.isNull(createdAtIndex)) {
            soundMeta.createdAt = createdAtConverter.a(cursor.getLong(createdAtIndex));
        } else {
            // Null is passed through the converter instead of being assigned directly, so
            // createdAt gets whatever the converter returns for null.
            soundMeta.createdAt = createdAtConverter.a((Long) null);
        }
        int isClickedIndex = cursor.getColumnIndex("isClicked");
        if (isClickedIndex != -1 && !cursor.isNull(isClickedIndex)) {
            // Only exactly 1 reads as true; a stored 2 would read as false.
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

    public final boolean a(SoundMeta soundMeta, com.raizlabs.android.dbflow.structure.database.g wrapper) {
        // The condition comes from a(SoundMeta) below, so only name takes part in the match.
        return com.raizlabs.android.dbflow.sql.language.m.b().a(SoundMeta.class)
                .a(new com.raizlabs.android.dbflow.sql.language.l[]{a(soundMeta)}).c(wrapper);
    }

    /**
     * A row is identified by name alone, which is the primary key declared in d().
     */
    public final com.raizlabs.android.dbflow.sql.language.e a(SoundMeta soundMeta) {
        com.raizlabs.android.dbflow.sql.language.e clause = com.raizlabs.android.dbflow.sql.language.e.h();
        clause.a(nameProperty.a(soundMeta.name));
        return clause;
    }

    public final SoundMeta newSoundMeta() {
        return new SoundMeta();
    }

}
