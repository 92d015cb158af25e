/*
 * Asks whether to remove one library entry, identified by the id given at construction. The title
 * and tip are supplied at show time. Remove deletes the entry through DataBaseManager and then
 * closes the dialog. Cancel, back press and outside taps only close it.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class NoneMediaDialog extends BaseDialog implements View.OnClickListener {
    private Activity                   context;
    private TextView mTvTitle;
    private TextView mTvTip;
    private TextView mTvCancel;
    private TextView mTvRemove;
    private int                        id;

    public NoneMediaDialog(Activity context, int id) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
        this.id = id;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.none_media_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvTip = view.findViewById(R.id.tv_tip);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvRemove = view.findViewById(R.id.tv_remove);

        mTvRemove.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    /**
     * Both texts are set unconditionally, so a null or empty value replaces the layout's text with
     * nothing.
     */
    public void showDialog(String title, String tip) {
        mTvTitle.setText(title);
        mTvTip.setText(tip);
        show();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove:
                // Removal runs before dismiss on the same thread, so the dialog closes only after
                // removeFromLibrary returns.
                DataBaseManager.Instance(context).removeFromLibrary(id, true);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
