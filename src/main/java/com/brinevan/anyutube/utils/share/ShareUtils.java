/*
 * Wraps a plain-text ACTION_SEND intent in a chooser titled by title. It then starts the chooser
 * either plainly or for a result under the caller's request code, and both paths share
 * createChooser.
 */
package com.brinevan.anyutube.utils.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the share sheet with a text.
 */
public class ShareUtils {
    public static void shareText(Activity activity, String title, String text) {
        activity.startActivity(createChooser(title, text));
    }

    public static void shareText(Activity activity, String title, String text, int requestCode) {
        activity.startActivityForResult(createChooser(title, text), requestCode);
    }

    private static Intent createChooser(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, title);
    }
}
