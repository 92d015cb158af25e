package com.brinevan.anyutube.dialog.coupon;

import android.app.Activity;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.dialog.ActionMessageDialog;

/**
 * Asks the user to share the app; the share button submits.
 */
public class CouponTipDialog extends ActionMessageDialog {
    public CouponTipDialog(Activity context) {
        super(context, R.string.share);
    }
}
