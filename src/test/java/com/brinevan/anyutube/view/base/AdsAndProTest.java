/*
 * Robolectric tests of the ads-and-pro dialog that MainActivity shows when a download needs a
 * watched ad or a pro account. Each test starts MainActivity through Screens, caches CONFIG under
 * HOME_ADV_CACHE_NEW, and destroys the activity afterward. The download tests read the shared
 * DownloadLimit singleton and the task table of DataBaseManager, so the counts they assert depend
 * on the order of parses and ad clicks within one test.
 */
package com.brinevan.anyutube.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.business.DownloadLimit;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsAndProTest {
    /**
     * Cached banner config with one broadcast in an "ads_and_pro" bar, whose click type is 1 and
     * whose url is a "/buy" page. BaseLinkActivityLimitsTest reuses it.
     */
    public static final String CONFIG = "{\"code\":{\"error\":\"00000\"},\"data\":[{\"broadcastRect\":{\"bar\":\"ads_and_pro\"},"
            + "\"broadcasts\":[{\"id\":\"1\",\"picture\":\"http://localhost/ads.png\",\"behavior\":{\"clickType\":1,\"url\":\"http://localhost/buy\"}}]}]}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Screens.startMain();
        activity = controller.get();
        // Written after startMain returns, so it is in place for the dialog calls that each test
        // makes.
        SharedPreferencesUtils.setKey(activity, "HOME_ADV_CACHE_NEW", CONFIG);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    @Test
    public void removeAdsOpensThePricePage() {
        assertTrue(activity.showAdAndProDiaolg("info", "http://video/1", false));
        assertTrue(activity.mAdsAndProDialog.isShowing());
        activity.mAdsAndProDialog.findViewById(R.id.tv_remove_ads).performClick();
        Intent price = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, price.getAction());
        // The dialog's remove-ads button opens the server_url resource plus "/buy" in a VIEW
        // intent and dismisses the dialog.
        assertTrue(price.getDataString().startsWith(activity.getString(R.string.server_url) + "/buy"));
        assertFalse(activity.mAdsAndProDialog.isShowing());
    }

    @Test
    public void theDialogShowsWithNoCachedConfigOrNoAdsAndProBanner() {
        SharedPreferencesUtils.setKey(activity, "HOME_ADV_CACHE_NEW", "");
        assertTrue(activity.showAdAndProDiaolg("info", "http://video/3", false));
        activity.mAdsAndProDialog.dismiss();
        // Renaming the bar to "exit_app" leaves a config with no ads_and_pro banner. The dialog
        // still shows, as it does with the emptied cache above.
        SharedPreferencesUtils.setKey(activity, "HOME_ADV_CACHE_NEW", CONFIG.replace("ads_and_pro", "exit_app"));
        assertTrue(activity.showAdAndProDiaolg("info", "http://video/3", false));
        assertTrue(activity.mAdsAndProDialog.isShowing());
    }

    @Test
    public void watchAdsWithoutAnAdCreditsTheDownload() {
        activity.showAdAndProDiaolg("info", "http://video/2", false);
        assertEquals("http://video/2", activity.mAdsAndProDialog.getUrl());
        activity.mAdsAndProDialog.findViewById(R.id.tv_watch_ads).performClick();
        // The credit is not immediate. The url joins DownloadLimit only after the main looper runs
        // for one second, and that one ad lowers the remaining ad count to 4.
        assertFalse(DownloadLimit.getInstance().containUrl("http://video/2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(DownloadLimit.getInstance().containUrl("http://video/2"));
        assertEquals(4, DownloadLimit.getInstance().getRestAdsCount());
    }

    /**
     * Pauses all downloads, feeds one parsed link through Screens, and returns the total number of
     * tasks now stored. That total grows across calls within a test.
     */
    private int tasksAfterParsing(String url, int type) throws Exception {
        FileDownloadManager.getInstance(activity).pauseAll(true);
        Screens.parsed(url, "file", type);
        return DataBaseManager.Instance(activity).getTasks().size();
    }

    /**
     * Clicks watch-ads on the open dialog and advances the main looper one second, which is the
     * delay before an ad is credited.
     */
    private void watchAd() {
        activity.mAdsAndProDialog.findViewById(R.id.tv_watch_ads).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aParsedLinkPastTheFreeDownloadsWaitsForAnAdAndAProLinkIsNotCharged() throws Exception {
        // A pro user's parse adds task 1 and leaves five free downloads. Five free parses then
        // bring the count from 2 to 6. The sixth link, a video, adds nothing and opens the dialog
        // in batch mode. The watched ad adds it as task index 6, and parsing the now credited url
        // again gives 8.
        LinkApplication.getApplication().setUserInfo(new Gson().fromJson("{\"email\":\"p@mail.org\",\"pro\":true}", UserEntity.class));
        assertEquals(1, tasksAfterParsing("http://video/pro", LibraryFileItem.TYPE_MUSIC));
        assertEquals(5, DownloadLimit.getInstance().getRestDownloadCount());
        LinkApplication.getApplication().setUserInfo(null);
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 2, tasksAfterParsing("http://video/" + i, LibraryFileItem.TYPE_MUSIC));
        }
        assertEquals(6, tasksAfterParsing("http://video/5", LibraryFileItem.TYPE_VIDEO));
        assertTrue(activity.mAdsAndProDialog.isShowing());
        assertTrue(activity.mAdsAndProDialog.isBatch());
        watchAd();
        assertEquals(LibraryFileItem.TYPE_VIDEO, DataBaseManager.Instance(activity).getTasks().get(6).getFileType());
        assertEquals(8, tasksAfterParsing("http://video/5", LibraryFileItem.TYPE_VIDEO));
    }

    @Test
    public void anAdPastTheDaysAdsUnlocksNothing() throws Exception {
        // Uses up five downloads and five ads directly on DownloadLimit. After that the next parse
        // adds no task, and a further ad credits nothing.
        for (int i = 0; i < 5; i++) {
            DownloadLimit.getInstance().downloadLimit("http://video/" + i);
            DownloadLimit.getInstance().onAdsWatched("http://ad/" + i);
        }
        assertEquals(0, tasksAfterParsing("http://video/5", LibraryFileItem.TYPE_MUSIC));
        watchAd();
        assertFalse(DownloadLimit.getInstance().containUrl("http://video/5"));
        assertTrue(DataBaseManager.Instance(activity).getTasks().isEmpty());
    }
}
