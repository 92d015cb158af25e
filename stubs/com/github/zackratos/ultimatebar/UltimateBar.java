// Replacement for UltimateBar (not served by any registry): lays the activity under a transparent
// status bar, with dark status-bar icons when asked.
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class UltimateBar {
    public static final Companion Companion = new Companion();
    private final Activity activity;
    private boolean statusDark;

    private UltimateBar(Activity activity) {
        this.activity = activity;
    }

    public static class Companion {
        public UltimateBar with(Activity activity) {
            return new UltimateBar(activity);
        }
    }

    public UltimateBar statusDark(boolean dark) {
        statusDark = dark;
        return this;
    }

    public UltimateBar create() {
        return this;
    }

    public void immersionBar() {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (statusDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
