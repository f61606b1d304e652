// Stand-in for the maker's buy-tracker SDK: the SQLite database that holds events until they are
// uploaded.
package com.cs.bd.buytracker.data.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cs.bd.buytracker.data.db.dao.DaoSession;
import com.cs.bd.buytracker.data.db.dao.EventInfoDao;
import com.cs.bd.buytracker.util.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper sInstance;

    private DaoSession daoSession;

    private DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "buy_tracker.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventInfoDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null when the database cannot be opened.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            try {
                daoSession = new DaoSession(getWritableDatabase());
            } catch (SQLException e) {
                DebugLog.error("DatabaseHelper cannot open the database: " + e.getMessage());
            }
        }
        return daoSession;
    }
}
