package com.brinevan.anyutube.presenter.user;

/**
 * Receives the server's answers to the account requests, each a ResponseBean.
 */
public interface UserView {
    void onRegistorResponse(Object o);

    void onLoginResult(Object o);

    void onPasswordReset(Object o);

    void onPasswordSet(Object o);

    void onThirdLoginResponse(Object o);

    void onEmailChecked(Object o);

    void onEmailTokenResponse(Object o);

    void onEmailReset(Object o);

    void onForgetResponse(Object o);

    void onUserInfoResult(Object o);
}
