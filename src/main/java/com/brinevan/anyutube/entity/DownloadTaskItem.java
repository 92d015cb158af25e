/*
 * A download task's record: a fixed id, url, file name and type, plus a byte count, a total and a
 * state that FileDownloadManager updates as the task runs, pauses or fails.
 */
package com.brinevan.anyutube.entity;

/**
 * A download in progress: the url, the file it becomes, its type and how far it has come.
 */
public class DownloadTaskItem extends BaseMultiEntity {
    /**
     * FileDownloadManager sets RUNNING when it starts a thread and PAUSED on pause, stop or
     * failure. A task built by the service starts as WAITING.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;

    private final int id;
    private final String url;
    private final String fileName;
    private final int fileType;
    /**
     * Bytes written so far, and also the Range offset a restarted download asks from.
     */
    private long downloaded;
    /**
     * Set when a download starts: the bytes already downloaded plus the reply's content length.
     */
    private long total;
    private int state;

    public DownloadTaskItem(int id, String url, String fileName, int fileType, long downloaded, long total, int state) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.fileType = fileType;
        this.downloaded = downloaded;
        this.total = total;
        this.state = state;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
