package com.brinevan.anyutube.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the download tasks kept in DataBaseManager over HttpURLConnection; a finished task becomes a
 * library file of its type. Listeners hear of progress and state changes on the main thread.
 */
public class FileDownloadManager {
    private static FileDownloadManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DownloadOperateListener> operateListeners = new CopyOnWriteArrayList<>();
    private final Set<Integer> running = ConcurrentHashMap.newKeySet();
    private boolean pausedAll;

    private FileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void addDownloadOperateListener(DownloadOperateListener listener) {
        operateListeners.add(listener);
    }

    /** Adds a task for the url; it starts at once unless everything is paused. */
    public DownloadTaskItem addTask(String url, String fileName, int fileType) {
        DownloadTaskItem task = DataBaseManager.Instance(context).addTask(url, fileName, fileType);
        if (!pausedAll) {
            start(task);
        }
        return task;
    }

    /** Whether tasks added from now on wait for "start all". */
    public void pauseAll(boolean pause) {
        pausedAll = pause;
    }

    /** Pauses every running task, or starts every task that isn't running. */
    public void pauseOrStartAll(boolean pause) {
        for (DownloadTaskItem task : DataBaseManager.Instance(context).getTasks()) {
            pauseOrStart(task, pause);
        }
    }

    public void pauseOrStart(DownloadTaskItem task, boolean pause) {
        if (pause) {
            running.remove(task.getId());
            task.setState(DownloadTaskItem.STATE_PAUSED);
            changed(task);
        } else if (!running.contains(task.getId())) {
            start(task);
        }
    }

    private void changed(DownloadTaskItem task) {
        DataBaseManager.Instance(context).updateTask(task);
        handler.post(() -> {
            for (DownloadOperateListener listener : operateListeners) {
                listener.onDownloadStateChanged(task);
            }
        });
    }

    private void start(DownloadTaskItem task) {
        running.add(task.getId());
        task.setState(DownloadTaskItem.STATE_RUNNING);
        changed(task);
        new Thread(() -> download(task)).start();
    }

    private void download(DownloadTaskItem task) {
        File file = new File(LibraryFileItem.getLocalSaveTypeDir(task.getFileType()), task.getFileName());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setRequestProperty("Range", "bytes=" + task.getDownloaded() + "-");
            boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                task.setDownloaded(0);
            }
            task.setTotal(task.getDownloaded() + connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, resumed)) {
                byte[] buffer = new byte[8192];
                for (int n; running.contains(task.getId()) && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    task.setDownloaded(task.getDownloaded() + n);
                    handler.post(() -> {
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadProgress(task);
                        }
                    });
                }
            } finally {
                connection.disconnect();
            }
            if (!running.remove(task.getId())) {
                DataBaseManager.Instance(context).updateTask(task);
                return;
            }
            DataBaseManager.Instance(context).removeTask(task.getId());
            DataBaseManager.Instance(context).addToLibrary(task.getFileName(), file.getAbsolutePath(), task.getFileType());
            handler.post(() -> {
                for (DownloadListener listener : listeners) {
                    listener.onDownloadFinished(task);
                }
            });
        } catch (Exception e) {
            running.remove(task.getId());
            task.setState(DownloadTaskItem.STATE_PAUSED);
            changed(task);
        }
    }

    public interface DownloadListener {
        void onDownloadProgress(DownloadTaskItem task);

        void onDownloadFinished(DownloadTaskItem task);
    }

    public interface DownloadOperateListener {
        void onDownloadStateChanged(DownloadTaskItem task);
    }
}
