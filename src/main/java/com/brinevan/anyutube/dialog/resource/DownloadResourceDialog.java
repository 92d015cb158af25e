/*
 * Downloads the resource pack to a local file on a background thread while the dialog shows
 * progress. startDownload builds the url and starts a thread. The thread streams into a ".part"
 * file, renames it onto the target and posts the result back through the main-thread handler. A
 * downloading flag is set on start and cleared by the posted result, so a second call can't start
 * another download meanwhile. On success the dialog dismisses and the listener gets the file's
 * absolute path.
 */
package com.brinevan.anyutube.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.upgrade.LocalFolderUpgrade;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the resource pack from the server, showing the progress, and reports the file.
 */
public class DownloadResourceDialog extends BaseDialog {
    /**
     * Carries progress and the result from the worker thread to the main looper, where views may
     * be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgress;
    private onResourceLoadListener listener;
    private boolean downloading;

    public DownloadResourceDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_resource_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        mProgress = view.findViewById(R.id.progress);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public void setListener(onResourceLoadListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        // A call made while a download is still running is ignored.
        if (downloading) {
            return;
        }
        downloading = true;
        String url = LinkApplication.getApplication().makeEntireUrl(R.string.resource_pack_url);
        File file = LocalFolderUpgrade.Instance().getResourcePackFile();
        new Thread(() -> {
            boolean success = download(url, file);
            handler.post(() -> {
                // Cleared on success and on failure alike, so a failed download can be started
                // again.
                downloading = false;
                // On failure nothing else happens: the dialog stays up with its last progress, and
                // the listener hears nothing.
                if (success) {
                    dismiss();
                    if (listener != null) {
                        listener.onResourceLoadSuccess(file.getAbsolutePath());
                    }
                }
            });
        }).start();
    }

    private boolean download(String url, File file) {
        // The target file appears, by rename, only after every byte has arrived.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and progress then stays at 0.
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 can't overflow an int. For example, 4096 of
                    // 8192 bytes gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // One post goes out per read, each carrying the percent computed for that
                    // chunk.
                    handler.post(() -> mProgress.setProgress(percent));
                }
            } finally {
                connection.disconnect();
            }
            // The rename's result is the method's result, so the method returns false if the
            // rename fails.
            return part.renameTo(file);
        } catch (Exception e) {
            // Any failure deletes the partial file, so the next attempt starts empty.
            part.delete();
            return false;
        }
    }

    public interface onResourceLoadListener {
        void onResourceLoadSuccess(String filePath);
    }
}
