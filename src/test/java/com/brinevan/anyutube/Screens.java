package com.brinevan.anyutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;

import com.brinevan.anyutube.music.player.PlayerServicePlus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the system would, with PlayerServicePlus there to bind. */
public final class Screens {
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerServicePlus player = Robolectric.buildService(PlayerServicePlus.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerServicePlus.class), player.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps a view bound by xUtils' @Event, which drops a tap within 300 ms of the one before. */
    public static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }
}
