/*
 * Keeps one SQLite database per chat user with a single table of contact user names. The file name
 * comes from the user that DemoHelper reports when the helper is first built. closeDB has to run
 * before the current user changes, so that the next call opens the new user's file. Every public
 * method is synchronized on the one shared instance, so reads, saves and closing never interleave.
 */
package com.eltelix.edu.teacher.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltelix.edu.teacher.chat.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat user's own database ("<user>_demo.db") holding the contacts. It is opened on first use
 * for the current chat user and closed by closeDB, e.g. before another user logs in.
 */
public class DemoDBManager {

    private static final String TABLE_CONTACTS = "uers";
    private static final String COLUMN_USERNAME = "username";

    private static DemoDBManager instance;
    /**
     * Null until first use and again after closeDB; while it is set, it fixes which user's file
     * every call reads and writes.
     */
    private SQLiteOpenHelper dbHelper;

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            Context context = DemoHelper.getInstance().getContext();
            // Version 1 with an empty onUpgrade, so the table is created only when the file does
            // not exist yet.
            dbHelper = new SQLiteOpenHelper(context, DemoHelper.getInstance().getCurrentUsernName() + "_demo.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper.getWritableDatabase();
    }

    public synchronized Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
        // No selection or order is given, so every row is read. The username is the primary key,
        // so each name appears once in the map.
        Cursor cursor = getDatabase().query(TABLE_CONTACTS, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
                users.put(username, new EaseUser(username));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public synchronized void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USERNAME, user.getUsername());
        // replace inserts or overwrites by primary key, so saving an existing contact again leaves
        // one row instead of failing.
        getDatabase().replace(TABLE_CONTACTS, null, values);
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            // Clearing the helper makes the next getDatabase build a fresh one for whichever user
            // is current at that moment.
            dbHelper = null;
        }
    }
}
