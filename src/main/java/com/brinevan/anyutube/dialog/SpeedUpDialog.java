package com.brinevan.anyutube.dialog;

import android.app.Activity;

import com.brinevan.anyutube.R;

/**
 * Tells that the day's speed-ups are used and offers the upgrade.
 */
public class SpeedUpDialog extends ActionMessageDialog {
    public SpeedUpDialog(Activity context) {
        super(context, R.string.upgrade);
    }

    public void init() {
        mTvTitle.setText(R.string.speed_up_title);
        mTvTip.setText(R.string.speed_up_limit_tip);
    }
}
