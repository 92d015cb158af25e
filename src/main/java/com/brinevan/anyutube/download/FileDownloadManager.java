/*
 * Keeps one manager per application context that starts, pauses and finishes the download tasks
 * stored through DataBaseManager. Each started task goes into the running map and gets its own
 * thread. That thread streams the url into the folder for the task's type and resumes with a Range
 * header from the bytes already counted. Removing an id from running is the stop signal. After the
 * read loop, a missing entry means the task was paused, and a present one means the stream ended
 * and the file joins the library. State changes are saved and posted to operate listeners on the
 * main thread, and progress and finishes are posted to download listeners there.
 */
package com.brinevan.anyutube.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the download tasks kept in DataBaseManager over HttpURLConnection; a finished task becomes a
 * library file of its type. Listeners hear of progress and state changes on the main thread; a
 * failure goes out as event DOWNLOAD_FAILED with its exception.
 */
public class FileDownloadManager {
    /**
     * Event code sent with the exception when a download thread fails.
     */
    public static final int DOWNLOAD_FAILED = 20012;
    private static FileDownloadManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write sets, so the loops posted to the main thread can iterate while listeners are
     * added or removed.
     */
    private final Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<DownloadOperateListener> operateListeners = new CopyOnWriteArraySet<>();
    /**
     * Maps a task id to the task object a worker thread is filling. Presence means running, and
     * removal tells the worker to stop.
     */
    private final Map<Integer, DownloadTaskItem> running = new ConcurrentHashMap<>();
    /**
     * Only addTask reads this; pauseOrStartAll and pauseOrStart ignore it.
     */
    private boolean pausedAll;

    private FileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        // A different application context replaces the instance, and the new one starts with no
        // listeners and no running tasks.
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
        } else {
            // Saved and announced with the state DataBaseManager gave it, and no thread is
            // started.
            changed(task);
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

    /** A paused task keeps what its worker has downloaded so far. */
    public void pauseOrStart(DownloadTaskItem task, boolean pause) {
        if (pause) {
            // Removing the id is what stops the worker, because its loop checks the map before
            // each read.
            DownloadTaskItem worker = running.remove(task.getId());
            if (worker != null) {
                // task may be a different object for the same id than the worker's, so the
                // worker's counts are copied before saving.
                task.setDownloaded(worker.getDownloaded());
                task.setTotal(worker.getTotal());
            }
            task.setState(DownloadTaskItem.STATE_PAUSED);
            changed(task);
        } else if (!running.containsKey(task.getId())) {
            start(task);
        }
    }

    private void changed(DownloadTaskItem task) {
        // Saved on the caller's thread; only the listener calls are posted.
        DataBaseManager.Instance(context).updateTask(task);
        handler.post(() -> {
            for (DownloadOperateListener listener : operateListeners) {
                listener.onDownloadStateChanged(task);
            }
        });
    }

    private void start(DownloadTaskItem task) {
        // Put in running before the thread starts, so the loop's first check finds it.
        running.put(task.getId(), task);
        task.setState(DownloadTaskItem.STATE_RUNNING);
        changed(task);
        new Thread(() -> download(task)).start();
    }

    private void download(DownloadTaskItem task) {
        // The folder comes from the task's type; see getLocalSaveTypeDir.
        File file = new File(LibraryFileItem.getLocalSaveTypeDir(task.getFileType()), task.getFileName());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            // Asks for the rest of the file from the bytes already counted; a fresh task asks from
            // 0.
            connection.setRequestProperty("Range", "bytes=" + task.getDownloaded() + "-");
            // Only a 206 reply continues the existing file. Any other reply resets the count, and
            // the file is opened without append.
            boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                task.setDownloaded(0);
            }
            // A partial reply's length is the remaining bytes, so total is the bytes already
            // downloaded plus the remaining bytes. For example, 3000 done and 7000 left give
            // 10000. An unknown length of -1 makes total one less than downloaded.
            task.setTotal(task.getDownloaded() + connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, resumed)) {
                byte[] buffer = new byte[8192];
                // Checked before each read, so a pause takes effect within one chunk.
                for (int n; running.containsKey(task.getId()) && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    task.setDownloaded(task.getDownloaded() + n);
                    // The same task object is posted each time, so listeners see its counts as
                    // they are when the post runs.
                    handler.post(() -> {
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadProgress(task);
                        }
                    });
                }
            } finally {
                connection.disconnect();
            }
            // Removing the id here also keeps a pause that comes later from finding the task still
            // running.
            if (running.remove(task.getId()) == null) {
                // Saves the worker's own counts, so the next start resumes from where the loop
                // stopped.
                task.setState(DownloadTaskItem.STATE_PAUSED);
                changed(task);
                return;
            }
            // A finished task leaves the task list and becomes a library row with the file's
            // absolute path.
            DataBaseManager.Instance(context).removeTask(task.getId());
            DataBaseManager.Instance(context).addToLibrary(task.getFileName(), file.getAbsolutePath(), task.getFileType());
            handler.post(() -> {
                for (DownloadListener listener : listeners) {
                    listener.onDownloadFinished(task);
                }
            });
            // Notifies only when the stored DOWNLOAD_NOTIFY value equals the text DOWNLOAD_NOTIFY.
            if (SharedPreferencesUtils.getKey(context, "DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")) {
                notifyFinished(task);
            }
        } catch (Exception e) {
            // Any failure, from the connection, the file or the database, leaves the task paused
            // so it can be started again, and the exception is sent as an event.
            running.remove(task.getId());
            task.setState(DownloadTaskItem.STATE_PAUSED);
            changed(task);
            EventBusManager.sendEvent(new EventBase<>(DOWNLOAD_FAILED, e));
        }
    }

    /** Settings' DOWNLOAD_NOTIFY: a notification with the finished file's name. */
    private void notifyFinished(DownloadTaskItem task) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel to show a notification; creating a channel that
            // already exists again does no harm.
            manager.createNotificationChannel(new NotificationChannel("download",
                    context.getString(R.string.download_notify), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The task id is used as the notification id, so each task gets its own notification.
        manager.notify(task.getId(), new NotificationCompat.Builder(context, "download")
                .setSmallIcon(R.drawable.ic_download).setContentTitle(task.getFileName()).build());
    }

    public interface DownloadListener {
        void onDownloadProgress(DownloadTaskItem task);

        void onDownloadFinished(DownloadTaskItem task);
    }

    public interface DownloadOperateListener {
        void onDownloadStateChanged(DownloadTaskItem task);
    }
}
