package com.prilanor.fancykey.orm;

import com.prilanor.fancykey.customization.BackgroundMetaTable;
import com.prilanor.fancykey.customization.ButtonMetaTable;
import com.prilanor.fancykey.customization.FontMetaAdapter;
import com.prilanor.fancykey.customization.SoundMetaAdapter;
import com.prilanor.fancykey.customization.SwipeMetaAdapter;
import com.prilanor.fancykey.customization.TapEffectMetaAdapter;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.themes.ThemeMetaProperty;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The ThemeSchema database (file ThemeSchema.db): the ThemeMeta table and the six resource meta
 * tables, each through its adapter. Version 2 adds the hot tag, new tag and category columns to
 * ThemeMeta through ThemeSchema.ThemeMetaColumns.
 */
public final class ThemeSchemaDatabase extends DatabaseDefinition {

	public ThemeSchemaDatabase(DatabaseHolder holder) {
		addModelAdapter(new ThemeMetaProperty(holder, this), holder);
		addModelAdapter(new BackgroundMetaTable(holder, this), holder);
		addModelAdapter(new ButtonMetaTable(holder, this), holder);
		addModelAdapter(new FontMetaAdapter(holder, this), holder);
		addModelAdapter(new TapEffectMetaAdapter(holder, this), holder);
		addModelAdapter(new SwipeMetaAdapter(holder, this), holder);
		addModelAdapter(new SoundMetaAdapter(holder, this), holder);
		addMigration(2, new ThemeSchema.ThemeMetaColumns(ThemeMeta.class));
	}

	@Override
	public Class<?> getAssociatedDatabaseClassFile() {
		return ThemeSchema.class;
	}

	@Override
	public String getDatabaseName() {
		return "ThemeSchema";
	}

	@Override
	public int getDatabaseVersion() {
		return 2;
	}
}
