package com.brinevan.upgrade;

import com.brinevan.anyutube.LinkApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's local folders: the resource pack and the config files it holds.
 */
public class LocalFolderUpgrade {
    private static LocalFolderUpgrade instance;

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
        if (!pack.isFile()) {
            return false;
        }
        File dir = getConfigDir();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack))) {
            byte[] buffer = new byte[8192];
            boolean any = false;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        os.write(buffer, 0, n);
                    }
                }
                any = true;
            }
            return any;
        } catch (IOException e) {
            return false;
        }
    }
}
