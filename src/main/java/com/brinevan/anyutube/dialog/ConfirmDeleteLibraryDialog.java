/*
 * Shows a delete confirmation with a custom tip and a "remember" checkbox. The delete button
 * dismisses and then calls onSubmit. The listener reads isRemember to decide whether files go too.
 * The cancel button only dismisses.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Asks before deleting from the library; "remember" also deletes the files from the disk.
 */
public class ConfirmDeleteLibraryDialog extends BaseDialog {
    private TextView mTvTip;
    private CheckBox mCbRemember;

    public ConfirmDeleteLibraryDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_delete_library_dialog, null);
        // The content is as wide as the screen and fills the height.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        mTvTip = view.findViewById(R.id.tv_tip);
        mCbRemember = view.findViewById(R.id.cb_remember);
        // Cancel tells the listener nothing.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Dismissing before onSubmit still leaves mCbRemember readable, so isRemember works inside
        // the listener.
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit();
            }
        });
    }

    /**
     * The tip is replaced on every call, so one dialog can be reused for different texts.
     */
    public void showDialog(String text) {
        mTvTip.setText(text);
        show();
    }

    public boolean isRemember() {
        return mCbRemember.isChecked();
    }
}
