/*
 * A confirm dialog whose button reads "ok" until the three-argument showDialog relabels it; a new
 * label persists into later showings.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;

import com.brinevan.anyutube.R;

/**
 * Asks to confirm; the button submits.
 */
public class ConfirmDialog extends ActionMessageDialog {
    public ConfirmDialog(Activity context) {
        super(context, R.string.ok);
    }

    public void showDialog(String title, String tip, String button) {
        mTvSubmit.setText(button);
        showDialog(title, tip);
    }
}
