/*
 * A bottom sheet of download options. Pause all and start all both dismiss the sheet and pass
 * their index to onSubmit. Cancel only dismisses.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * The library's options: submits 0 to pause all downloads, 1 to start them all.
 */
public class LibraryOptionDialog extends BaseDialog {
    public LibraryOptionDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.library_option_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.WRAP_CONTENT));
        // 0 means pause all and 1 means start all; the listener gets only this number.
        view.findViewById(R.id.tv_pause_all).setOnClickListener(v -> submit(0));
        view.findViewById(R.id.tv_start_all).setOnClickListener(v -> submit(1));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Dismisses first, and then tells the listener if one is set.
     */
    private void submit(int index) {
        dismiss();
        if (onSubmitListener != null) {
            onSubmitListener.onSubmit(index);
        }
    }

    public void showDialog() {
        show();
    }
}
