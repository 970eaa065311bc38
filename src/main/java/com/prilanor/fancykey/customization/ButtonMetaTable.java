/*
 * Maps ButtonMeta objects to rows of the ButtonMeta SQLite table through DBFlow's ModelAdapter. It
 * supplies the create and insert SQL, writes a model's nine fields into a prepared statement or a
 * ContentValues, and reads them back from a cursor. The createdAt Date passes through a
 * DateConverter that the constructor takes from the DatabaseHolder; every bind and load method and
 * the CREATED_AT property share it. The untyped overrides cast Object to ButtonMeta and forward to
 * the typed methods. An existence check runs a count query on name, the primary key.
 */
package com.prilanor.fancykey.customization;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * Maps ButtonMeta to the `ButtonMeta` table. Column order and positions in getCompiledStatementQuery(), the bind methods
 * and ALL_PROPERTIES must stay the same, and `name` is the only key.
 */
public final class ButtonMetaTable extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    @Override
    public final Class<ButtonMeta> getModelClass() {
      return ButtonMeta.class;
    }

    @Override
    public final String getTableName() {
      return "`ButtonMeta`";
    }

    @Override
    public final String getCompiledStatementQuery() {
      // There are nine placeholders, and bindToStatement fills placeholder k at index k + start.
      // With start 0, name goes to 1, createdAt to 2 and officialButtonHasColorItem to 9.
      return "INSERT INTO `ButtonMeta`(`name`,`createdAt`,`isClicked`,`displayName`,`iconURL`,`downloadURL`,`type`,`isOfficial`,`officialButtonHasColorItem`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
      // IF NOT EXISTS makes this a no-op on a database that already has the table. The three
      // booleans are stored as INTEGER 0 or 1.
      return "CREATE TABLE IF NOT EXISTS `ButtonMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`displayName` TEXT,`iconURL` TEXT,`downloadURL` TEXT,`type` TEXT,`isOfficial` INTEGER,`officialButtonHasColorItem` INTEGER, PRIMARY KEY(`name`));";
    }

    // Untyped adapter entry points, forwarding to the typed ButtonMeta versions
    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
      // Each untyped entry point casts without checking, so passing anything other than a
      // ButtonMeta throws ClassCastException.
      return getPrimaryConditionClause((ButtonMeta) model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
      // Inserts made through ContentValues use exactly the same column mapping as
      // bindToContentValues.
      bindToContentValues(contentValues, (ButtonMeta) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
      loadFromCursor(cursor, (ButtonMeta) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
      // The caller's start offset is passed through unchanged, so the placeholder positions shift
      // together.
      bindToStatement(statement, (ButtonMeta) model, start);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
      return existsInDatabase((ButtonMeta) model, databaseWrapper);
    }


    /**
     * NAME is the only property used in the primary-key clause, so it decides both existence
     * checks and row matching.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<String>((Class<?>) ButtonMeta.class, "name");

    /**
     * The converter comes from the adapter instance, not from a static field. Whatever
     * FlowManager.getInstanceAdapter returns for the table must be a ButtonMetaTable, or the cast fails.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, java.util.Date> CREATED_AT = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, java.util.Date>((Class<?>) ButtonMeta.class, "createdAt", true,
    new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
      return ((ButtonMetaTable)FlowManager.getInstanceAdapter(table)).dateConverter;
    }
  });

    /**
     * The Boolean properties compare against the 0/1 integers written by the bind methods.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_CLICKED = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>((Class<?>) ButtonMeta.class, "isClicked");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DISPLAY_NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<String>((Class<?>) ButtonMeta.class, "displayName");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ICON_URL = new com.raizlabs.android.dbflow.sql.language.property.Property<String>((Class<?>) ButtonMeta.class, "iconURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> DOWNLOAD_URL = new com.raizlabs.android.dbflow.sql.language.property.Property<String>((Class<?>) ButtonMeta.class, "downloadURL");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> TYPE = new com.raizlabs.android.dbflow.sql.language.property.Property<String>((Class<?>) ButtonMeta.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_OFFICIAL = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>((Class<?>) ButtonMeta.class, "isOfficial");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> OFFICIAL_BUTTON_HAS_COLOR_ITEM = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>((Class<?>) ButtonMeta.class, "officialButtonHasColorItem");

    /**
     * Positions are 1-based and offset by start. Each String field binds SQL NULL when it is null.
     * The three booleans always bind 1 or 0. For example, isClicked true with start 0 binds 1L at
     * index 3.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, ButtonMeta model, int start) {
      if (model.name != null) {
        statement.bindString(1 + start, model.name);
      }
      else {
        statement.bindNull(1 + start);
      }

      // A null Date never reaches the converter; the column is then bound as NULL. Otherwise the
      // Long that the converter returns is bound.
      java.lang.Long dateTimecreatedAtRef = null;
      if (model.createdAt != null) {
        dateTimecreatedAtRef = dateConverter.getDBValue(model.createdAt);
      }
      if (dateTimecreatedAtRef != null) {
        statement.bindLong(2 + start, dateTimecreatedAtRef.longValue());
      }
      else {
        statement.bindNull(2 + start);
      }

      // isClicked is a primitive, so there is no null branch here.
      statement.bindLong(3 + start, model.isClicked ? 1L : 0L);

      if (model.displayName != null) {
        statement.bindString(4 + start, model.displayName);
      }
      else {
        statement.bindNull(4 + start);
      }

      if (model.iconURL != null) {
        statement.bindString(5 + start, model.iconURL);
      }
      else {
        statement.bindNull(5 + start);
      }

      if (model.downloadURL != null) {
        statement.bindString(6 + start, model.downloadURL);
      }
      else {
        statement.bindNull(6 + start);
      }

      if (model.type != null) {
        statement.bindString(7 + start, model.type);
      }
      else {
        statement.bindNull(7 + start);
      }

      // The last two columns are read through getters, while the earlier ones read fields
      // directly.
      statement.bindLong(8 + start, model.isOfficial() ? 1L : 0L);

      statement.bindLong(9 + start, model.isOfficialButtonHasColorItem() ? 1L : 0L);
    }

    /**
     * The keys are the backtick-quoted column names from the creation query. Only the names matter
     * here, not the positions. Null values are stored explicitly with putNull, so the key is
     * always present.
     */
    public final void bindToContentValues(ContentValues contentValues, ButtonMeta model) {
      if (model.name != null) {
        contentValues.put("`name`", model.name);
      }
      else {
        contentValues.putNull("`name`");
      }

      // This applies the same null rule as bindToStatement: a null Date puts NULL without calling
      // the converter.
      java.lang.Long dateTimecreatedAtRef = null;
      if (model.createdAt != null) {
        dateTimecreatedAtRef = dateConverter.getDBValue(model.createdAt);
      }
      if (dateTimecreatedAtRef != null) {
        contentValues.put("`createdAt`", dateTimecreatedAtRef);
      }
      else {
        contentValues.putNull("`createdAt`");
      }

      // Booleans go in as the Integer 1 or 0, matching the statement path.
      contentValues.put("`isClicked`", model.isClicked ? 1 : 0);

      if (model.displayName != null) {
        contentValues.put("`displayName`", model.displayName);
      }
      else {
        contentValues.putNull("`displayName`");
      }

      if (model.iconURL != null) {
        contentValues.put("`iconURL`", model.iconURL);
      }
      else {
        contentValues.putNull("`iconURL`");
      }

      if (model.downloadURL != null) {
        contentValues.put("`downloadURL`", model.downloadURL);
      }
      else {
        contentValues.putNull("`downloadURL`");
      }

      if (model.type != null) {
        contentValues.put("`type`", model.type);
      }
      else {
        contentValues.putNull("`type`");
      }

      contentValues.put("`isOfficial`", model.isOfficial() ? 1 : 0);

      contentValues.put("`officialButtonHasColorItem`", model.isOfficialButtonHasColorItem() ? 1 : 0);
    }

    /**
     * Columns are looked up by unquoted name. A column absent from the cursor (index -1) or
     * holding NULL resets the field to null or false. A model reused across rows therefore never
     * keeps an old value, and a projection that omits columns clears those fields.
     */
    public final void loadFromCursor(Cursor cursor, ButtonMeta model) {
      int index_name = cursor.getColumnIndex("name");
      if (index_name != -1 && !cursor.isNull(index_name)) {
        model.name = cursor.getString(index_name);
      }
      else {
        model.name = null;
      }

      int index_createdAt = cursor.getColumnIndex("createdAt");
      if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
        // The stored long is boxed and handed to the converter to rebuild the Date.
        model.createdAt = dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_createdAt)));
      }
      else {
        // For a missing or NULL column, the converter is asked for the value of a null Long
        // instead of createdAt being set to null directly.
        model.createdAt = dateConverter.getModelValue((Long) null);
      }

      int index_isClicked = cursor.getColumnIndex("isClicked");
      if (index_isClicked != -1 && !cursor.isNull(index_isClicked)) {
        // Only exactly 1 reads as true; stored values such as 2 or -1 read as false.
        model.isClicked = cursor.getInt(index_isClicked) == 1;
      }
      else {
        model.isClicked = false;
      }

      int index_displayName = cursor.getColumnIndex("displayName");
      if (index_displayName != -1 && !cursor.isNull(index_displayName)) {
        model.displayName = cursor.getString(index_displayName);
      }
      else {
        model.displayName = null;
      }

      int index_iconURL = cursor.getColumnIndex("iconURL");
      if (index_iconURL != -1 && !cursor.isNull(index_iconURL)) {
        model.iconURL = cursor.getString(index_iconURL);
      }
      else {
        model.iconURL = null;
      }

      int index_downloadURL = cursor.getColumnIndex("downloadURL");
      if (index_downloadURL != -1 && !cursor.isNull(index_downloadURL)) {
        model.downloadURL = cursor.getString(index_downloadURL);
      }
      else {
        model.downloadURL = null;
      }

      int index_type = cursor.getColumnIndex("type");
      if (index_type != -1 && !cursor.isNull(index_type)) {
        model.type = cursor.getString(index_type);
      }
      else {
        model.type = null;
      }

      int index_isOfficial = cursor.getColumnIndex("isOfficial");
      if (index_isOfficial != -1 && !cursor.isNull(index_isOfficial)) {
        // The setters mirror the getters used when binding these two columns.
        model.setOfficial(cursor.getInt(index_isOfficial) == 1);
      }
      else {
        model.setOfficial(false);
      }

      int index_officialButtonHasColorItem = cursor.getColumnIndex("officialButtonHasColorItem");
      if (index_officialButtonHasColorItem != -1 && !cursor.isNull(index_officialButtonHasColorItem)) {
        model.setOfficialButtonHasColorItem(cursor.getInt(index_officialButtonHasColorItem) == 1);
      }
      else {
        model.setOfficialButtonHasColorItem(false);
      }
    }

    /**
     * This runs a count query filtered by the name clause. It yields true when at least one row
     * has the model's name.
     */
    public final boolean existsInDatabase(ButtonMeta model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
      return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(ButtonMeta.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(ButtonMeta model) {
      com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
      // Matches PRIMARY KEY(`name`) in getCreationQuery().
      clause.and(NAME.eq(model.name));
      return clause;
    }

    /**
     * The result is an empty model meant to be filled by loadFromCursor.
     */
    public final ButtonMeta newInstance() {
      return new ButtonMeta();
    }

    /**
     * The converter is set once in the constructor and shared by the bind methods, the load method
     * and the CREATED_AT converter getter.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

    /**
     * Same order as the columns in getCompiledStatementQuery() and getCreationQuery().
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_PROPERTIES = {NAME,CREATED_AT,IS_CLICKED,DISPLAY_NAME,ICON_URL,DOWNLOAD_URL,TYPE,IS_OFFICIAL,OFFICIAL_BUTTON_HAS_COLOR_ITEM};

    /**
     * The holder must return a DateConverter for Date, or the cast here throws ClassCastException.
     * If it returns null, the first non-null createdAt bind or any load fails with
     * NullPointerException.
     */
    public ButtonMetaTable(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
      super(databaseDefinition);
      dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter)holder.getTypeConverterForClass(java.util.Date.class);
    }

}
