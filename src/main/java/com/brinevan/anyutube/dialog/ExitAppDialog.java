/*
 * Hosts a LinkWebView in a full-screen dialog. Pages are loaded with loadUrl, scripts are run with
 * loadJs, and page calls reach the JsNotifyListener set by setListener. Exit mode needs two calls:
 * exit(true) makes a cancel finish the activity, and showExitDialog(true) hides the close icon.
 * event and eventClick are only stored, for callers to read back.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.web.LinkWebView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * A web page in a dialog, talking to the app through LinkWebView. In exit mode the close icon is
 * hidden and leaving the dialog with back closes the screen.
 */
public class ExitAppDialog extends BaseDialog {
    protected Activity activity;
    protected LinkWebView mWebView;
    private View mIvClose;
    private boolean exit;
    private String event;
    private String eventClick;

    public ExitAppDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        activity = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_dialog, null);
        // The dialog is the full size of the screen.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        mWebView = view.findViewById(R.id.web_view);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(v -> dismiss());
        // This runs only when the dialog is cancelled, for example by back. The close icon calls
        // dismiss, which does not cancel, so it never finishes the activity.
        setOnCancelListener(dialog -> {
            if (exit) {
                activity.finish();
            }
        });
    }

    public void init() {
        // A transparent web view lets the dialog's own background show through where the page has
        // none.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setListener(LinkWebView.JsNotifyListener listener) {
        mWebView.setJsNotifyListener(listener);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadJs(String js) {
        mWebView.loadJs(js);
    }

    /**
     * Only sets the flag that the cancel listener reads; it has no effect on the close icon.
     */
    public void exit(boolean exit) {
        this.exit = exit;
    }

    public void showExitDialog(boolean exit) {
        // The argument only hides or shows the close icon, so exit(true) must also be called for
        // back to finish the activity.
        mIvClose.setVisibility(exit ? View.GONE : View.VISIBLE);
        show();
    }

    /**
     * Neither event string is read inside this class.
     */
    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventClick() {
        return eventClick;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }
}
