/*
 * Each RecordsDao is bound to one user name and filters every query and delete by it, so several
 * users share the records table in search_records.db. addRecords deletes any row for the keyword
 * before inserting a fresh one stamped with the current time. This keeps each keyword unique per
 * user and ordered by recency, and getRecordsByNumber reads them back newest first. Every write
 * ends in changed(), which calls the registered listener synchronously on the caller's thread.
 */
package com.zendanor.app.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history of one user name, kept in SQLite. A keyword appears once; adding it again moves it
 * to the top. The NotifyDataChanged listener is called after every change.
 */
public class RecordsDao {

    /** Told that the stored records changed. */
    public interface NotifyDataChanged {
        void notifyDataChanged();
    }

    private static final String DB_NAME = "search_records.db";
    private static final String TABLE = "records";

    private final SQLiteOpenHelper helper;
    private final String username;
    private NotifyDataChanged listener;

    public RecordsDao(Context context, String username) {
        this.username = username;
        // The application context keeps the helper from holding an Activity. The database file
        // opens lazily on the first get*Database call, and onCreate runs only when the file
        // doesn't exist yet.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " username TEXT, keyword TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores keyword as the newest record, replacing an older copy of it. */
    public void addRecords(String keyword) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first makes a repeated keyword move to the top instead of duplicating. For
        // example, adding "tea", "milk", then "tea" again leaves tea first and milk second.
        db.delete(TABLE, "username = ? AND keyword = ?", new String[]{username, keyword});
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("keyword", keyword);
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
        changed();
    }

    /** Up to number keywords, newest first. */
    public List<String> getRecordsByNumber(int number) {
        List<String> list = new ArrayList<>();
        // id DESC breaks ties when two records share a millisecond, keeping the later insert
        // first. The limit caps rows at number: 0 gives an empty list, and a negative value means
        // no limit in SQLite.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"keyword"},
                "username = ?", new String[]{username}, null, null, "time DESC, id DESC",
                String.valueOf(number));
        // Closing in finally releases the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes the keyword for this user only, and notifies the listener even when no row matched.
     */
    public void deleteRecord(String keyword) {
        helper.getWritableDatabase().delete(TABLE, "username = ? AND keyword = ?",
                new String[]{username, keyword});
        changed();
    }

    /**
     * Clears this user name's whole history; rows of other user names stay.
     */
    public void deleteUsernameAllRecords() {
        helper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{username});
        changed();
    }

    /**
     * A later add or query reopens the database through the same helper.
     */
    public void closeDatabase() {
        helper.close();
    }

    public void setNotifyDataChanged(NotifyDataChanged listener) {
        this.listener = listener;
    }

    public void removeNotifyDataChanged() {
        listener = null;
    }

    private void changed() {
        if (listener != null) {
            listener.notifyDataChanged();
        }
    }
}
