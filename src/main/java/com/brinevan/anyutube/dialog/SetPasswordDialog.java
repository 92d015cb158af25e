/*
 * Shows a bottom dialog that asks for a password for one account and passes the account and the
 * password to the inherited submit listener. Call showDialog before the user can submit: it stores
 * the account, picks the "set" or "reset" title and clears the field. The submit click reads the
 * stored account back.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Asks the user for a password and submits (user, password).
 */
public class SetPasswordDialog extends BaseDialog {
    private TextView mTvTitle;
    private EditText mEtPassword;
    /**
     * Set by showDialog and null until then; it goes to the listener as it is.
     */
    private UserEntity entity;

    public SetPasswordDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.set_password_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // The back key doesn't close the dialog, so it leaves only through code that calls
        // dismiss.
        setCancelable(false);
        mTvTitle = view.findViewById(R.id.tv_title);
        mEtPassword = view.findViewById(R.id.et_password);
        view.findViewById(R.id.tv_submit).setOnClickListener(v -> {
            String password = mEtPassword.getText().toString();
            // If the field is empty or there is no listener, the tap does nothing and the dialog
            // stays open.
            if (!TextUtils.isEmpty(password) && onSubmitListener != null) {
                onSubmitListener.onSubmit(entity, password);
            }
        });
    }

    /** isNew: the account has no password yet; else it is reset. */
    public void showDialog(UserEntity entity, boolean isNew) {
        this.entity = entity;
        mTvTitle.setText(isNew ? R.string.set_password : R.string.reset_password);
        // Clears text left from an earlier showing, so a reused dialog starts empty.
        mEtPassword.setText("");
        show();
    }
}
