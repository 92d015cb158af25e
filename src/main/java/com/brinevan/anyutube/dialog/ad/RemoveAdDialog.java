/*
 * Shows a bottom dialog that offers ad removal through login, upgrade and close buttons.
 * showDialog stores a trace string and updates whether the login link shows, then opens the
 * dialog. Every click dismisses it, and only login or upgrade report to the inherited submit
 * listener, together with the stored trace.
 */
package com.brinevan.anyutube.dialog.ad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Offers an ad-free app: submits (1, trace) to log in or (2, trace) to upgrade.
 */
public class RemoveAdDialog extends BaseDialog implements View.OnClickListener {
    private View mTvLogin;
    /**
     * Given by showDialog and passed back unchanged with the chosen action.
     */
    private String trace;

    public RemoveAdDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.remove_ad_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        mTvLogin = view.findViewById(R.id.tv_login);
        mTvLogin.setOnClickListener(this);
        view.findViewById(R.id.tv_upgrade).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void showDialog(String trace) {
        this.trace = trace;
        // Checked on every showing, because the user may have logged in or out since the last one.
        getLoginStatus();
        show();
    }

    /** The login link shows only while nobody is logged in. */
    public void getLoginStatus() {
        mTvLogin.setVisibility(LinkApplication.getApplication().getUserInfo() == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Runs first for all three buttons, so the close button needs no handler of its own.
        dismiss();
        if (onSubmitListener != null && v.getId() != R.id.iv_close) {
            // Login maps to 1 and upgrade to 2; the close button never gets this far.
            onSubmitListener.onSubmit(v.getId() == R.id.tv_login ? 1 : 2, trace);
        }
    }
}
