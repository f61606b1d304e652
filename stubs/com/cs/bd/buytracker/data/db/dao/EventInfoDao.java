// Stand-in for the maker's buy-tracker SDK: the table of events waiting for upload.
package com.cs.bd.buytracker.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventInfoDao {
    private static final String TABLE = "event_info";
    private static final Gson GSON = new Gson();

    private final SQLiteDatabase db;

    EventInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " timestamp INTEGER, params TEXT, delayed INTEGER)");
    }

    /**
     * Stores the event, sets its id and returns it; -1 when the insert fails.
     */
    public long insert(EventInfo event) {
        ContentValues values = new ContentValues();
        values.put("type", event.getType());
        values.put("timestamp", event.getTimestamp());
        values.put("params", GSON.toJson(event.getParams()));
        values.put("delayed", event.isDelayed() ? 1 : 0);
        long id = db.insert(TABLE, null, values);
        if (id != -1) {
            event.setId(id);
        }
        return id;
    }

    public List<EventInfo> loadAll() {
        List<EventInfo> events = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "type", "timestamp", "params", "delayed"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                EventInfo event = new EventInfo(cursor.getString(1), cursor.getLong(2),
                        GSON.fromJson(cursor.getString(3), String[].class));
                event.setId(cursor.getLong(0));
                event.setIsDelayed(cursor.getInt(4) != 0);
                events.add(event);
            }
        }
        return events;
    }

    public void deleteByKey(Long id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
