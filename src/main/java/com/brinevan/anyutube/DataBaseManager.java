package com.brinevan.anyutube;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.filemanager.utils.FileUtils;

import java.io.File;

/**
 * The library: downloaded files, and the folder downloads go to.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    private static DataBaseManager instance;
    private final Context context;

    private DataBaseManager(Context context) {
        super(context, "library.db", null, 1);
        this.context = context;
    }

    public static synchronized DataBaseManager Instance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataBaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT,"
                + " file_path TEXT, file_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The download folder: the one the user chose (BACKUP_LOCATION), else the app's own. */
    public String getBackUpLocation() {
        String location = SharedPreferencesUtils.getKey(context, "BACKUP_LOCATION");
        if (TextUtils.isEmpty(location)) {
            File dir = context.getExternalFilesDir(null);
            location = new File(dir == null ? context.getFilesDir() : dir, "AnyUTube").getAbsolutePath();
        }
        return location;
    }

    /** Takes the file out of the library, and off the disk when deleteFile. */
    public void removeFromLibrary(int id, boolean deleteFile) {
        String[] args = {String.valueOf(id)};
        if (deleteFile) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT file_path FROM library WHERE id = ?", args)) {
                if (cursor.moveToFirst()) {
                    FileUtils.deleteFile(cursor.getString(0), true);
                }
            }
        }
        getWritableDatabase().delete("library", "id = ?", args);
    }
}
