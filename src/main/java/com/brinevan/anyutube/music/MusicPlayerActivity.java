/*
 * Shows the running player's current track and one play/pause button, reading all state from
 * PlayerServicePlus.getInstance() instead of binding to the service. refresh runs at setup and
 * after each tap, so the screen shows the player only as it was at those moments.
 */
package com.brinevan.anyutube.music;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.view.base.KyoBaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The playing track's name, with a pause/resume control.
 */
public class MusicPlayerActivity extends KyoBaseActivity {

    @ViewInject(R.id.tv_name)
    private TextView mTvName;

    @ViewInject(R.id.tv_play)
    private TextView mTvPlay;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_music_player;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        refresh();
    }

    @Event(value = R.id.tv_play)
    private void pauseOrResume(View view) {
        PlayerServicePlus player = PlayerServicePlus.getInstance();
        if (player != null) {
            player.pauseOrResume();
        }
        refresh();
    }

    private void refresh() {
        PlayerServicePlus player = PlayerServicePlus.getInstance();
        // loaded is false both when no service is running and when it holds no track; either way
        // the nothing-playing text shows and the button is disabled.
        boolean loaded = player != null && player.getCurrent() != null;
        mTvName.setText(loaded ? player.getCurrent().getFileName() : getString(R.string.nothing_playing));
        mTvPlay.setEnabled(loaded);
        mTvPlay.setText(loaded && player.isPlaying() ? R.string.pause : R.string.play);
    }
}
