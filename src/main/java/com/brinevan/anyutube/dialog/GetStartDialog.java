package com.brinevan.anyutube.dialog;

import android.app.Activity;

import com.brinevan.anyutube.R;

/**
 * Greets a user whose account the server just sent; either button applies it.
 */
public class GetStartDialog extends ActionMessageDialog {
    public GetStartDialog(Activity context) {
        super(context, R.string.get_start);
        mTvTitle.setText(R.string.get_start_title);
        mTvTip.setText(R.string.get_start_tip);
    }
}
