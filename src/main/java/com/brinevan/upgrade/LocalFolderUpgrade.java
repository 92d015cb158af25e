/*
 * A process-wide singleton for two jobs. It unpacks a downloaded resource pack zip into a config
 * folder under the app's files directory. It also lets the user choose the download folder:
 * setlectNewLocation lists the candidates in a dialog, and the choice goes to moveTo. moveTo may
 * rename the old folder, saves the new path, relocates library records and reports to the one
 * registered UpdateLocationListener. That listener is shared state of the singleton, so a screen
 * removes itself when it goes away.
 */
package com.brinevan.upgrade;

import android.app.Activity;
import android.app.AlertDialog;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.share.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's local folders: the download folder the user picks, the resource pack and the config
 * files it holds.
 */
public class LocalFolderUpgrade {
    private static LocalFolderUpgrade instance;
    private UpdateLocationListener listener;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized LocalFolderUpgrade Instance() {
        if (instance == null) {
            instance = new LocalFolderUpgrade();
        }
        return instance;
    }

    /** Where the downloaded resource pack (a zip) is kept. */
    public File getResourcePackFile() {
        return new File(LinkApplication.getApplication().getFilesDir(), "resource_pack.zip");
    }

    public File getConfigDir() {
        return new File(LinkApplication.getApplication().getFilesDir(), "config");
    }

    /** Unpacks the downloaded resource pack into the config folder; false when there is none. */
    public boolean initConfigFiles() {
        File pack = getResourcePackFile();
        // Returns false before creating or touching the config folder when no pack file is
        // present.
        if (!pack.isFile()) {
            return false;
        }
        File dir = getConfigDir();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack))) {
            byte[] buffer = new byte[8192];
            boolean any = false;
            // Existing files with the same names are overwritten, because FileOutputStream
            // truncates; files in the folder but not in the zip are kept.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates missing parent folders for a file whose directory has no entry of its
                // own in the zip.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        os.write(buffer, 0, n);
                    }
                }
                // Only file entries count, so a zip holding nothing or only folders yields false.
                any = true;
            }
            return any;
        } catch (IOException e) {
            // Any read or write error returns false, possibly after some entries have already been
            // written.
            return false;
        }
    }

    public void setListener(UpdateLocationListener listener) {
        this.listener = listener;
    }

    public void removeListener(UpdateLocationListener listener) {
        // Clears only when the given listener is the current one, so a screen that was already
        // replaced cannot unregister its successor.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Lets the user pick the download folder among the app's storages; with move, the library goes along. */
    public void setlectNewLocation(Activity activity, boolean move) {
        List<String> folders = new ArrayList<>();
        // getExternalFilesDirs can hold null for a storage that is not available. The candidates
        // are an AnyUTube folder in each available external app folder, then one in internal
        // storage, and the dialog index maps back into this list.
        for (File dir : activity.getExternalFilesDirs(null)) {
            if (dir != null) {
                folders.add(new File(dir, "AnyUTube").getAbsolutePath());
            }
        }
        folders.add(new File(activity.getFilesDir(), "AnyUTube").getAbsolutePath());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_folder)
                .setItems(folders.toArray(new String[0]), (dialog, which) -> moveTo(activity, folders.get(which), move))
                .show();
    }

    private void moveTo(Activity activity, String path, boolean move) {
        DataBaseManager db = DataBaseManager.Instance(activity);
        String old = db.getBackUpLocation();
        File from = new File(old);
        // Short-circuits in order: an unchanged path, move off, or nothing at the old path all
        // count as success without a rename. Otherwise renameTo decides; for example, internal
        // storage to an SD card folder can return false because renameTo does not move across
        // filesystems.
        boolean result = old.equals(path) || !move || !from.exists() || from.renameTo(new File(path));
        if (result) {
            // The path is saved under BACKUP_LOCATION only on success, and library records are
            // relocated only when move was asked for.
            SharedPreferencesUtils.setKey(activity, "BACKUP_LOCATION", path);
            if (move) {
                db.relocateLibrary(old, path);
            }
        }
        // The listener also hears about failures: result is false and path is the folder that was
        // not applied.
        if (listener != null) {
            listener.onResetLocation(path, result);
        }
    }

    public interface UpdateLocationListener {
        void onResetLocation(String path, boolean result);
    }
}
