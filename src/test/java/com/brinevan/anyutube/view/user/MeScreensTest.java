/*
 * Robolectric tests drive the account screens: the Me tab inside MainActivity, the standalone
 * MeActivity, the older MeLayoutView, and the settings and about activities. Each test gets a
 * fresh MainActivity from Screens.startMain in start, which stop destroys. Tests change state
 * through the application's user, shared preferences or RecordsDao, then post an EventBase on
 * EventBusManager or call initData so the views re-read it. They then check text, visibility and
 * span colour. Navigation is checked by reading the next started Intent from the activity's
 * Robolectric shadow.
 */
package com.brinevan.anyutube.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.dialog.ExitAppDialog;
import com.brinevan.anyutube.dialog.ads.AdsAndProDialog;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.music.MusicPlayerActivity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    /**
     * Kept so stop can destroy the activity that start created.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root of the Me tab; meTabLinks casts it to MeLayoutNeoView.
     */
    private View me;

    @Before
    public void start() {
        controller = Screens.startMain();
        main = controller.get();
        me = main.findViewById(R.id.me_view);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    static void logIn(String email, boolean pro) {
        LinkApplication.getApplication().setUserInfo(new Gson().fromJson("{\"username\":\"" + email.split("@")[0]
                + "\",\"email\":\"" + email + "\",\"pro\":" + pro + ",\"package\":\"Pro yearly\",\"pwd_type\":\"\"}", UserEntity.class));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Object root, int id) {
        return ((TextView) view(root).findViewById(id)).getText().toString();
    }

    /**
     * An Activity is searched through its decor view so the whole window is covered; any other
     * root must already be a View.
     */
    private static View view(Object root) {
        return root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
    }

    /**
     * True only when Robolectric's latest dialog has the given type and is still showing; with no
     * dialog, isInstance(null) gives false.
     */
    private static boolean showing(Class<?> type) {
        return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Each call consumes one recorded intent, so repeated calls return successive starts and then
     * null. The result is the component class for explicit intents, the URL for ACTION_VIEW, and
     * otherwise the action, such as ACTION_CHOOSER for share.
     */
    private String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intent.getAction();
    }

    /**
     * Reads the first ForegroundColorSpan over the whole text; plain or unspanned text fails with
     * ClassCastException or ArrayIndexOutOfBoundsException.
     */
    private static int color(Object root, int id) {
        Spanned text = (Spanned) ((TextView) view(root).findViewById(id)).getText();
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void meTabFollowsTheUser() {
        // Fresh state: the login link shows and the counter reads 5 of 5.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Total downloads: 5/5 times", text(me, R.id.tv_left_download));
        me.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), opened(main));

        logIn("amy@mail.org", false);
        // After event code 40003 with a non-pro user, the tab hides login, shows the email and
        // keeps the pro header hidden.
        EventBusManager.sendEvent(new EventBase<>(40003));
        assertEquals(View.GONE, me.findViewById(R.id.tv_login).getVisibility());
        assertEquals("amy@mail.org", text(me, R.id.tv_email));
        assertEquals(View.GONE, me.findViewById(R.id.me_top_pro).getVisibility());

        logIn("pat@mail.org", true);
        // With a pro user and event code 40002, the pro header replaces the regular one and the
        // email moves to tv_email_pro.
        EventBusManager.sendEvent(new EventBase<>(40002));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_top_pro).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.me_top).getVisibility());
        assertEquals("pat@mail.org", text(me, R.id.tv_email_pro));
    }

    @Test
    public void meTabShowsTheDaysCountAfterADownloadIsCharged() throws Exception {
        // Downloads are paused before the simulated parse of a.wav; the counter is still expected
        // to drop from 5 to 4.
        FileDownloadManager.getInstance(main).pauseAll(true);
        Screens.parsed("http://localhost/a.wav", "a.wav", 1);
        // Switching to the Me tab refreshes the counter.
        Screens.click(main.findViewById(R.id.tab_me));
        assertEquals("Total downloads: 4/5 times", text(me, R.id.tv_left_download));
    }

    @Test
    public void meTabLinks() {
        me.findViewById(R.id.tv_upgrade).performClick();
        // startsWith, because the opened URL may carry more after buy_url.
        assertTrue(opened(main).startsWith(LinkApplication.getApplication().makeEntireUrl(R.string.buy_url)));
        me.findViewById(R.id.rl_privilege).performClick();
        assertEquals(MeActivity.class.getName(), opened(main));
        me.findViewById(R.id.tv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), opened(main));
        me.findViewById(R.id.rl_share).performClick();
        // Share is clicked twice but only one chooser is expected, and the second opened call
        // returns null.
        me.findViewById(R.id.rl_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, opened(main));
        assertNull(opened(main));
        me.findViewById(R.id.tv_helper_center).performClick();
        assertEquals(LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), opened(main));
        me.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), opened(main));
        me.findViewById(R.id.tv_operate).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), opened(main));

        ((MeLayoutNeoView) me).setBannerEntity(new Gson().fromJson("{\"broadcasts\":[{\"behavior\":{\"clickType\":3,"
                + "\"url\":\"http://localhost/activity\",\"data\":\"{\\\"data1\\\":false}\"}}]}", BannerEntity.class));
        // After a banner whose broadcast has clickType 3 is set, tapping the present icon is
        // expected to show ExitAppDialog.
        me.findViewById(R.id.iv_present).performClick();
        assertTrue(showing(ExitAppDialog.class));
    }

    @Test
    public void accountScreenShowsTrialDownloadsAndLinks() {
        // The count is stored as the string "2", and the screen shows it as "Downloads left today:
        // 2".
        SharedPreferencesUtils.setKey(main, "DOWNLOAD_COUNT", "2");
        MeActivity account = Robolectric.buildActivity(MeActivity.class).setup().get();
        RecyclerView grid = account.findViewById(R.id.recycler_view);
        // Six items in three columns lay out as two rows.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // With no recorded first free time, the trial shows the full 7 days in color_febc72.
        assertEquals("Free trial: 7 days", text(account, R.id.tv_left_day));
        assertEquals(account.getResources().getColor(R.color.color_febc72), color(account, R.id.tv_left_day));
        assertEquals("Downloads left today: 2", text(account, R.id.tv_left_download));

        // Stores the first free time as epoch millis 5 days plus 1 second ago (86400000 ms per
        // day). The screen then shows 7 − 5 = 2 days in color_ff1d1d.
        RecordsDao.getInstance(main, "freeFirstTime").addOrRecords("freeFirstTime", "" + (System.currentTimeMillis() - 5 * 86400000L - 1000), "", "", "freeFirstTime");
        EventBusManager.sendEvent(new EventBase<>(40003));
        assertEquals("Free trial: 2 days", text(account, R.id.tv_left_day));
        assertEquals(account.getResources().getColor(R.color.color_ff1d1d), color(account, R.id.tv_left_day));
        // Eight days ago exceeds the 7-day trial. The screen shows Expired and 0 downloads,
        // although DOWNLOAD_COUNT still holds "2".
        RecordsDao.getInstance(main, "freeFirstTime").addOrRecords("freeFirstTime", "" + (System.currentTimeMillis() - 8 * 86400000L), "", "", "freeFirstTime");
        EventBusManager.sendEvent(new EventBase<>(40003));
        assertEquals("Free trial: Expired", text(account, R.id.tv_left_day));
        assertEquals("Downloads left today: 0", text(account, R.id.tv_left_download));

        // The two arrays are parallel: each click must start an intent whose opened() text
        // contains the matching target. Paths such as "/buy" and "/help" match URLs, and the rest
        // are class names or the chooser action.
        int[] links = {R.id.tv_login, R.id.tv_upgrade, R.id.tv_settings, R.id.rl_share, R.id.tv_helper_center, R.id.tv_about};
        String[] targets = {LoginActivity.class.getName(), "/buy", SettingActivity.class.getName(), Intent.ACTION_CHOOSER, "/help", AboutActivity.class.getName()};
        for (int i = 0; i < links.length; i++) {
            Screens.click(account.findViewById(links[i]));
            // The target doubles as the failure message, naming the link that broke.
            assertTrue(targets[i], opened(account).contains(targets[i]));
        }
        logIn("amy@mail.org", false);
        EventBusManager.sendEvent(new EventBase<>(40003));
        // tv_name shows the username part of the email.
        assertEquals("amy", text(account, R.id.tv_name));
    }

    @Test
    public void oldMeLayoutWorksWhenACallerSetsItUp() {
        // The older layout is built with null attributes and handed the activity before any
        // assertion.
        MeLayoutView old = new MeLayoutView(main, null);
        old.setActivity(main);
        assertEquals(View.VISIBLE, old.findViewById(R.id.tv_login).getVisibility());
        assertTrue(text(old, R.id.tv_left_day).startsWith("Free trial: " + main.getDays()));
        // Caches a home ad whose bar is "ads_and_pro". After the trial expires, initData shows
        // "Ended >", and tapping it is expected to open AdsAndProDialog.
        SharedPreferencesUtils.setKey(main, "HOME_ADV_CACHE_NEW", "{\"data\":[{\"broadcastRect\":{\"bar\":\"ads_and_pro\"},\"broadcasts\":[{\"picture\":\"\"}]}]}");
        RecordsDao.getInstance(main, "freeFirstTime").addOrRecords("freeFirstTime", "" + (System.currentTimeMillis() - 8 * 86400000L), "", "", "freeFirstTime");
        old.initData(false);
        assertEquals("Free trial: Ended >", text(old, R.id.tv_left_day));
        old.findViewById(R.id.tv_left_day).performClick();
        assertTrue(showing(AdsAndProDialog.class));

        logIn("amy@mail.org", false);
        old.initData(false);
        assertEquals("amy@mail.org", text(old, R.id.tv_email));
        logIn("pat@mail.org", true);
        old.initData(false);
        // For a pro user the day field shows the package name from logIn, and the buy row hides.
        assertEquals("Pro yearly", text(old, R.id.tv_left_day));
        assertEquals(View.GONE, old.findViewById(R.id.rl_to_buy).getVisibility());
    }

    @Test
    public void settingsAndAboutScreensStart() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("720P", text(settings, R.id.tv_quality));
        Screens.click(settings.findViewById(R.id.tv_quality));
        RecyclerView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Measure and layout make the RecyclerView create view holders; without them,
        // findViewHolderForAdapterPosition returns null.
        qualities.measure(0, 0);
        qualities.layout(0, 0, 1080, 1920);
        // The fifth entry, position 4, is expected to be 320K, which both the screen and the
        // application must then report.
        qualities.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("320K", text(settings, R.id.tv_quality));
        assertEquals("320K", LinkApplication.getApplication().getDefaultQuality());

        Screens.click(settings.findViewById(R.id.tv_path));
        // Picks the second entry of the path dialog. The expected folder is filesDir/AnyUTube,
        // shown after "Path:" and saved as the DataBaseManager backup location.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        String folder = new File(settings.getFilesDir(), "AnyUTube").getAbsolutePath();
        assertEquals("Path:" + folder, text(settings, R.id.tv_path));
        assertEquals(folder, DataBaseManager.Instance(settings).getBackUpLocation());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1", text(about, R.id.tv_version));
    }
}
