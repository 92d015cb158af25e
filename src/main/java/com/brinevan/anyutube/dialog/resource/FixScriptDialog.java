package com.brinevan.anyutube.dialog.resource;

import android.app.Activity;

import com.brinevan.anyutube.dialog.LoadingDialog;
import com.brinevan.upgrade.LocalFolderUpgrade;

/**
 * Prepares the parsing scripts again from the resource pack while a wait dialog shows, and submits
 * whether that worked.
 */
public class FixScriptDialog extends LoadingDialog {
    public FixScriptDialog(Activity context) {
        super(context);
    }

    public void startFixScript() {
        show();
        boolean fixed = LocalFolderUpgrade.Instance().initConfigFiles();
        dismiss();
        if (onSubmitListener != null) {
            onSubmitListener.onSubmit(fixed);
        }
    }
}
