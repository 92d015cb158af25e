// Replacement for NoHttp's PosterHandler (not served by any registry): one main-looper Handler.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

public class PosterHandler extends Handler {
    private static final PosterHandler instance = new PosterHandler();

    private PosterHandler() {
        super(Looper.getMainLooper());
    }

    public static PosterHandler getInstance() {
        return instance;
    }
}
