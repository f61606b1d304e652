/*
 * Gives each database model the helper it queries through, and a cursor close it can call on any
 * exit path.
 */
package com.torvetec.module.framework.base.model.local.database;

import android.database.Cursor;

/**
 * DAO base over a BaseDatabaseHelper.
 */
public abstract class BaseDatabaseModel implements LocalDatabase {
    protected BaseDatabaseHelper databaseHelper;

    public BaseDatabaseModel(BaseDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Null and already closed cursors are skipped.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
