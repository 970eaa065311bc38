// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// a Migration with empty before/after hooks.
package com.raizlabs.android.dbflow.sql.migration;

public abstract class BaseMigration implements Migration {

    @Override
    public void onPreMigrate() {
    }

    @Override
    public void onPostMigrate() {
    }
}
