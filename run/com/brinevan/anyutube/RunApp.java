/*
 * Starts a local server, points the app at it through the anyutube.server property, then launches
 * the main screen and waits until an advertisement config has been cached. After the main looper
 * is drained, closeDialogs clicks each open dialog's close button. show then lays out, prints and
 * draws the Library tab, and the Me tab after a tab click, each to its own PNG file.
 */
package com.brinevan.anyutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.base.ServerJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Runs the app in its host, Robolectric, against the stand-in server: starts the manifest's launcher,
 * prints the texts on screen, closes the dialogs that the start opens as a user would, and writes
 * target/library.png and target/me.png. Run: mvn -B -q -Prun test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0, "stubs/standin");
        // Set before the activity starts, since LinkApplication.getServerUrl reads this property
        // ahead of the saved SERVER_URL setting.
        System.setProperty("anyutube.server", "http://localhost:" + server.getPort());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Printing the launcher's class name shows which activity the manifest declares as the
        // entry, next to the port the app was given.
        System.out.println("Launcher: " + launcher.getComponent().getClassName() + ", server: " + server.getPort());
        MainActivity main = Screens.startMain().get();
        // HOME_ADV_CACHE_NEW turns non-empty only once a config is stored, which
        // MainActivity.onAdvertisement does on a successful answer, so this waits for the server's
        // config to be handled.
        ServerJobsTest.await(() -> !SharedPreferencesUtils.getKey(main, "HOME_ADV_CACHE_NEW").isEmpty());
        // Runs whatever was posted to the main thread by then, so its effects are in place before
        // the shown dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        closeDialogs();
        show(main.getWindow().getDecorView(), "library");
        Screens.click(main.findViewById(R.id.tab_me));
        show(main.getWindow().getDecorView(), "me");
        server.stop();
    }

    /** Prints each dialog on screen and closes it; closing the ads-or-pro dialog opens the random coupon. */
    private static void closeDialogs() {
        // The size is read on every pass, so a dialog opened by closing another (the random coupon
        // after the ads-or-pro dialog) is appended and visited later in the same loop.
        for (int i = 0; i < ShadowDialog.getShownDialogs().size(); i++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            // Dialogs already dismissed stay in the shown list, hence the check.
            if (dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
                dialog.findViewById(R.id.iv_close).performClick();
            }
        }
    }

    private static void show(View root, String name) throws Exception {
        // 720 by 1440 pixels is the configured 360dp by 720dp at xhdpi's factor of 2; measuring
        // and laying out by hand fixes the size that the bitmap below matches.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1440);
        System.out.println("== " + name);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so only texts actually on screen are
        // printed; nothing comes from the Me view while it is GONE.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
