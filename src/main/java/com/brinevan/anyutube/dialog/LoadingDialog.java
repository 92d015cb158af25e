/*
 * Shows a full-screen wait dialog that starts out non-cancelable. In countdown mode, a 10-second
 * CountDownTimer makes it cancelable by back press and outside touch when it finishes. Either the
 * two-argument constructor or showDialog(true) starts the timer. showDialog(true) replaces any
 * running timer, so the 10 seconds count from that call. dismiss cancels and drops the timer, so a
 * finish can no longer fire after dismissal.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.anyutube.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

import java.lang.ref.WeakReference;

public class LoadingDialog extends BaseDialog {
    private boolean countDown;
    private Activity                   context;
    private TimeCounter counter;

    public LoadingDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.context = context;
    }

    public LoadingDialog(Activity context, boolean countDown) {
        super(context, R.style.WaitDialogStyle);
        this.context = context;
        this.countDown = countDown;
        if (countDown) {
            if (counter == null) {
                // The timer runs 10000 ms with 1000 ms ticks. Ticks do nothing; only onFinish has
                // an effect.
                counter = new TimeCounter(this, 10000, 1000);
            }
            counter.start();
        }
    }

    public void showDialog(boolean countDown) {
        this.countDown = countDown;
        if (countDown) {
            // The dialog is reset to non-cancelable here because a timer that finished earlier may
            // already have made it cancelable.
            setCancel(false);
            // The old timer is cancelled first so its onFinish cannot make the dialog cancelable
            // before the new countdown ends.
            if (counter != null) {
                counter.cancel();
                counter = null;
            }
            if (counter == null) {
                counter = new TimeCounter(this, 10000, 1000);
            }
            counter.start();
        }
        show();
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancel(false);
    }

    private void setCancel(boolean cancel) {
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
    }

    @Override public void dismiss() {
        super.dismiss();
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
    }

    /**
     * This nested class is static and holds only a weak reference, so a pending timer does not
     * keep the dialog reachable. If the dialog has been collected, onFinish does nothing.
     */
    public static class TimeCounter extends CountDownTimer {

        private WeakReference<LoadingDialog> dialogWeakReference;

        public TimeCounter(LoadingDialog dialog, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.dialogWeakReference = new WeakReference<>(dialog);
        }

        @Override public void onTick(long millisUntilFinished) {
        }

        @Override public void onFinish() {
            if (dialogWeakReference.get() != null) {
                dialogWeakReference.get().setCancel(true);
            }
        }
    }
}
