/*
 * Tests the seven-day free trial kept by SevenDayLimit. Its start time is stored in the img_url
 * field of a freeFirstTime record in RecordsDao and mirrored under FREE_TRY_FIRST_TIME. The test
 * checks that initSevenDay keeps an existing start and that the remaining days follow a backdated
 * start. It also checks that an expired trial posts a single event with code 40003.
 */
package com.brinevan.anyutube.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.entity.RecordBean;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SevenDayLimitTest {
    private static final long DAY = 86400000L;
    /**
     * Codes of the EventBus events received while this test object is registered.
     */
    public final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBase event) {
        codes.add(event.getCode());
    }

    @Test
    public void trialStartsOnceAndCountsDownToZero() {
        LinkApplication app = LinkApplication.getApplication();
        RecordsDao dao = RecordsDao.getInstance(app, "freeFirstTime");
        List<RecordBean> records = dao.getRecordsList("freeFirstTime");
        // The app's start-up has already created exactly one trial record before the test calls
        // initSevenDay.
        assertEquals(1, records.size());
        String start = records.get(0).getImg_url();
        assertEquals(start, SharedPreferencesUtils.getKey(app, "FREE_TRY_FIRST_TIME"));
        assertEquals(7, SevenDayLimit.getInstance().getRestDay());

        // A second initSevenDay must keep the original start and add no record.
        SevenDayLimit.getInstance().initSevenDay();
        assertEquals(start, dao.getRecordsList("freeFirstTime").get(0).getImg_url());
        assertEquals(1, dao.getRecordsList("freeFirstTime").size());

        // Backdates the start by 3 days and 1 second; only whole days count, so 7 - 3 = 4 days
        // remain.
        dao.addOrRecords("freeFirstTime", "" + (System.currentTimeMillis() - 3 * DAY - 1000), "", "", "freeFirstTime");
        SevenDayLimit.getInstance().initSevenDay();
        assertEquals(4, SevenDayLimit.getInstance().getRestDay());

        // Registered only for the expiry step, so only events from that step are collected.
        EventBus.getDefault().register(this);
        try {
            // Nine days back is past the trial, and the count stops at 0 instead of going to -2.
            // Within five seconds of main-looper time exactly one event, 40003, must arrive.
            dao.addOrRecords("freeFirstTime", "" + (System.currentTimeMillis() - 9 * DAY), "", "", "freeFirstTime");
            SevenDayLimit.getInstance().initSevenDay();
            assertEquals(0, SevenDayLimit.getInstance().getRestDay());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(List.of(40003), codes);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
