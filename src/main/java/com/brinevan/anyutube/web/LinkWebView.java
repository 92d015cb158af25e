/*
 * Turns on JavaScript, registers a Bridge under the name android, and forwards each page
 * notification to a single JsNotifyListener; loadJs sends script back. Calls on a
 * JavascriptInterface arrive on a WebView background thread, so onNotify posts to the view's
 * thread before touching the listener.
 */
package com.brinevan.anyutube.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView whose page talks to the app: the page calls window.android.onNotify(method, data),
 * the app answers through loadJs.
 */
public class LinkWebView extends WebView {
    /**
     * One listener only; setting another replaces it, and null stops delivery.
     */
    private JsNotifyListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public LinkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links open inside this view and are not handed to
        // another app.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "android");
    }

    public void setJsNotifyListener(JsNotifyListener listener) {
        this.listener = listener;
    }

    public void loadJs(String js) {
        // The result callback is null, so any value the script returns is dropped.
        evaluateJavascript(js, null);
    }

    public class Bridge {
        @JavascriptInterface
        public void onNotify(String method, String data) {
            // The null check runs inside the posted task, so a listener cleared before the task
            // runs is not called.
            post(() -> {
                if (listener != null) {
                    listener.onWebJsNotify(method, data, LinkWebView.this);
                }
            });
        }
    }

    public interface JsNotifyListener {
        void onWebJsNotify(String method, String data, LinkWebView webView);
    }
}
