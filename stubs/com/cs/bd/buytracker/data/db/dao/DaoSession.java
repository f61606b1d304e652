// Stand-in for the maker's buy-tracker SDK: the DAOs over one open database.
package com.cs.bd.buytracker.data.db.dao;

import android.database.sqlite.SQLiteDatabase;

public class DaoSession {
    private final EventInfoDao eventInfoDao;

    public DaoSession(SQLiteDatabase db) {
        eventInfoDao = new EventInfoDao(db);
    }

    public EventInfoDao getEventInfoDao() {
        return eventInfoDao;
    }
}
