/*
 * Adds a submit button to MessageDialog's layout and sends clicks to the listener. A click on the
 * button dismisses the dialog and calls onSubmit. Any other click routed here calls onCancel.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.text.CustomTextView;

/**
 * A MessageDialog with one action button: the button submits, the close icon cancels.
 */
public class ActionMessageDialog extends MessageDialog {
    protected CustomTextView mTvSubmit;

    /**
     * mTvSubmit is used straight after super(context), so init_dialog must already have set it.
     * The field has no initializer, so construction does not clear it again.
     */
    public ActionMessageDialog(Activity context, int buttonText) {
        super(context);
        mTvSubmit.setText(buttonText);
    }

    @Override
    protected int getLayouId() {
        return R.layout.action_message_dialog;
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        mTvSubmit = view.findViewById(R.id.tv_submit);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first. Then only the submit button dismisses here.
        super.onClick(v);
        if (v.getId() == R.id.tv_submit) {
            dismiss();
        }
        // Every view other than tv_submit whose click reaches this method counts as a cancel.
        if (onSubmitListener != null) {
            if (v.getId() == R.id.tv_submit) {
                onSubmitListener.onSubmit();
            } else {
                onSubmitListener.onCancel();
            }
        }
    }
}
