package com.brinevan.anyutube.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.music.player.PlayerServicePlus;

/**
 * The library's title bar: the back title on the left; search (1), batch (2), options (3) and the
 * player (4, shown while a track is loaded) on the right.
 */
public class LibraryTitleView extends CustomTitleView {
    private final ImageView mIvPlayer;

    public LibraryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.iv_search).setOnClickListener(v -> onRight(1));
        findViewById(R.id.iv_batch).setOnClickListener(v -> onRight(2));
        findViewById(R.id.iv_option).setOnClickListener(v -> onRight(3));
        mIvPlayer = findViewById(R.id.iv_player);
        mIvPlayer.setOnClickListener(v -> onRight(4));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.library_title_view;
    }

    public void setBackTitle(String title) {
        mTvBack.setText(title);
    }

    public void setBackTitleColor(int color) {
        mTvBack.setTextColor(color);
    }

    public void setBack(boolean back) {
        setBackIcon(back ? R.drawable.ic_back_black : 0, 0, 0, 0);
    }

    public void hideBack(boolean hide) {
        setBack(!hide);
    }

    public void initPlayer() {
        refreshPlayState();
    }

    /** The player icon shows while a track is loaded, and tells whether it plays. */
    public void refreshPlayState() {
        PlayerServicePlus player = PlayerServicePlus.getInstance();
        boolean loaded = player != null && player.getCurrent() != null;
        mIvPlayer.setVisibility(loaded ? VISIBLE : GONE);
        mIvPlayer.setImageResource(loaded && player.isPlaying() ? R.drawable.ic_playing : R.drawable.ic_to_play_black);
    }

    public void clearPlay() {
        mIvPlayer.setVisibility(GONE);
    }
}
