// Replacement for the link utility's PostHandler (not served by any registry): a main-looper Handler.
package com.amoyshare.linkutil;

import android.os.Handler;
import android.os.Looper;

public class PostHandler extends Handler {
    public PostHandler() {
        super(Looper.getMainLooper());
    }
}
