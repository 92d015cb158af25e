package com.brinevan.anyutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.amoyshare.linkutil.LinkMobileUtil;
import com.brinevan.anyutube.download.FileDownloadService;
import com.brinevan.anyutube.music.player.PlayerServicePlus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Starts MainActivity as the system would, with PlayerServicePlus and FileDownloadService there to bind. */
public final class Screens {
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerServicePlus player = Robolectric.buildService(PlayerServicePlus.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerServicePlus.class),
                new ComponentName(app, PlayerServicePlus.class), player.onBind(null));
        FileDownloadService downloads = Robolectric.buildService(FileDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FileDownloadService.class),
                new ComponentName(app, FileDownloadService.class), downloads.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Hands a parsed link to the listener registered with the link-parsing engine, as the engine does. */
    public static void parsed(String url, String fileName, int fileType) throws ReflectiveOperationException {
        Field listener = LinkMobileUtil.class.getDeclaredField("parseListener");
        listener.setAccessible(true);
        ((LinkMobileUtil.OnParseListener) listener.get(LinkMobileUtil.get())).onParsed(url, fileName, fileType);
    }

    /** The dialog of this type that is showing, or null. */
    public static Dialog showing(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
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
