package com.brinevan.anyutube.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amoyshare.linkutil.LinkMobileUtil;

/**
 * The download service: a parsed link becomes a download task, and listeners reach the tasks
 * through FileDownloadManager.
 */
public class FileDownloadService extends Service implements LinkMobileUtil.OnParseListener {

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void addDownloadListener(FileDownloadManager.DownloadListener listener) {
        FileDownloadManager.getInstance(this).addDownloadListener(listener);
    }

    public void addDownloadOperateListener(FileDownloadManager.DownloadOperateListener listener) {
        FileDownloadManager.getInstance(this).addDownloadOperateListener(listener);
    }

    @Override
    public void onParsed(String url, String fileName, int fileType) {
        FileDownloadManager.getInstance(this).addTask(url, fileName, fileType);
    }

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }
}
