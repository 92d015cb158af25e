/*
 * Runs a seven-day free-trial countdown from a start time kept in the "freeFirstTime" record and
 * in preferences. initSevenDay loads or creates that start time and posts this runnable. Each
 * second the runnable notifies registered listeners, and once no whole day remains it sends event
 * 40003 and stops. Remaining time comes from the DateTimeUtils gap between now and the start. The
 * singleton also picks random broadcasts from banners for dialogs.
 */
package com.brinevan.anyutube.config;

import android.text.TextUtils;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.entity.RecordBean;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.amoyshare.linkutil.PostHandler;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SevenDayLimit implements Runnable {
    private long freeTryStartTimeMillis;
    private int days = 7;
    private long restDay = 7; //除免试天数剩余天数
    private long restDetailDay, restHours, restMin, restSec;
    private boolean timeOver;
    private PostHandler mHandler = new PostHandler();
    private static SevenDayLimit mInstance;

    public static SevenDayLimit getInstance() {
        if (mInstance == null) {
            synchronized (SevenDayLimit.class) {
                if (mInstance == null) {
                    mInstance = new SevenDayLimit();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before the remaining-time queries, since they measure from freeTryStartTimeMillis,
     * which is zero until this sets it.
     */
    public void initSevenDay() {
        List<RecordBean> recordsList = RecordsDao.getInstance(LinkApplication.getApplication(), "freeFirstTime").getRecordsList("freeFirstTime");
        String img_url = "";
        if (recordsList != null && !recordsList.isEmpty()) {
            img_url = recordsList.get(0).getImg_url();
        }

        long l = System.currentTimeMillis();
        freeTryStartTimeMillis = 0;
        // An empty stored value means no trial has begun, so now becomes the start and is saved in
        // both stores; otherwise Long.valueOf parses it and throws on non-numeric text.
        if (TextUtils.isEmpty(img_url)){
            freeTryStartTimeMillis = l;
            SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "FREE_TRY_FIRST_TIME", freeTryStartTimeMillis+"");
            RecordsDao.getInstance(LinkApplication.getApplication(), "freeFirstTime").addOrRecords("freeFirstTime", freeTryStartTimeMillis+"", "", "", "freeFirstTime");
        }else {
            freeTryStartTimeMillis = Long.valueOf(img_url);
        }
        LinkApplication.getApplication().setFreeTryStartTime(freeTryStartTimeMillis);
        LinkApplication.getApplication().setFreeTryCurrentTime(l);

        restDay = getRestDay();
        mHandler.post(SevenDayLimit.this);
    }

    public long getRestDay() {
        long[] timeArr = DateTimeUtils.getTimeArr(System.currentTimeMillis(), freeTryStartTimeMillis);
        // Subtracts the first elapsed element from the trial length and clamps at zero, e.g. 3
        // elapsed gives 7 - 3 = 4 and 9 elapsed gives 0.
        long l = (days - timeArr[0]);
        if (l < 0) {
            l = 0;
        }
        return l;
    }

    public int getDetailRestTime(Date date) {
        long[] timeArr = DateTimeUtils.getTimeArr(System.currentTimeMillis(), freeTryStartTimeMillis);
        // Each field is 6, 23, 59 or 59 minus its matching elapsed element, e.g. {2, 5, 10, 30}
        // gives 4 days, 18 hours, 49 minutes, 29 seconds; a negative day count zeroes all four.
        restDetailDay = 6 - timeArr[0];
        restHours = 23 - timeArr[1];
        restMin = 59 - timeArr[2];
        restSec = 59 - timeArr[3];
        if (restDetailDay < 0) {
            restDetailDay = restHours = restMin = restSec = 0;
        }
        int time = 0;
        switch (date) {
            case DAYS:
                time = (int) restDetailDay;
                break;
            case HOUR:
                time = (int) restHours;
                break;
            case MIN:
                time = (int) restMin;
                break;
            case SEC:
                time = (int) restSec;
                break;
        }
        return time;
    }

    public boolean TimeOver() {
        // Reads the fields left by the last getDetailRestTime call rather than recomputing them,
        // and they start at zero, so call that first.
        timeOver = (restDetailDay == 0 && restHours == 0 && restMin == 0 && restSec == 0);
        return timeOver;
    }

    public boolean firstFreeTrial() {
        String key = SharedPreferencesUtils.getKey(LinkApplication.getApplication(), "FIRST_FREETRIAL");
        return TextUtils.isEmpty(key);
    }

    private int randomIndex = 0;
    public BroadcastEntity getRandomBroascastEntity(BannerEntity mBannerEntity) {
        // Picks an index from 0 to size - 1; an empty broadcast list yields index 0 and get
        // throws.
        randomIndex = getRandomNum(0, mBannerEntity.getBroadcasts().size()-1);
        return mBannerEntity.getBroadcasts().get(randomIndex);
    }

    public enum Date {
        DAYS,
        HOUR,
        MIN,
        SEC;
    }

    @Override
    public void run() {
        onSevenDayCountDown();
        // Reschedules itself every second while a day remains; at zero it sends event 40003 and
        // clears every pending callback on the handler.
        if (getRestDay() > 0){
            mHandler.postDelayed(SevenDayLimit.this, 1000L);
        }else {
            EventBusManager.sendEvent(new EventBase(40003));
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    // start到end之间（含两端）的随机数
    private int getRandomNum(int start, int end) {
        // Math.random is in [0, 1), so for 0..2 the range is 3 and truncation gives 0, 1 or 2.
        int range = end - start+1;
        return (int) (start + Math.random() * range);
    }

    public void addSevenDayListener(SevenDayListener listener) {
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public void removeSevenDayListener(SevenDayListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }

    public interface SevenDayListener {
        void onSevenDayCountDown();
    }

    private List<SevenDayListener> mListener = new ArrayList<>();
    public void onSevenDayCountDown() {
        // Iterates the live list, so a listener must not add or remove listeners from its callback
        // or the loop throws ConcurrentModificationException.
        for (SevenDayListener item : mListener) {
            item.onSevenDayCountDown();
        }
    }

}
