package com.brinevan.anyutube.dialog;

import android.app.Activity;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.entity.user.UserEntity;

/**
 * The free-trial days page in a dialog.
 */
public class DownloadDaysDialog extends ExitAppDialog {
    public DownloadDaysDialog(Activity context) {
        super(context);
    }

    /** Tells the page whether someone is logged in, and whether that user is pro. */
    public void refreshLogin() {
        UserEntity user = LinkApplication.getApplication().getUserInfo();
        loadJs(String.format("window.refreshLogin({\"login\":%b,\"pro\":%b})", user != null, user != null && user.isPro()));
    }
}
