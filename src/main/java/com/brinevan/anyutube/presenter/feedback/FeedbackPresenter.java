/*
 * Packs the feedback fields and the platform into a form map and posts them to whichever API path
 * the caller names, so one presenter serves several feedback endpoints. The answer is parsed as
 * the caller's clazz and given to the view's onFeedbackSubmit.
 */
package com.brinevan.anyutube.presenter.feedback;

import android.app.Activity;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.api.ApiConstant;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a feedback to the server path given.
 */
public class FeedbackPresenter<V extends FeedbackView> extends KyoBasePresenter<V> {
    public FeedbackPresenter(V view) {
        super(view);
    }

    public void feedback(Activity activity, String script_url, String resource_path, String exception,
                         String description, String mobile, String api, Class<?> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("script_url", script_url);
        params.put("resource_path", resource_path);
        params.put("exception", exception);
        params.put("description", description);
        params.put("mobile", mobile);
        // The platform is added last, so it replaces any earlier value under that key.
        params.put("platform", ApiConstant.API_PLATFORM);
        request(LinkApplication.getApplication().getServerUrl() + api, api, params, null, clazz,
                bean -> mView.onFeedbackSubmit(bean));
    }
}
