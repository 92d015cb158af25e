package com.brinevan.anyutube.share;

import android.content.Context;

/**
 * The app's string settings, kept in one preferences file. getKey never returns null.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "anyutube";

    public static String getKey(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setKey(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
