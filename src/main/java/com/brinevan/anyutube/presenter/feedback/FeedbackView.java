package com.brinevan.anyutube.presenter.feedback;

/**
 * Receives the server's answer to a feedback, a ResponseBean.
 */
public interface FeedbackView {
    void onFeedbackSubmit(Object o);
}
