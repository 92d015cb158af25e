package com.brinevan.anyutube.view.library;

import android.app.Activity;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.router.IntentHelper;

import java.util.List;

/**
 * The library's music. A tap plays the track; a track whose file is gone offers its removal.
 */
public class MusicView extends BaseLibraryView {
    public MusicView(Activity activity) {
        super(activity);
    }

    @Override
    protected List<? extends BaseMultiEntity> load() {
        return DataBaseManager.Instance(mActivity).getLibraryFiles(LibraryFileItem.TYPE_MUSIC);
    }

    @Override
    protected void open(BaseMultiEntity item) {
        playSingle((LibraryFileItem) item, true);
    }

    @Override
    protected void delete(BaseMultiEntity item, boolean deleteDisk) {
        if (playerService != null && playerService.getCurrent() != null && playerService.getCurrent().getId() == item.getId()) {
            onLastPlayMusicDelete();
        }
        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), deleteDisk);
    }

    /** Plays the track, and opens the player screen when showPlayer. */
    public void playSingle(LibraryFileItem item, boolean showPlayer) {
        if (!checkFile(item) || playerService == null) {
            return;
        }
        playerService.play(item);
        if (parentView != null) {
            parentView.refreshPlayState();
        }
        if (showPlayer) {
            IntentHelper.showMusicPlayer(mActivity);
        }
    }

    /** The same as a tap on the track. */
    public void showBottomDialog(Object musicItem, boolean console) {
        playSingle((LibraryFileItem) musicItem, console);
    }

    /** The playing track was deleted: the player stops. */
    public void onLastPlayMusicDelete() {
        if (playerService != null) {
            playerService.stop();
        }
        if (parentView != null) {
            parentView.clearPlay();
        }
    }
}
