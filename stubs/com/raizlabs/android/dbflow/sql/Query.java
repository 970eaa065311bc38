// Stand-in for the DBFlow library (com.raizlabs.android.dbflow 4.x, not served by the registry):
// anything that renders itself as SQL text.
package com.raizlabs.android.dbflow.sql;

public interface Query {

    String getQuery();
}
