/*
 * Sends the account requests, each as a map of form fields posted to a path under the
 * application's server URL. Each public method builds its own fields and goes through post, which
 * adds the platform and forwards to request with the result type the caller gives. The answer
 * reaches the matching UserView callback. Both user-info lookups report to onUserInfoResult, so
 * the callback alone does not tell which one answered.
 */
package com.brinevan.anyutube.presenter.user;

import android.app.Activity;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.api.ApiConstant;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests to the server: login, set password, and the user info by email and id or by
 * guid.
 */
public class UserPresenter<V extends UserView> extends KyoBasePresenter<V> {
    public UserPresenter(V view) {
        super(view);
    }

    /**
     * Adds platform to the caller's map in place; each public method builds a fresh map, so
     * nothing carries over between calls.
     */
    private void post(String api, Map<String, String> params, Object localParams, Class<?> clazz, Callback callback) {
        params.put("platform", ApiConstant.API_PLATFORM);
        request(LinkApplication.getApplication().getServerUrl() + api, api, params, localParams, clazz, callback);
    }

    public void login(Activity activity, String email, String password, Class<?> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        post(ApiConstant.LOGIN, params, null, clazz, bean -> mView.onLoginResult(bean));
    }

    public void setPassword(Activity activity, String email, String password, Object localParams, Class<?> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // setPassword is the only request here that passes localParams through to request.
        post(ApiConstant.SET_PASSWORD, params, localParams, clazz, bean -> mView.onPasswordSet(bean));
    }

    public void getUserInfo(Activity activity, String email, String id, Class<?> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("id", id);
        post(ApiConstant.GET_USER_INFO, params, null, clazz, bean -> mView.onUserInfoResult(bean));
    }

    public void getUserInfoByGuid(Activity activity, String guid, Class<?> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("guid", guid);
        post(ApiConstant.OAUTH_GET_USER_INFO, params, null, clazz, bean -> mView.onUserInfoResult(bean));
    }
}
