/*
 * Shows a full-screen, non-cancelable message with a title and a tip. The tip is given either as
 * plain text or as a SpannableString, whose styling is kept. A subclass can override closeAble to
 * return false. Then no close listener is attached, and only other code can dismiss the dialog.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * 自定义消息框
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {
    protected Activity          context;
    protected View              view;
    protected ImageView         mIvClose;
    protected CustomTextView mTvTip;
    protected CustomTextView mTvTitle;

    public MessageDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;
    }

    @Override protected int getLayouId() {
        return R.layout.tip_dialog;
    }

    @Override protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // Back press and outside taps are turned off, so when closeAble is true the close icon is
        // the only built-in way out.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvTip = view.findViewById(R.id.tv_tip);
        // When closeAble returns false, mIvClose stays null, so subclass code must not use it in
        // that case.
        if (closeAble()) {
            mIvClose = view.findViewById(R.id.iv_close);
            mIvClose.setOnClickListener(this);
        }
    }

    public void showDialog(String title, SpannableString tip) {
        // A null or empty title or tip keeps the text already in the view.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(tip)) {
            mTvTip.setText(tip);
        }
        show();
    }

    public void showDialog(String title, String tip) {
        // The same keep-on-empty rule applies as in the SpannableString overload.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(tip)) {
            mTvTip.setText(tip);
        }
        show();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    protected boolean closeAble() {
        return true;
    }
}
