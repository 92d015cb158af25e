/*
 * Reuses the download feedback form for a failed library download and also reports the script url
 * and the resource path. showFeedback stores the exception and both strings. The overridden submit
 * sends all of them with the typed text.
 */
package com.brinevan.anyutube.dialog.library;

import android.app.Activity;

import com.brinevan.anyutube.dialog.resource.DownloadFeedbackDialog;

/**
 * Feedback on a failed library download: submits (description, script url, resource path,
 * exception, mobile).
 */
public class LibraryDownloadFeedbackDialog extends DownloadFeedbackDialog {
    private Exception exception;
    private String scriptUrl;
    private String resourcePath;

    public LibraryDownloadFeedbackDialog(Activity context) {
        super(context);
    }

    @Override
    protected void submit(String description, String mobile) {
        // The parent's click handler checks the listener before calling this, so it isn't null
        // here.
        onSubmitListener.onSubmit(description, scriptUrl, resourcePath, exception, mobile);
    }

    public void showFeedback(Exception exception, String scriptUrl, String resourcePath) {
        this.exception = exception;
        this.scriptUrl = scriptUrl;
        this.resourcePath = resourcePath;
        show();
    }
}
