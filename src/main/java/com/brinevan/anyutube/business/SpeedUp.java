/*
 * Runs one speed-up countdown, shared app-wide through a singleton. Watching a speed-up ad records
 * the day's ad count in preferences, sets countDownTime to SPEED_UP_SECONDS and starts a
 * one-second tick on the handler. Each tick lowers the count and tells every listener the seconds
 * left, or tells them it finished when the count hits zero, and reposts itself while time remains.
 */
package com.brinevan.anyutube.business;

import com.amoyshare.linkutil.PostHandler;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Download speed-up earned by watching an ad: it runs SPEED_UP_SECONDS, counted down each second to
 * the listeners. At most ADS_PER_DAY speed-up ads a day.
 */
public class SpeedUp implements Runnable {
    public static final int SPEED_UP_SECONDS = 60;
    public static final int ADS_PER_DAY = 3;
    private static SpeedUp instance;
    private final PostHandler handler = new PostHandler();
    private final List<SpeedUpListener> listeners = new ArrayList<>();
    private long countDownTime;

    public static synchronized SpeedUp getInstance() {
        if (instance == null) {
            instance = new SpeedUp();
        }
        return instance;
    }

    public boolean isSpeedUp() {
        return countDownTime > 0;
    }

    /** Seconds left of the running speed-up, 0 when none runs. */
    public long getCountDownTime() {
        return countDownTime;
    }

    public boolean canLoadSpeedAds() {
        return adsWatchedToday() < ADS_PER_DAY;
    }

    private int adsWatchedToday() {
        String today = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyyMMdd");
        String[] stored = SharedPreferencesUtils.getKey(LinkApplication.getApplication(), "SPEED_UP_ADS").split(":");
        // The value is stored as day:count; a different day, a missing value or any other shape
        // counts as none watched, so the count starts over each day.
        return stored.length == 2 && stored[0].equals(today) ? Integer.parseInt(stored[1]) : 0;
    }

    public void onDownSpeedUpAdsWatched() {
        String today = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyyMMdd");
        SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "SPEED_UP_ADS", today + ":" + (adsWatchedToday() + 1));
        countDownTime = SPEED_UP_SECONDS;
        // Removing a pending tick first keeps a single chain running; watching again mid-countdown
        // restarts at 60 instead of ticking twice a second.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        countDownTime--;
        // Iterates over a copy, so a listener may remove itself inside its callback. Starting from
        // 60, the 60th tick brings the count to 0 and sends onCountDownFinish instead of a count.
        for (SpeedUpListener listener : new ArrayList<>(listeners)) {
            if (countDownTime > 0) {
                listener.onSpeedUpCountDown(countDownTime);
            } else {
                listener.onCountDownFinish();
            }
        }
        if (countDownTime > 0) {
            handler.postDelayed(this, 1000);
        }
    }

    public void addSpeedUpListener(SpeedUpListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSpeedUpListener(SpeedUpListener listener) {
        listeners.remove(listener);
    }

    public interface SpeedUpListener {
        void onSpeedUpCountDown(long count);

        void onCountDownFinish();
    }
}
