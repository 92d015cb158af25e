/*
 * Static helpers that start activities: the app's screens by class, and external pages by an
 * ACTION_VIEW intent on a URL. All go through start. The two link builders first record a trace
 * through DataTrace, then add their query parameters and open the page in the browser.
 */
package com.brinevan.anyutube.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brinevan.anyutube.config.DataTrace;
import com.brinevan.anyutube.music.MusicPlayerActivity;
import com.brinevan.anyutube.view.library.SearchFileActivity;
import com.brinevan.anyutube.view.user.AboutActivity;
import com.brinevan.anyutube.view.user.LoginActivity;
import com.brinevan.anyutube.view.user.MeActivity;
import com.brinevan.anyutube.view.user.SettingActivity;

/**
 * Where the app goes: its own screens, and web pages opened by ACTION_VIEW.
 */
public class IntentHelper {
    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs a new task. Without this flag Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void toSystemBrowser(Context context, String url) {
        // Uri.parse does no validation, so a bad URL is only caught when no app handles it and
        // startActivity throws ActivityNotFoundException.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the same system browser as toSystemBrowser. No in-app page is used.
     */
    public static void toWeb(Context context, String url) {
        toSystemBrowser(context, url);
    }

    /** The price page, with the coupon (if any) and the page type as query parameters. */
    public static void toPriceSchema(Activity activity, String url, String trace, String coupon, int type) {
        DataTrace.dataTrace(activity, trace, null);
        // Example: a url with no query, type 2 and coupon A1 becomes url?type=2&coupon=A1. An
        // empty or null coupon leaves only type.
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(coupon)) {
            builder.appendQueryParameter("coupon", coupon);
        }
        toSystemBrowser(activity, builder.toString());
    }

    /** The purchase page of a banner, with its image and sign as query parameters. */
    public static void purchaseDirectly(Activity activity, String url, String img, String sign, String trace) {
        DataTrace.dataTrace(activity, trace, null);
        // img and sign are appended in that order, each encoded by Uri.Builder.
        toSystemBrowser(activity, Uri.parse(url).buildUpon().appendQueryParameter("img", img)
                .appendQueryParameter("sign", sign).toString());
    }

    public static void toLogin(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    public static void toSearchFile(Context context) {
        start(context, new Intent(context, SearchFileActivity.class));
    }

    public static void showMusicPlayer(Context context) {
        start(context, new Intent(context, MusicPlayerActivity.class));
    }

    public static void toAccountSetting(Context context) {
        start(context, new Intent(context, MeActivity.class));
    }

    public static void toSetting(Context context) {
        start(context, new Intent(context, SettingActivity.class));
    }

    public static void toAbout(Context context) {
        start(context, new Intent(context, AboutActivity.class));
    }

    /** The help page, opened by ACTION_VIEW under its title. */
    public static void toHelpCenter(Context context, String url, String title) {
        // Unlike toSystemBrowser, the title goes along as EXTRA_TITLE. The app that handles the
        // intent decides whether to show it.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title));
    }
}
