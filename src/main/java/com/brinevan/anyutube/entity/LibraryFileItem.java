/*
 * A file in the library, with its id, name, absolute path and type. getLocalSaveTypeDir maps a
 * type to the folder where downloads of that type are saved, and creates the folder if it is
 * absent.
 */
package com.brinevan.anyutube.entity;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.LinkApplication;

import java.io.File;

/**
 * A downloaded file of the library.
 */
public class LibraryFileItem extends BaseMultiEntity {
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Files of the cache type go under the app's cache directory instead of the backup location.
     */
    public static final int TYPE_CACHE = 16;

    private int id;
    private String fileName;
    private String fileAbsolutePath;
    private int downloadedFileType;

    public LibraryFileItem(int id, String fileName, String fileAbsolutePath, int downloadedFileType) {
        this.id = id;
        this.fileName = fileName;
        this.fileAbsolutePath = fileAbsolutePath;
        this.downloadedFileType = downloadedFileType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    /** 1 music, 2 video. */
    public int getDownloadedFileType() {
        return downloadedFileType;
    }

    /** The folder files of a save type go to; 16 is the cache folder. */
    public static String getLocalSaveTypeDir(int type) {
        // Any type other than 16 or 1 gets the Video folder, so type 2 gives Video under the
        // backup location.
        File dir = type == TYPE_CACHE ? new File(LinkApplication.getApplication().getCacheDir(), "files")
                : new File(DataBaseManager.Instance(LinkApplication.getApplication()).getBackUpLocation(),
                type == TYPE_MUSIC ? "Music" : "Video");
        // Creates the folder and its parents if missing; an existing folder is fine, and the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
