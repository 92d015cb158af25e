/*
 * Keeps one SQLite database file per record name, each with a records table of name, image url,
 * two extras and a type. Callers get a shared helper from getInstance and look rows up by name and
 * type. addOrRecords updates a matching row or inserts one, while addRecords always inserts. Lists
 * come back newest first.
 */
package com.brinevan.anyutube.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinevan.anyutube.entity.RecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named records kept in SQLite, one database per record name (e.g. "downloadTime", "freeFirstTime"),
 * each row a name with an image url, two extra values and a type.
 */
public class RecordsDao extends SQLiteOpenHelper {
    /**
     * Helpers cached by record name, so each name maps to one open helper and one file.
     */
    private static final Map<String, RecordsDao> instances = new HashMap<>();
    private final Context context;

    private RecordsDao(Context context, String table) {
        // The file is "records_" plus the name plus ".db" at schema version 1; for example
        // "records_downloadTime.db".
        super(context, "records_" + table + ".db", null, 1);
        this.context = context;
    }

    public static synchronized RecordsDao getInstance(Context context, String name) {
        RecordsDao dao = instances.get(name);
        // A cached helper is replaced when the application context differs, so the cache always
        // holds the application context and never an activity.
        if (dao == null || dao.context != context.getApplicationContext()) {
            dao = new RecordsDao(context.getApplicationContext(), name);
            instances.put(name, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, img_url TEXT,"
                + " extra1 TEXT, extra2 TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<RecordBean> getRecordsList(String type) {
        List<RecordBean> list = new ArrayList<>();
        // Rows come back newest first, because ids only grow. Only id, name and img_url are read;
        // extra1 and extra2 are left out of RecordBean.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, name, img_url FROM records WHERE type = ? ORDER BY id DESC", new String[]{type})) {
            while (cursor.moveToNext()) {
                list.add(new RecordBean(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return list;
    }

    /** Updates the record with this name and type, or adds it. */
    public void addOrRecords(String name, String img_url, String extra1, String extra2, String type) {
        // This takes two steps, a lookup and then an update or insert. The update changes every
        // row with this name and type, and leaves name and type as they were.
        if (getRecordId(name, type) == -1) {
            insert(name, img_url, extra1, extra2, type);
        } else {
            ContentValues values = new ContentValues();
            values.put("img_url", img_url);
            values.put("extra1", extra1);
            values.put("extra2", extra2);
            getWritableDatabase().update("records", values, "name = ? AND type = ?", new String[]{name, type});
        }
    }

    /**
     * Always inserts, with an empty image url, so repeated calls leave several rows with the same
     * name and type.
     */
    public void addRecords(String name, String extra1, String extra2, String type) {
        insert(name, "", extra1, extra2, type);
    }

    private void insert(String name, String img_url, String extra1, String extra2, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("img_url", img_url);
        values.put("extra1", extra1);
        values.put("extra2", extra2);
        values.put("type", type);
        getWritableDatabase().insert("records", null, values);
    }

    /** The id of the record with this name and type, or -1. */
    public int getRecordId(String name, String type) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id FROM records WHERE name = ? AND type = ?", new String[]{name, type})) {
            // Returns the id of the first row the cursor yields, which is one row among any
            // duplicates, or -1 when none match.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public void deleteRecord(String name, String type) {
        // Removes every row with this name and type, duplicates included.
        getWritableDatabase().delete("records", "name = ? AND type = ?", new String[]{name, type});
    }
}
