package com.brinevan.anyutube.dialog;

import android.app.Activity;

import com.brinevan.anyutube.entity.user.UserEntity;

/**
 * Asks the user for a new password after a reset.
 */
public class ResetPasswordDialog extends SetPasswordDialog {
    public ResetPasswordDialog(Activity context) {
        super(context);
    }

    public void showDialog(UserEntity entity) {
        showDialog(entity, false);
    }
}
