/*
 * Robolectric tests of the download limits in the base activity. These are a daily count kept in
 * the DOWNLOAD_COUNT preference, a share step on the last trial download, a seven-day free period
 * counted from a stored first-use record, and the limit dialog with its feature codes. Time is
 * simulated by rewriting RecordsDao records with older timestamps through ageRecord, not by moving
 * a clock. Dialog clicks idle the main looper so their posted work runs before the asserts.
 */
package com.brinevan.anyutube.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.dialog.LoadingDialog;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseLinkActivityLimitsTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LinkApplication app;

    @Before
    public void start() {
        controller = Screens.startMain();
        activity = controller.get();
        app = LinkApplication.getApplication();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Remaining downloads for today, as the string stored in preferences.
     */
    private String count() {
        return SharedPreferencesUtils.getKey(app, "DOWNLOAD_COUNT");
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks a view in the dialog, then runs pending main-looper work.
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores a record under the given name with a timestamp of now minus age milliseconds, which
     * makes the record look that old. The name serves as the DAO instance key and also as the
     * record's last field.
     */
    private void ageRecord(String name, long age) {
        RecordsDao.getInstance(app, name).addOrRecords(name, "" + (System.currentTimeMillis() - age), "", "", name);
    }

    @Test
    public void dailyDownloadCountBlocksTheFourthNewUrlUntilTheNextDay() {
        // The count holds what remains after the current download. "a" leaves "2", and "b" and "c"
        // bring it to "0". A fourth new url, "d", is refused with the count tip. "b" passes again
        // because it was already counted.
        assertFalse(activity.downloadLimit("a"));
        assertEquals("2", count());
        assertFalse(activity.downloadLimit("b"));
        assertFalse(activity.downloadLimit("c"));
        assertEquals("0", count());
        assertTrue(activity.downloadLimit("d"));
        assertTrue(activity.mLimitDialog.isShowing());
        assertEquals(activity.getString(R.string.limit_download_count),
                ((TextView) activity.mLimitDialog.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(activity.downloadLimit("b"));

        // Backdating downloadTime by more than one day starts a new day. "d" now passes and leaves
        // "2".
        ageRecord("downloadTime", DAY + 1000);
        assertFalse(activity.downloadLimit("d"));
        assertEquals("2", count());
    }

    @Test
    public void lastDownloadOfTheTrialDayAsksToShareFirst() {
        // The third download returns true and shows the coupon tip. Its submit starts a chooser
        // for a result with request code 125.
        assertFalse(activity.downloadThreeTimes("a"));
        assertFalse(activity.downloadThreeTimes("b"));
        assertTrue(activity.downloadThreeTimes("c"));
        assertTrue(activity.mCouponTipDialog.isShowing());

        click(activity.mCouponTipDialog, R.id.tv_submit);
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(125, result.requestCode);
        Intent share = result.intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // A RESULT_OK from the share stores THIRD_DOWNLOAD. After that "c" goes through and the
        // count reads "0".
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("THIRD_DOWNLOAD", SharedPreferencesUtils.getKey(app, "THIRD_DOWNLOAD"));
        assertFalse(activity.downloadThreeTimes("c"));
        assertEquals("0", count());
    }

    @Test
    public void endedTrialShowsTheAdsAndProDialogAndBlocks() {
        // getDays returns the free days left. It is 7 with no history, 4 once the first use is
        // three days and one second old, and 0 at eight days, which is when limit7Download and
        // daysDownloadLimit block.
        assertEquals(7, activity.getDays());
        ageRecord("freeFirstTime", 3 * DAY + 1000);
        assertEquals(4, activity.getDays());
        assertFalse(activity.limit7Download());

        // CONFIG is cached first so that the blocking call can show the ads-and-pro dialog.
        SharedPreferencesUtils.setKey(app, "HOME_ADV_CACHE_NEW", AdsAndProTest.CONFIG);
        ageRecord("freeFirstTime", 8 * DAY);
        assertEquals(0, activity.getDays());
        assertTrue(activity.limit7Download());
        assertTrue(activity.mAdsAndProDialog.isShowing());
        assertTrue(activity.daysDownloadLimit("x"));

        activity.mAdsAndProDialog.dismiss();
        // A pro user lifts both limits even though the trial is over.
        app.setUserInfo(new com.google.gson.Gson().fromJson("{\"email\":\"p@x.io\",\"pro\":true}",
                com.brinevan.anyutube.entity.user.UserEntity.class));
        assertFalse(activity.limit7Download());
        assertFalse(activity.daysDownloadLimit("x"));
    }

    @Test
    public void featureLimitsShowTheLimitDialogWithTheirCodes() {
        // Each feature limit records its code in the dialog: batch 2, quality(true, true) 3,
        // quality(false, true) 4, and duration 1. "05:00" passes the duration check and "12:00"
        // does not.
        assertTrue(activity.limitBatchDownload());
        assertEquals(2, activity.mLimitDialog.getLimit());
        assertTrue(activity.limitQuality(true, true));
        assertEquals(3, activity.mLimitDialog.getLimit());
        assertTrue(activity.limitQuality(false, true));
        assertEquals(4, activity.mLimitDialog.getLimit());
        assertFalse(activity.limitDuration("05:00"));
        assertTrue(activity.limitDuration("12:00"));
        assertEquals(1, activity.mLimitDialog.getLimit());
        assertEquals(activity.getString(R.string.limit_duration),
                ((TextView) activity.mLimitDialog.findViewById(R.id.tv_tip)).getText().toString());

        // Upgrade opens the buy_url resource made absolute by makeEntireUrl, and login opens
        // LoginActivity.
        click(activity.mLimitDialog, R.id.tv_upgrade);
        Intent price = nextStarted();
        assertEquals(Intent.ACTION_VIEW, price.getAction());
        assertTrue(price.getDataString().startsWith(app.makeEntireUrl(R.string.buy_url)));
        click(activity.mLimitDialog, R.id.tv_login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A down-up touch two pixels inside the login text's padding also opens LoginActivity, and
        // only once, as the final null shows.
        TextView login = activity.mLimitDialog.findViewById(R.id.tv_login);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            login.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, login.getTotalPaddingLeft() + 2, login.getTotalPaddingTop() + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void countdownLoadingDialogCannotBeCancelledForTenSeconds() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // Showing with true makes the dialog non-cancelable for about ten seconds of looper time.
        // It is still locked at 9 seconds and cancelable by 11 seconds.
        dialog.showDialog(true);
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();
    }
}
