/*
 * Maps ThemeMeta objects to and from rows of a SQLite table through the DBFlow ModelAdapter
 * contract. Writes go either through bindToInsertValues into ContentValues or through
 * bindToInsertStatement into a statement compiled from getCompiledStatementQuery. Reads go through
 * loadFromCursor into an instance made by newInstance. Booleans travel as 1/0 integers, and the
 * Date in createdAt passes through a DateConverter as a Long, so the write and read paths must
 * apply the same conversions. The converter is taken from the DatabaseHolder in the constructor
 * and is also reached by the static createdAtProperty through the adapter that FlowManager
 * returns. Row identity for exists rests only on name.
 */
package com.prilanor.fancykey.themes;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;

/**
 * Adapter between ThemeMeta and the `ThemeMeta` table, with 19 columns keyed by `name`.
 * allColumnProperties, the INSERT text in getCompiledStatementQuery(), the CREATE text in getCreationQuery() and the offsets
 * start+1..start+19 all share one column order. Changing one without the others puts values in the
 * wrong columns.
 */
public final class ThemeMetaProperty extends com.raizlabs.android.dbflow.structure.ModelAdapter<ThemeMeta> {
  /**
   * Key column: getPrimaryConditionClause builds its condition from this property alone, and
   * getCreationQuery declares `name` as the PRIMARY KEY.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> nameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "name");

  /**
   * Typed as Long on the database side and Date on the model side. The converter is not held in
   * this static field; the getter fetches it from the registered adapter instance, because a
   * static initializer cannot reach the per-instance createdAtConverter directly.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> createdAtProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(ThemeMeta.class, "createdAt", true,
      new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
          // The cast assumes FlowManager.getInstanceAdapter returns this adapter class for the ThemeMeta table. Any
          // other result throws ClassCastException.
          return ((ThemeMetaProperty)FlowManager.getInstanceAdapter(table)).createdAtConverter;
        }
      });

  /**
   * Boolean columns such as this one are stored as INTEGER 1 or 0; loadFromCursor reads them back
   * with an exact comparison against 1.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> isClickedProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "isClicked");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> previewUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "previewURL");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> themeTitleProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "themeTitle");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> packageUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "packageURL");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> iconUrlProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "iconURL");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> packageSizeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "packageSize");

  /**
   * Backed by a primitive int field, so it is never written as NULL, and a NULL or missing column
   * reads back as 0.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty minVersionRequiredProperty = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(ThemeMeta.class, "minVersionRequired");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> themeInCarouselProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "themeInCarousel");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> fontNameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "fontName");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> soundNameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "soundName");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> tapEffectProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "tapEffect");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> swipeEffectProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "swipeEffect");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> backgroundEffectProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "backgroundEffect");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> themeAppProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "themeApp");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> hotTagProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "hotTag");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> newTagProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "newTag");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> categoryProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ThemeMeta.class, "category");

  /**
   * Same order as the column lists in getCompiledStatementQuery() and getCreationQuery().
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumnProperties = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{nameProperty,createdAtProperty,isClickedProperty,previewUrlProperty,themeTitleProperty,packageUrlProperty,iconUrlProperty,packageSizeProperty,minVersionRequiredProperty,themeInCarouselProperty,fontNameProperty,soundNameProperty,tapEffectProperty,swipeEffectProperty,backgroundEffectProperty,themeAppProperty,hotTagProperty,newTagProperty,categoryProperty};

  /**
   * Set once in the constructor from the database holder. Both write paths, loadFromCursor and
   * createdAtProperty's getter use it, so every Date conversion in this adapter goes through this
   * one converter.
   */
  private final com.raizlabs.android.dbflow.converter.DateConverter createdAtConverter;

  @Override
  public final Class<ThemeMeta> getModelClass() {
    return ThemeMeta.class;
  }

  @Override
  public final String getTableName() {
    // The returned name includes backticks, matching the quoted identifiers in the SQL strings
    // below.
    return "`ThemeMeta`";
  }

  @Override
  public final void bindToInsertValues(final ContentValues values, final ThemeMeta model) {
    // Keys are backtick-quoted column names. A null field is still put, with a null value, so the
    // ContentValues always carries all 19 columns.
    values.put("`name`", model.name != null ? model.name : null);
    // The Date is converted to its Long database form before storing; a null createdAt stays null
    // without calling the converter.
    Long createdAtValue = model.createdAt != null ? createdAtConverter.getDBValue(model.createdAt) : null;
    values.put("`createdAt`", createdAtValue == null ? null : createdAtValue);
    // Boolean fields become 1 or 0 because SQLite has no boolean type; bindToInsertStatement uses
    // the same mapping with 1L and 0L.
    values.put("`isClicked`", model.isClicked ? 1 : 0);
    values.put("`previewURL`", model.previewURL != null ? model.previewURL : null);
    values.put("`themeTitle`", model.themeTitle != null ? model.themeTitle : null);
    values.put("`packageURL`", model.packageURL != null ? model.packageURL : null);
    values.put("`iconURL`", model.iconURL != null ? model.iconURL : null);
    values.put("`packageSize`", model.packageSize != null ? model.packageSize : null);
    // Primitive int, so no null check is needed, and an unset field is written as 0.
    values.put("`minVersionRequired`", model.minVersionRequired);
    values.put("`themeInCarousel`", model.themeInCarousel ? 1 : 0);
    values.put("`fontName`", model.fontName != null ? model.fontName : null);
    values.put("`soundName`", model.soundName != null ? model.soundName : null);
    values.put("`tapEffect`", model.tapEffect != null ? model.tapEffect : null);
    values.put("`swipeEffect`", model.swipeEffect != null ? model.swipeEffect : null);
    values.put("`backgroundEffect`", model.backgroundEffect != null ? model.backgroundEffect : null);
    values.put("`themeApp`", model.themeApp != null ? model.themeApp : null);
    values.put("`hotTag`", model.hotTag ? 1 : 0);
    values.put("`newTag`", model.newTag ? 1 : 0);
    values.put("`category`", model.category != null ? model.category : null);
  }

  @Override
  public final void bindToInsertStatement(
      final com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, final ThemeMeta model, final int start) {
    // The parameter index is start plus the column's position, and SQLite parameters are 1-based.
    // With start 0, `name` binds at 1 and `category` at 19; a start of 5 shifts them to 6 and 24.
    if (model.name != null) {
      sqLiteStatement.bindString(start + 1, model.name);
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
    // Same Date-to-Long conversion as bindToInsertValues. A null date binds NULL at start + 2, so
    // each of the 19 positions gets a value on every call, nulls included.
    Long c = (model.createdAt != null ? createdAtConverter.getDBValue(model.createdAt) : null);
    if (c != null) {
      sqLiteStatement.bindLong(start + 2, c.longValue());
    } else {
      sqLiteStatement.bindNull(start + 2);
    }
    // The boolean is written as 1L or 0L; loadFromCursor's comparison with 1 turns it back into
    // the same boolean.
    sqLiteStatement.bindLong(start + 3, model.isClicked ? 1L : 0L);
    if (model.previewURL != null) {
      sqLiteStatement.bindString(start + 4, model.previewURL);
    } else {
      sqLiteStatement.bindNull(start + 4);
    }
    if (model.themeTitle != null) {
      sqLiteStatement.bindString(start + 5, model.themeTitle);
    } else {
      sqLiteStatement.bindNull(start + 5);
    }
    if (model.packageURL != null) {
      sqLiteStatement.bindString(start + 6, model.packageURL);
    } else {
      sqLiteStatement.bindNull(start + 6);
    }
    if (model.iconURL != null) {
      sqLiteStatement.bindString(start + 7, model.iconURL);
    } else {
      sqLiteStatement.bindNull(start + 7);
    }
    if (model.packageSize != null) {
      sqLiteStatement.bindString(start + 8, model.packageSize);
    } else {
      sqLiteStatement.bindNull(start + 8);
    }
    // Written unconditionally; the primitive int widens to long for bindLong.
    sqLiteStatement.bindLong(start + 9, model.minVersionRequired);
    sqLiteStatement.bindLong(start + 10, model.themeInCarousel ? 1L : 0L);
    if (model.fontName != null) {
      sqLiteStatement.bindString(start + 11, model.fontName);
    } else {
      sqLiteStatement.bindNull(start + 11);
    }
    if (model.soundName != null) {
      sqLiteStatement.bindString(start + 12, model.soundName);
    } else {
      sqLiteStatement.bindNull(start + 12);
    }
    if (model.tapEffect != null) {
      sqLiteStatement.bindString(start + 13, model.tapEffect);
    } else {
      sqLiteStatement.bindNull(start + 13);
    }
    if (model.swipeEffect != null) {
      sqLiteStatement.bindString(start + 14, model.swipeEffect);
    } else {
      sqLiteStatement.bindNull(start + 14);
    }
    if (model.backgroundEffect != null) {
      sqLiteStatement.bindString(start + 15, model.backgroundEffect);
    } else {
      sqLiteStatement.bindNull(start + 15);
    }
    if (model.themeApp != null) {
      sqLiteStatement.bindString(start + 16, model.themeApp);
    } else {
      sqLiteStatement.bindNull(start + 16);
    }
    // Positions 17 and 18 must match `hotTag` and `newTag` in the INSERT column list; swapping
    // them would silently exchange the two flags in stored rows.
    sqLiteStatement.bindLong(start + 17, model.hotTag ? 1L : 0L);
    sqLiteStatement.bindLong(start + 18, model.newTag ? 1L : 0L);
    // Last position, start + 19. It matches the nineteenth placeholder in
    // getCompiledStatementQuery.
    if (model.category != null) {
      sqLiteStatement.bindString(start + 19, model.category);
    } else {
      sqLiteStatement.bindNull(start + 19);
    }
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Nineteen placeholders, one for each position bound by bindToInsertStatement. It is a plain
    // INSERT with no conflict clause, so a second row with an existing `name` violates the primary
    // key instead of replacing the stored row.
    return "INSERT INTO `ThemeMeta`(`name`,`createdAt`,`isClicked`,`previewURL`,`themeTitle`,`packageURL`,`iconURL`,`packageSize`,`minVersionRequired`,`themeInCarousel`,`fontName`,`soundName`,`tapEffect`,`swipeEffect`,`backgroundEffect`,`themeApp`,`hotTag`,`newTag`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op when the table is already present, which also
    // means an existing table keeps its current columns. Only `name` is constrained; no column has
    // NOT NULL or a default.
    return "CREATE TABLE IF NOT EXISTS `ThemeMeta`(`name` TEXT,`createdAt` TEXT,`isClicked` INTEGER,`previewURL` TEXT,`themeTitle` TEXT,`packageURL` TEXT,`iconURL` TEXT,`packageSize` TEXT,`minVersionRequired` INTEGER,`themeInCarousel` INTEGER,`fontName` TEXT,`soundName` TEXT,`tapEffect` TEXT,`swipeEffect` TEXT,`backgroundEffect` TEXT,`themeApp` TEXT,`hotTag` INTEGER,`newTag` INTEGER,`category` TEXT, PRIMARY KEY(`name`));";
  }

  public ThemeMetaProperty(final com.raizlabs.android.dbflow.config.DatabaseHolder holder,
      final com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast assumes the holder registers a DateConverter for Date; any other converter type
    // throws ClassCastException during construction.
    createdAtConverter = (com.raizlabs.android.dbflow.converter.DateConverter) holder
        .getTypeConverterForClass(Date.class);
  }

  @Override
  public final void loadFromCursor(final Cursor cursor, final ThemeMeta model) {
    // Lookup is by the unquoted column name, so any cursor whose projection uses these names
    // works. getColumnIndex returns -1 when the column is absent.
    int index_name = cursor.getColumnIndex("name");
    // A missing column and a SQL NULL both fall back to the field's default (null, false or 0).
    // With a partial projection, the fields that are not selected are reset rather than kept from
    // earlier values.
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if(index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      // The Long read from the column is turned back into a Date by the same converter used on
      // write.
      model.createdAt = createdAtConverter.getModelValue(Long.valueOf(cursor.getLong(index_createdAt)));
    } else {
      // Null goes through the converter instead of being assigned directly, so the converter
      // decides the model value for a missing date.
      model.createdAt = createdAtConverter.getModelValue((Long) null);
    }
    int index_isClicked = cursor.getColumnIndex("isClicked");
    if(index_isClicked != -1 && !cursor.isNull(index_isClicked)) {
      // Only exactly 1 reads as true: a stored 2 or -1 gives false, unlike a plain nonzero test.
      // The other boolean columns follow the same rule.
      model.isClicked = cursor.getInt(index_isClicked) == 1;
    } else {
      model.isClicked = false;
    }
    int index_previewURL = cursor.getColumnIndex("previewURL");
    if(index_previewURL != -1 && !cursor.isNull(index_previewURL)) {
      model.previewURL = cursor.getString(index_previewURL);
    } else {
      model.previewURL = null;
    }
    int index_themeTitle = cursor.getColumnIndex("themeTitle");
    if(index_themeTitle != -1 && !cursor.isNull(index_themeTitle)) {
      model.themeTitle = cursor.getString(index_themeTitle);
    } else {
      model.themeTitle = null;
    }
    int index_packageURL = cursor.getColumnIndex("packageURL");
    if(index_packageURL != -1 && !cursor.isNull(index_packageURL)) {
      model.packageURL = cursor.getString(index_packageURL);
    } else {
      model.packageURL = null;
    }
    int index_iconURL = cursor.getColumnIndex("iconURL");
    if(index_iconURL != -1 && !cursor.isNull(index_iconURL)) {
      model.iconURL = cursor.getString(index_iconURL);
    } else {
      model.iconURL = null;
    }
    int index_packageSize = cursor.getColumnIndex("packageSize");
    if(index_packageSize != -1 && !cursor.isNull(index_packageSize)) {
      model.packageSize = cursor.getString(index_packageSize);
    } else {
      model.packageSize = null;
    }
    int index_minVersionRequired = cursor.getColumnIndex("minVersionRequired");
    if(index_minVersionRequired != -1 && !cursor.isNull(index_minVersionRequired)) {
      // A NULL or absent column gives 0, which is also the Java default for this int field.
      model.minVersionRequired = cursor.getInt(index_minVersionRequired);
    } else {
      model.minVersionRequired = 0;
    }
    int index_themeInCarousel = cursor.getColumnIndex("themeInCarousel");
    if(index_themeInCarousel != -1 && !cursor.isNull(index_themeInCarousel)) {
      model.themeInCarousel = cursor.getInt(index_themeInCarousel) == 1;
    } else {
      model.themeInCarousel = false;
    }
    int index_fontName = cursor.getColumnIndex("fontName");
    if(index_fontName != -1 && !cursor.isNull(index_fontName)) {
      model.fontName = cursor.getString(index_fontName);
    } else {
      model.fontName = null;
    }
    int index_soundName = cursor.getColumnIndex("soundName");
    if(index_soundName != -1 && !cursor.isNull(index_soundName)) {
      model.soundName = cursor.getString(index_soundName);
    } else {
      model.soundName = null;
    }
    int index_tapEffect = cursor.getColumnIndex("tapEffect");
    if(index_tapEffect != -1 && !cursor.isNull(index_tapEffect)) {
      model.tapEffect = cursor.getString(index_tapEffect);
    } else {
      model.tapEffect = null;
    }
    int index_swipeEffect = cursor.getColumnIndex("swipeEffect");
    if(index_swipeEffect != -1 && !cursor.isNull(index_swipeEffect)) {
      model.swipeEffect = cursor.getString(index_swipeEffect);
    } else {
      model.swipeEffect = null;
    }
    int index_backgroundEffect = cursor.getColumnIndex("backgroundEffect");
    if(index_backgroundEffect != -1 && !cursor.isNull(index_backgroundEffect)) {
      model.backgroundEffect = cursor.getString(index_backgroundEffect);
    } else {
      model.backgroundEffect = null;
    }
    int index_themeApp = cursor.getColumnIndex("themeApp");
    if(index_themeApp != -1 && !cursor.isNull(index_themeApp)) {
      model.themeApp = cursor.getString(index_themeApp);
    } else {
      model.themeApp = null;
    }
    int index_hotTag = cursor.getColumnIndex("hotTag");
    if(index_hotTag != -1 && !cursor.isNull(index_hotTag)) {
      model.hotTag = cursor.getInt(index_hotTag) == 1;
    } else {
      model.hotTag = false;
    }
    int index_newTag = cursor.getColumnIndex("newTag");
    if(index_newTag != -1 && !cursor.isNull(index_newTag)) {
      model.newTag = cursor.getInt(index_newTag) == 1;
    } else {
      model.newTag = false;
    }
    int index_category = cursor.getColumnIndex("category");
    if(index_category != -1 && !cursor.isNull(index_category)) {
      model.category = cursor.getString(index_category);
    } else {
      model.category = null;
    }
  }

  @Override
  public final ThemeMeta newInstance() {
    // Plain no-argument construction; the fields keep ThemeMeta's own defaults until
    // loadFromCursor or a caller sets them.
    final ThemeMeta model = new ThemeMeta();
    return model;
  }

  @Override
  public final boolean exists(final ThemeMeta model,
      final com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    // The condition comes from getPrimaryConditionClause(model), so only `name` decides which row is matched.
    return SQLite.selectCountOf().from(ThemeMeta.class).where(new SQLOperator[]{getPrimaryConditionClause(model)}).hasData(wrapper);
  }

  @Override
  public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(final ThemeMeta model) {
    // A fresh group is built on each call and holds only `name` = model.name. Rows are therefore
    // told apart by this single column.
    final com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
    clause.and(nameProperty.eq(model.name));
    return clause;
  }
}
