/*
 * The downloads page: it loads tasks from DataBaseManager, and a tap pauses a running task or
 * starts any other through FileDownloadManager. Its inner DownloadsAdapter is the listener for the
 * manager. Progress patches matching rows in place, while finish and state changes reload the
 * page, and a finish also refreshes every library page through the parent. This class never
 * registers the listener itself; destoryDownLoad removes it.
 */
package com.brinevan.anyutube.view.library;

import android.app.Activity;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.filemanager.utils.FileUtils;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.io.File;
import java.util.List;

/**
 * The downloads in progress. A tap pauses or resumes a task.
 */
public class DownloadsView extends BaseLibraryView {
    /**
     * Created by field initialisation, which runs after the base constructor has already called
     * load once.
     */
    private final DownloadsAdapter downloadsAdapter = new DownloadsAdapter();

    public DownloadsView(Activity activity) {
        super(activity);
    }

    /** Each reload sends the number of tasks as event 20011, the badge's count. */
    @Override
    protected List<? extends BaseMultiEntity> load() {
        List<DownloadTaskItem> tasks = DataBaseManager.Instance(mActivity).getTasks();
        EventBusManager.sendEvent(new EventBase<>(20011, tasks.size()));
        return tasks;
    }

    @Override
    protected void open(BaseMultiEntity item) {
        FileDownloadManager manager = FileDownloadManager.getInstance(mActivity);
        // Any state other than STATE_RUNNING passes false, asking the manager to start the task.
        boolean pause = ((DownloadTaskItem) item).getState() == DownloadTaskItem.STATE_RUNNING;
        manager.pauseOrStart((DownloadTaskItem) item, pause);
    }

    @Override
    protected void delete(BaseMultiEntity item, boolean deleteDisk) {
        DownloadTaskItem task = (DownloadTaskItem) item;
        // Pauses first, so a running task is halted before its database entry and file are
        // removed.
        FileDownloadManager.getInstance(mActivity).pauseOrStart(task, true);
        DataBaseManager.Instance(mActivity).removeTask(task.getId());
        if (deleteDisk) {
            // The partial file is the task's file name inside the save folder for its file type.
            FileUtils.deleteFile(new File(LibraryFileItem.getLocalSaveTypeDir(task.getFileType()), task.getFileName()).getPath(), true);
        }
    }

    /** Hears the download manager: reloads the page on any change. */
    public DownloadsAdapter getDownloadsAdapter() {
        return downloadsAdapter;
    }

    public void getData() {
        notifyAdapter();
    }

    public void onNotifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    public void updateSpeedUp() {
        adapter.notifyDataSetChanged();
    }

    public void destoryDownLoad() {
        FileDownloadManager.getInstance(mActivity).removeDownloadListener(downloadsAdapter);
    }

    public class DownloadsAdapter implements FileDownloadManager.DownloadListener, FileDownloadManager.DownloadOperateListener {
        @Override
        public void onDownloadProgress(DownloadTaskItem task) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by id and copies only the byte counts, leaving the loaded state
                // untouched; each matching row is redrawn on its own.
                if (list.get(i).getId() == task.getId()) {
                    ((DownloadTaskItem) list.get(i)).setDownloaded(task.getDownloaded());
                    ((DownloadTaskItem) list.get(i)).setTotal(task.getTotal());
                    adapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void onDownloadFinished(DownloadTaskItem task) {
            notifyAdapter();
            if (parentView != null) {
                parentView.refreshAllLibrary();
            }
        }

        @Override
        public void onDownloadStateChanged(DownloadTaskItem task) {
            notifyAdapter();
        }
    }
}
