/*
 * Robolectric tests of MainActivity's start-up, driven by server responses and by cached settings.
 * The first points the app at a StandInServer through the anyutube.server property and waits until
 * the home config is cached. It then checks the banners, the coupon, the order of the start
 * dialogs and the address of the activity page. The second checks that a cached config shows
 * AdsAndProDialog at start for a user without pro, but not for a pro user.
 */
package com.brinevan.anyutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevan.anyutube.dialog.RandomCouponDialog;
import com.brinevan.anyutube.dialog.ads.AdsAndProDialog;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.base.AdsAndProTest;
import com.brinevan.anyutube.view.base.ServerJobsTest;
import com.brinevan.anyutube.view.library.LibraryLayoutViewNeo;
import com.brinevan.anyutube.web.LinkWebView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startLoadsTheServedBanners() throws Exception {
        // Started on port 0, and the port it ends up on is read back with getPort for every
        // address below.
        StandInServer server = new StandInServer(0, "stubs/standin");
        // Set before MainActivity starts so that the app's requests go to this server.
        System.setProperty("anyutube.server", "http://localhost:" + server.getPort());
        ActivityController<MainActivity> controller = Screens.startMain();
        try {
            MainActivity main = controller.get();
            // await polls until the home config has been stored; idle then runs the tasks queued
            // on the main looper before the views are read.
            ServerJobsTest.await(() -> !SharedPreferencesUtils.getKey(main, "HOME_ADV_CACHE_NEW").isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            LibraryLayoutViewNeo library = main.findViewById(R.id.library_view);
            // The expected ids are those in the served stub data under stubs/standin.
            assertEquals("11", library.getBannerEntity().getBroadcasts().get(0).getId());
            BannerEntity coupon = new Gson().fromJson(SharedPreferencesUtils.getKey(main, "RANDOM_COUPON"), BannerEntity.class);
            assertEquals("51", coupon.getBroadcasts().get(0).getId());
            // Screens.showing returns null when the dialog is not shown, so a missing
            // AdsAndProDialog fails here with NullPointerException; closing it must bring up
            // RandomCouponDialog.
            Screens.showing(AdsAndProDialog.class).findViewById(R.id.iv_close).performClick();
            assertNotNull(Screens.showing(RandomCouponDialog.class));

            // Tapping the present icon in the me view opens a dialog whose web view must have
            // loaded the server's /activity page.
            main.findViewById(R.id.me_view).findViewById(R.id.iv_present).performClick();
            LinkWebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
            assertEquals("http://localhost:" + server.getPort() + "/activity", shadowOf(page).getLastLoadedUrl());
        } finally {
            // The finally block runs even after a failed assertion, so the activity, the server
            // and the property do not carry over into other tests.
            controller.destroy();
            server.stop();
            System.clearProperty("anyutube.server");
        }
    }

    @Test
    public void aCachedConfigPromptsAtStartButNotAProUser() {
        // Seeds the cached config directly instead of fetching it.
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "HOME_ADV_CACHE_NEW", AdsAndProTest.CONFIG);
        // First start is with a pro user, and no prompt may appear.
        LinkApplication.getApplication().setUserInfo(new Gson().fromJson("{\"email\":\"p@mail.org\",\"pro\":true}", UserEntity.class));
        Screens.startMain().destroy();
        assertNull(Screens.showing(AdsAndProDialog.class));
        // With the user cleared, the same cached config now prompts at start; clearing it also
        // keeps the pro user out of later tests.
        LinkApplication.getApplication().setUserInfo(null);
        ActivityController<MainActivity> controller = Screens.startMain();
        assertNotNull(Screens.showing(AdsAndProDialog.class));
        controller.destroy();
    }
}
