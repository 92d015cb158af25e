/*
 * Checks the free-tier counters DownloadLimit and SpeedUp under Robolectric. The first test uses
 * up five daily downloads, unlocks one link by watching an ad and spends the remaining ad credits.
 * It then backdates LIMIT_DAY to show that every counter resets. The second starts a speed-up,
 * advances the main looper through its sixty-second countdown and checks the daily cap on speed-up
 * ads.
 */
package com.brinevan.anyutube.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeTierRulesTest {

    @Test
    public void dailyDownloadsAndAdCreditsResetOnANewDay() {
        DownloadLimit limit = DownloadLimit.getInstance();
        // A fresh day allows 5 downloads; each downloadLimit call that returns false uses one, so
        // the sixth link, url5, is refused.
        assertEquals(5, limit.getRestDownloadCount());
        assertTrue(limit.showEveryDayDownloadLimit());
        for (int i = 0; i < 5; i++) {
            assertFalse(limit.downloadLimit("url" + i));
        }
        assertFalse(limit.showEveryDayDownloadLimit());
        assertTrue(limit.downloadLimit("url5"));

        // An ad watched for url5 unlocks that link and uses one of 5 ad credits, leaving 4.
        limit.onAdsWatched("url5");
        assertTrue(limit.containUrl("url5"));
        assertFalse(limit.downloadLimit("url5"));
        assertEquals(4, limit.getRestAdsCount());
        // Spends the remaining 4 credits; limit stays false until the last is used, and after that
        // even a new link is refused.
        for (int i = 0; i < 4; i++) {
            assertFalse(limit.limit());
            limit.onAdsWatched("ad" + i);
        }
        assertTrue(limit.limit());
        assertTrue(limit.downloadLimit("url6"));

        // With the stored day backdated, the next read treats today as a new day: both counts
        // return to 5 and unlocked links are forgotten.
        SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "LIMIT_DAY", "20000101");
        assertEquals(5, limit.getRestDownloadCount());
        assertEquals(5, limit.getRestAdsCount());
        assertFalse(limit.containUrl("url5"));
    }

    @Test
    public void speedUpCountsDownAndIsLimitedADay() {
        // SpeedUp is a singleton, so the listener is removed in finally to keep it out of other
        // tests.
        SpeedUp speedUp = SpeedUp.getInstance();
        List<Long> ticks = new ArrayList<>();
        boolean[] finished = {false};
        SpeedUp.SpeedUpListener listener = new SpeedUp.SpeedUpListener() {
            @Override
            public void onSpeedUpCountDown(long count) {
                ticks.add(count);
            }

            @Override
            public void onCountDownFinish() {
                finished[0] = true;
            }
        };
        speedUp.addSpeedUpListener(listener);
        try {
            assertTrue(speedUp.canLoadSpeedAds());
            speedUp.onDownSpeedUpAdsWatched();
            assertTrue(speedUp.isSpeedUp());
            // Two seconds of main-looper time give two ticks, 59 then 58; the remaining 58 seconds
            // reach zero and end the speed-up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(List.of(59L, 58L), ticks);
            assertEquals(58, speedUp.getCountDownTime());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
            assertTrue(finished[0]);
            assertFalse(speedUp.isSpeedUp());

            // With the first one, three speed-up ads have been watched today, and after that no
            // more can be loaded.
            speedUp.onDownSpeedUpAdsWatched();
            speedUp.onDownSpeedUpAdsWatched();
            assertFalse(speedUp.canLoadSpeedAds());
        } finally {
            speedUp.removeSpeedUpListener(listener);
        }
    }
}
