/*
 * Keeps the download library in a SQLite database with two tables: library holds finished files
 * with their path and type, tasks holds downloads with their progress and state. Instance hands
 * out one helper per application context, and the queries map cursor rows to LibraryFileItem or
 * DownloadTaskItem. The download folder comes from preferences, and relocateLibrary rewrites
 * stored paths when that folder moves.
 */
package com.brinevan.anyutube;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library: downloaded files, download tasks, and the folder downloads go to.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    /**
     * The shared helper; Instance replaces it when asked with a different application context.
     */
    private static DataBaseManager instance;
    private final Context context;

    private DataBaseManager(Context context) {
        super(context, "library.db", null, 1);
        this.context = context;
    }

    public static synchronized DataBaseManager Instance(Context context) {
        // Comparing against the application context means a new helper is made only when the app
        // object changes; activities that pass themselves still get the same one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataBaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when library.db does not exist yet; LinkApplication.onCreate opens the
        // database at startup, so the tables are made there.
        db.execSQL("CREATE TABLE library (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT,"
                + " file_path TEXT, file_type INTEGER)");
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_name TEXT,"
                + " file_type INTEGER, downloaded INTEGER, total INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The download folder: the one the user chose (BACKUP_LOCATION), else the app's own. */
    public String getBackUpLocation() {
        String location = SharedPreferencesUtils.getKey(context, "BACKUP_LOCATION");
        // An empty setting falls back to an AnyUTube folder under external files, or under
        // internal files when getExternalFilesDir gives null.
        if (TextUtils.isEmpty(location)) {
            File dir = context.getExternalFilesDir(null);
            location = new File(dir == null ? context.getFilesDir() : dir, "AnyUTube").getAbsolutePath();
        }
        return location;
    }

    /** Takes the file out of the library, and off the disk when deleteFile. */
    public void removeFromLibrary(int id, boolean deleteFile) {
        String[] args = {String.valueOf(id)};
        // The path has to be read before the row is deleted; an unknown id finds no row, deletes
        // no file, and the delete below removes nothing.
        if (deleteFile) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT file_path FROM library WHERE id = ?", args)) {
                if (cursor.moveToFirst()) {
                    FileUtils.deleteFile(cursor.getString(0), true);
                }
            }
        }
        getWritableDatabase().delete("library", "id = ?", args);
    }

    /** The library's files of a type (1 music, 2 video), newest first. */
    public List<LibraryFileItem> getLibraryFiles(int type) {
        return queryFiles("SELECT id, file_name, file_path, file_type FROM library WHERE file_type = ? ORDER BY id DESC",
                String.valueOf(type));
    }

    /** The library's files whose name holds the text. */
    public List<LibraryFileItem> searchLibrary(String text) {
        // The text sits between % wildcards, so it matches anywhere in the name; an empty text
        // matches every file.
        return queryFiles("SELECT id, file_name, file_path, file_type FROM library WHERE file_name LIKE ? ORDER BY id DESC",
                "%" + text + "%");
    }

    private List<LibraryFileItem> queryFiles(String sql, String arg) {
        List<LibraryFileItem> files = new ArrayList<>();
        // Try-with-resources closes the cursor even if mapping a row throws; the column indexes
        // follow the SELECT's order.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            while (cursor.moveToNext()) {
                files.add(new LibraryFileItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        }
        return files;
    }

    public long addToLibrary(String fileName, String filePath, int fileType) {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("file_path", filePath);
        values.put("file_type", fileType);
        // Returns the new row id, or -1 when SQLite's insert fails.
        return getWritableDatabase().insert("library", null, values);
    }

    public List<DownloadTaskItem> getTasks() {
        List<DownloadTaskItem> tasks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, url, file_name, file_type, downloaded, total, state FROM tasks ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                tasks.add(new DownloadTaskItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6)));
            }
        }
        return tasks;
    }

    /** A waiting task for the url. */
    public DownloadTaskItem addTask(String url, String fileName, int fileType) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("file_name", fileName);
        values.put("file_type", fileType);
        values.put("downloaded", 0);
        values.put("total", 0);
        values.put("state", DownloadTaskItem.STATE_WAITING);
        // The row id from insert becomes the task's id, which updateTask and removeTask later use
        // to find the row.
        int id = (int) getWritableDatabase().insert("tasks", null, values);
        return new DownloadTaskItem(id, url, fileName, fileType, 0, 0, DownloadTaskItem.STATE_WAITING);
    }

    public void updateTask(DownloadTaskItem task) {
        ContentValues values = new ContentValues();
        values.put("downloaded", task.getDownloaded());
        values.put("total", task.getTotal());
        values.put("state", task.getState());
        // Only progress and state are written; url, name and type stay as inserted.
        getWritableDatabase().update("tasks", values, "id = ?", new String[]{String.valueOf(task.getId())});
    }

    public void removeTask(int id) {
        getWritableDatabase().delete("tasks", "id = ?", new String[]{String.valueOf(id)});
    }

    /** Points the library's files under the old folder at the same files under the new one. */
    public void relocateLibrary(String oldRoot, String newRoot) {
        // SQLite's substr counts from 1, so length+1 keeps everything after the old folder, slash
        // included: with oldRoot /a/b and newRoot /c, /a/b/x.mp3 becomes /c/x.mp3. Because the
        // pattern needs the slash, /a/bc/y.mp3 is left alone.
        getWritableDatabase().execSQL("UPDATE library SET file_path = ? || substr(file_path, ?) WHERE file_path LIKE ?",
                new Object[]{newRoot, oldRoot.length() + 1, oldRoot + "/%"});
    }
}
