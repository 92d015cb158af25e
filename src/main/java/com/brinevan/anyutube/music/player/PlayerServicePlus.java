/*
 * Wraps one MediaPlayer in a bound service and records which library track it holds. onCreate
 * publishes the instance in a static field, and onDestroy clears it after releasing the player, so
 * getInstance is null outside that span and callers must check. current is set only after a
 * successful start and is cleared on a failed load or on stop.
 */
package com.brinevan.anyutube.music.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.brinevan.anyutube.entity.LibraryFileItem;

import java.io.IOException;

/**
 * Plays a library track with MediaPlayer. Screens bind it; the running one is also at getInstance().
 */
public class PlayerServicePlus extends Service {
    private static PlayerServicePlus instance;
    private MediaPlayer player;
    private LibraryFileItem current;

    public static PlayerServicePlus getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        instance = this;
    }

    @Override
    public void onDestroy() {
        player.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Plays the track from its start; false when its file can't be played. */
    public boolean play(LibraryFileItem item) {
        // reset puts the player back to idle, so setDataSource is allowed even when a track was
        // loaded or playing before.
        player.reset();
        try {
            player.setDataSource(item.getFileAbsolutePath());
            player.prepare();
            player.start();
            current = item;
            return true;
        } catch (IOException | RuntimeException e) {
            // After a failed load current is null, so pauseOrResume will not start the emptied
            // player and getCurrent reports nothing loaded.
            current = null;
            return false;
        }
    }

    public void pauseOrResume() {
        if (player.isPlaying()) {
            player.pause();
        } else if (current != null) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** The loaded track, or null. */
    public LibraryFileItem getCurrent() {
        return current;
    }

    public void stop() {
        player.reset();
        current = null;
    }

    public class LocalBinder extends Binder {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }
    }
}
