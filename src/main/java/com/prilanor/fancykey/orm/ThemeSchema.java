/*
 * Migration for the ThemeMeta table that adds two integer columns and one text column before the
 * migration runs, taking each column name from the generated property, so renaming a field in
 * ThemeMeta changes the column added here.
 */
package com.prilanor.fancykey.orm;

import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.themes.ThemeMetaProperty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class ThemeSchema {

	public static class ThemeMetaColumns extends AlterTableMigration<ThemeMeta> {

		public ThemeMetaColumns(Class<ThemeMeta> model) {
			super(model);
		}

		@Override
		public void onPreMigrate() {
			addColumn(SQLiteType.INTEGER, ThemeMetaProperty.hotTagProperty.getNameAlias().nameRaw());
			addColumn(SQLiteType.INTEGER, ThemeMetaProperty.newTagProperty.getNameAlias().nameRaw());
			addColumn(SQLiteType.TEXT, ThemeMetaProperty.categoryProperty.getNameAlias().nameRaw());
		}
	}
}
