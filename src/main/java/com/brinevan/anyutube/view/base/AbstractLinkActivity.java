package com.brinevan.anyutube.view.base;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.dialog.LoadingDialog;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.utils.permission.PermissionUtils;

/**
 * The app's part of the screen template: the wait dialog, the signed-in user, and the overlay
 * permission that the floating message service needs.
 */
public abstract class AbstractLinkActivity extends KyoBaseActivity {
    protected ServiceConnection mMessageConnection;
    private LoadingDialog mLoadingDialog;

    /** True when the screen uses the wait dialog. */
    protected boolean loading() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (loading()) {
            mLoadingDialog = new LoadingDialog(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.hasOverLays(this)) {
            bindMessageService();
        }
    }

    @Override
    protected void onDestroy() {
        dimissDialog();
        super.onDestroy();
    }

    /** Called while the overlay permission is held; a screen that shows the floating window binds it here. */
    public void bindMessageService() {
    }

    /** True when the overlay permission is held; else asks for it (request 10). */
    public boolean hasWindowPermission() {
        if (PermissionUtils.hasOverLays(this)) {
            return true;
        }
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), 10);
        return false;
    }

    public void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.showDialog(false);
        }
    }

    public void dimissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void setUserInfo(UserEntity userEntity) {
        LinkApplication.getApplication().setUserInfo(userEntity);
    }

    public void rememberPassword(String password) {
        SharedPreferencesUtils.setKey(this, "USER_PASSWORD", password);
    }
}
