package com.brinevan.anyutube.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amoyshare.linkutil.LinkMobileUtil;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;

/**
 * The download service: a parsed link that passes the day's download gate becomes a download
 * task, and listeners reach the tasks through FileDownloadManager.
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
        // A limited link waits in the ads-or-pro dialog; MainActivity adds it once its url is credited.
        DownloadTaskItem data = new DownloadTaskItem(0, url, fileName, fileType, 0, 0, DownloadTaskItem.STATE_WAITING);
        if (LinkApplication.getApplication().isPro()
                || !MainActivity.Instance().downloadLimit(data, url, fileType == LibraryFileItem.TYPE_VIDEO)) {
            FileDownloadManager.getInstance(this).addTask(url, fileName, fileType);
        }
    }

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }
}
