/*
 * Application object that publishes itself through a static getter and, at start, sets up xUtils,
 * the library database, a connectivity receiver and the seven-day limit. It also offers helpers
 * over preferences for the server address, the signed-in user as JSON, the GUID and the default
 * quality.
 */
package com.brinevan.anyutube;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.brinevan.anyutube.config.SevenDayLimit;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.utils.gson.GsonUtils;
import com.google.gson.Gson;

import org.xutils.x;

/**
 * The app object: the signed-in user, the server setting, and the start of the free-trial
 * countdown.
 */
public class LinkApplication extends Application {
    private static LinkApplication application;
    private long freeTryStartTime;
    private long freeTryCurrentTime;
    private long downloadTime;

    public static LinkApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getApplication is not null for the steps below and for the
        // rest of the app.
        application = this;
        x.Ext.init(this);
        // Opening a writable database here creates the tables on the first start.
        DataBaseManager.Instance(this).getWritableDatabase();
        registerReceiver(new NetConnetcedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        SevenDayLimit.getInstance().initSevenDay();
    }

    /** The server: the system property anyutube.server, else the SERVER_URL setting, else server_url. */
    public String getServerUrl() {
        // The saved setting is only getProperty's default: a property set, even to an empty
        // string, hides it, and an empty result falls back to the server_url resource.
        String url = System.getProperty("anyutube.server", SharedPreferencesUtils.getKey(this, "SERVER_URL"));
        return TextUtils.isEmpty(url) ? getString(R.string.server_url) : url;
    }

    public String makeEntireUrl(int resId) {
        // Plain concatenation, so the server url and the path resource must agree on the slash
        // between them.
        return getServerUrl() + getString(resId);
    }

    public UserEntity getUserInfo() {
        return GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(this, "USER_INFO"), UserEntity.class);
    }

    public void setUserInfo(UserEntity userInfo) {
        // Signing out stores an empty string rather than removing the key.
        SharedPreferencesUtils.setKey(this, "USER_INFO", userInfo == null ? "" : new Gson().toJson(userInfo));
    }

    public boolean isPro() {
        UserEntity user = getUserInfo();
        // No stored user counts as not pro.
        return user != null && user.isPro();
    }

    public String getGuid() {
        return SharedPreferencesUtils.getKey(this, "GUID");
    }

    public void setGuid(String guid) {
        SharedPreferencesUtils.setKey(this, "GUID", guid);
    }

    public void setFreeTryStartTime(long freeTryStartTime) {
        this.freeTryStartTime = freeTryStartTime;
    }

    public void setFreeTryCurrentTime(long freeTryCurrentTime) {
        this.freeTryCurrentTime = freeTryCurrentTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getDefaultQuality() {
        String quality = SharedPreferencesUtils.getKey(this, "DEFAULT_QUALITY");
        return TextUtils.isEmpty(quality) ? getString(R.string.default_quality) : quality;
    }
}
