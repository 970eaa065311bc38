package com.prilanor.fancykey.orm;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * Registers the app's databases with DBFlow: the Date converter the table adapters use for
 * createdAt, and the ThemeSchema database. Passed to FlowConfig.Builder.addDatabaseHolder at
 * start-up.
 */
public final class ThemeSchemaHolder extends DatabaseHolder {

	public ThemeSchemaHolder() {
		typeConverters.put(Date.class, new DateConverter());
		new ThemeSchemaDatabase(this);
	}
}
