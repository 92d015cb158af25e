/*
 * Shows a bottom dialog with description and mobile fields for reporting a failed download.
 * showDialog stores the exception, and the submit button passes the typed text to submit. submit
 * sends that text and the exception to the inherited listener. Subclasses override submit to send
 * other data.
 */
package com.brinevan.anyutube.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Feedback on a failed download: submits (description, exception, mobile).
 */
public class DownloadFeedbackDialog extends BaseDialog {
    /**
     * Protected so subclasses can read or clear the fields.
     */
    protected EditText mEtDescription;
    protected EditText mEtMobile;
    /**
     * Private, so a subclass that shows through its own method keeps its own exception, and this
     * one stays null.
     */
    private Exception exception;

    public DownloadFeedbackDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_feedback_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        mEtDescription = view.findViewById(R.id.et_description);
        mEtMobile = view.findViewById(R.id.et_mobile);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // The listener is checked here, so submit and its overrides can call it without
            // checking again.
            if (onSubmitListener != null) {
                submit(mEtDescription.getText().toString(), mEtMobile.getText().toString());
            }
        });
    }

    protected void submit(String description, String mobile) {
        onSubmitListener.onSubmit(description, exception, mobile);
    }

    public void showDialog(Exception exception) {
        this.exception = exception;
        show();
    }

    /**
     * Neither show nor submit clears the fields, so this is the only place text typed earlier is
     * removed.
     */
    public void clearEdit() {
        mEtDescription.setText("");
        mEtMobile.setText("");
    }
}
