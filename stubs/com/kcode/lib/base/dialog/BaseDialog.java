// Replacement for the kcode library's BaseDialog (not served by any registry): a Dialog that builds
// its content in init_dialog and hands choices to an OnSubmitListener.
package com.kcode.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    protected OnSubmitListener onSubmitListener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init_dialog(context);
    }

    protected void init_dialog(Context context) {
        if (getLayouId() != 0) {
            setContentView(getLayouId());
        }
    }

    protected int getLayouId() {
        return 0;
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    public interface OnSubmitListener {
        void onSubmit(Object... args);

        void onCancel();
    }
}
