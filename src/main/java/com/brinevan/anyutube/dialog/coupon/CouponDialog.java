/*
 * Shows a bottom dialog with a coupon code and an optional expiry line. setCouponMessage should
 * run before showing. It fills the views and stores the code and trace that the copy button uses
 * later. The copy button puts a non-empty code on the clipboard, dismisses the dialog and reports
 * the code and trace to the inherited submit listener. The close icon only dismisses.
 */
package com.brinevan.anyutube.dialog.coupon;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Shows a coupon; its copy button copies the code and submits (coupon, trace).
 */
public class CouponDialog extends BaseDialog {
    private TextView mTvCutoff;
    private TextView mTvCoupon;
    /**
     * Starts empty, so a copy before setCouponMessage skips the clipboard but still dismisses and
     * submits.
     */
    private String coupon = "";
    private String trace = "";

    public CouponDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.coupon_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        mTvCutoff = view.findViewById(R.id.tv_cutoff);
        mTvCoupon = view.findViewById(R.id.tv_coupon);
        // Closing reports nothing to the listener.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_copy).setOnClickListener(v -> {
            // With no code the clipboard is left alone, but the dismiss and submit below still
            // run.
            if (!TextUtils.isEmpty(coupon)) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("coupon", coupon));
            }
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit(coupon, trace);
            }
        });
    }

    public void setCouponMessage(String coupon, String cutoff, String trace) {
        this.coupon = coupon;
        this.trace = trace;
        mTvCoupon.setText(coupon);
        // With no cutoff the line is blanked, so an expiry from an earlier coupon doesn't stay on
        // screen. Otherwise the cutoff is put into the coupon_cutoff string.
        mTvCutoff.setText(TextUtils.isEmpty(cutoff) ? "" : getContext().getString(R.string.coupon_cutoff, cutoff));
    }

    public void showCouponDialog() {
        show();
    }
}
