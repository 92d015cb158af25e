/*
 * Checks the entered email and password, shows a loading dialog and asks the inherited
 * userPresenter to log in. The answer arrives in onLoginResult, which closes the dialog. On an
 * error it shows the server's message; on success it stores the user, remembers the password,
 * posts events and closes the screen. mTitle and userPresenter are inherited from
 * BaseLinkActivity.
 */
package com.brinevan.anyutube.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.api.ApiConstant;
import com.brinevan.anyutube.custom.CustomToast;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Logs in with email and password through the server and keeps the user.
 */
public class LoginActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    @ViewInject(R.id.et_email)
    private EditText mEtEmail;

    @ViewInject(R.id.et_password)
    private EditText mEtPassword;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitle(getResources().getString(R.string.login));
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setTitleListener(this);
    }

    @Event(value = R.id.tv_submit)
    private void login(View view) {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        // An email made only of spaces counts as empty after the trim; either empty field shows a
        // failure toast and sends nothing.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            CustomToast.showToast(this, getResources().getString(R.string.login_empty), R.drawable.ic_toast_fail);
            return;
        }
        // The dialog stays up until onLoginResult dismisses it, on success and on failure alike.
        showLoadingDialog();
        userPresenter.login(this, email, password, UserEntity.class);
    }

    @Override
    public void onLoginResult(Object o) {
        dimissDialog();
        // Relies on o being a ResponseBean whose data is a UserEntity, the class handed to login
        // above.
        ResponseBean bean = (ResponseBean) o;
        // Any error code other than API_CODE_00000 shows the server's message and keeps the form
        // open for another try.
        if (!bean.getCode().getError().equals(ApiConstant.API_CODE_00000)) {
            CustomToast.showToast(this, bean.getCode().getMsg(), R.drawable.ic_toast_fail);
            return;
        }
        UserEntity user = (UserEntity) bean.getData();
        setUserInfo(user);
        // Reads the password field again at result time, so whatever the field holds now is what
        // gets remembered.
        rememberPassword(mEtPassword.getText().toString());
        // Event 40003 carries the user and is always sent on success; 40002 follows only for a pro
        // user.
        EventBusManager.sendEvent(new EventBase<>(40003, user));
        if (user.isPro()) {
            EventBusManager.sendEvent(new EventBase<>(40002));
        }
        finish();
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleRight(int code) {
    }
}
