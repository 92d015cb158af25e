package com.brinevan.anyutube.business;

import android.content.Context;
import android.text.TextUtils;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A day's free downloads and rewarded-ad credits. Each day brings FREE_DOWNLOADS free downloads and
 * ADS_PER_DAY ads; a watched ad credits the url it was watched for. Everything resets on a new day.
 */
public class DownloadLimit {
    public static final int FREE_DOWNLOADS = 5;
    public static final int ADS_PER_DAY = 5;
    private static DownloadLimit instance;

    public static synchronized DownloadLimit getInstance() {
        if (instance == null) {
            instance = new DownloadLimit();
        }
        return instance;
    }

    private Context context() {
        return LinkApplication.getApplication();
    }

    private String get(String key) {
        String today = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyyMMdd");
        if (!today.equals(SharedPreferencesUtils.getKey(context(), "LIMIT_DAY"))) {
            SharedPreferencesUtils.setKey(context(), "LIMIT_DAY", today);
            SharedPreferencesUtils.setKey(context(), "LIMIT_REST_DOWNLOADS", "" + FREE_DOWNLOADS);
            SharedPreferencesUtils.setKey(context(), "LIMIT_REST_ADS", "" + ADS_PER_DAY);
            SharedPreferencesUtils.setKey(context(), "LIMIT_CREDITED_URLS", "");
        }
        return SharedPreferencesUtils.getKey(context(), key);
    }

    public int getRestDownloadCount() {
        return Integer.parseInt(get("LIMIT_REST_DOWNLOADS"));
    }

    public int getRestAdsCount() {
        return Integer.parseInt(get("LIMIT_REST_ADS"));
    }

    /** True until the day's first download: the day's limit prompt belongs to the app's opening. */
    public boolean showEveryDayDownloadLimit() {
        return getRestDownloadCount() == FREE_DOWNLOADS;
    }

    /** True once the day's ads are used. */
    public boolean limit() {
        return getRestAdsCount() == 0;
    }

    /** Spends one of the day's ads and credits the url; once they are used, nothing is credited. */
    public void onAdsWatched(String url) {
        int rest = getRestAdsCount();
        if (rest == 0) {
            return;
        }
        SharedPreferencesUtils.setKey(context(), "LIMIT_REST_ADS", "" + (rest - 1));
        if (!containUrl(url)) {
            List<String> urls = creditedUrls();
            urls.add(url);
            SharedPreferencesUtils.setKey(context(), "LIMIT_CREDITED_URLS", TextUtils.join("\n", urls));
        }
    }

    public boolean containUrl(String url) {
        return creditedUrls().contains(url);
    }

    private List<String> creditedUrls() {
        String urls = get("LIMIT_CREDITED_URLS");
        return TextUtils.isEmpty(urls) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(urls.split("\n")));
    }

    /** Spends a free download on the url; true when none is left and the url is not credited. */
    public boolean downloadLimit(String url) {
        if (containUrl(url)) {
            return false;
        }
        int rest = getRestDownloadCount();
        if (rest == 0) {
            return true;
        }
        SharedPreferencesUtils.setKey(context(), "LIMIT_REST_DOWNLOADS", "" + (rest - 1));
        return false;
    }
}
