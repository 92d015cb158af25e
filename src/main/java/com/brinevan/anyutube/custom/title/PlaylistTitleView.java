package com.brinevan.anyutube.custom.title;

import android.content.Context;
import android.util.AttributeSet;

import com.brinevan.anyutube.R;

/**
 * A title bar with two more icons on the right: download (1) and the activity present (2).
 */
public class PlaylistTitleView extends CustomTitleView {
    public PlaylistTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.iv_download).setOnClickListener(v -> onRight(1));
        findViewById(R.id.iv_present).setOnClickListener(v -> onRight(2));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playlist_title_view;
    }

    public void hideDownload() {
        findViewById(R.id.iv_download).setVisibility(GONE);
    }
}
