/*
 * Hooks a DatabaseManager calls to create the schema and to move it between versions. Each
 * receives the DatabaseHelper, plus the old and new version numbers where they apply.
 */
package com.nornera.android.core.network;

/**
 * Schema callbacks of a {@link DatabaseManager}, run on its {@link DatabaseHelper}.
 */
public interface DatabaseCallbacks
{
    void onCreate(DatabaseHelper helper);

    void onUpgrade(DatabaseHelper helper, int oldVersion, int newVersion);

    void onDowngrade(DatabaseHelper helper, int oldVersion, int newVersion);
}
