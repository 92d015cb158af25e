/*
 * Shows the app's version code in the about screen's version text.
 */
package com.brinevan.anyutube.view.user;

import android.os.Bundle;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.view.base.KyoBaseActivity;
import com.kcode.lib.utils.PackageUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * The app's name and version.
 */
public class AboutActivity extends KyoBaseActivity {

    @ViewInject(R.id.tv_version)
    private TextView mTvVersion;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Puts the version code, not the version name, into the R.string.version template, which
        // needs a placeholder for it.
        mTvVersion.setText(getString(R.string.version, PackageUtils.getVersionCode(this)));
    }
}
