/*
 * Gives BaseLinkActivity's sibling BaseLibraryView the library's video entries and opens or
 * deletes them through DataBaseManager. load, open and delete are overrides the base view calls.
 * playVideo is public, and its check flag lets a caller skip the missing-file test.
 */
package com.brinevan.anyutube.view.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.LibraryFileItem;

import java.io.File;
import java.util.List;

/**
 * The library's videos. A tap opens the file in a video player.
 */
public class VideoView extends BaseLibraryView {
    public VideoView(Activity activity) {
        super(activity);
    }

    @Override
    protected List<? extends BaseMultiEntity> load() {
        return DataBaseManager.Instance(mActivity).getLibraryFiles(LibraryFileItem.TYPE_VIDEO);
    }

    @Override
    protected void open(BaseMultiEntity item) {
        // A tap always goes through the file check first.
        playVideo((LibraryFileItem) item, true);
    }

    @Override
    protected void delete(BaseMultiEntity item, boolean deleteDisk) {
        // deleteDisk is passed through unchanged; removeFromLibrary decides what happens to the
        // file on disk.
        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), deleteDisk);
    }

    /** Opens the video (ACTION_VIEW); with check, a missing file offers its removal instead. */
    public void playVideo(LibraryFileItem item, boolean check) {
        // checkFile comes from the base view; when it reports false, nothing is launched.
        if (check && !checkFile(item)) {
            return;
        }
        // The authority is the package name plus ".files", so a FileProvider with that authority
        // must be declared and must cover this path, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".files",
                new File(item.getFileAbsolutePath()));
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
