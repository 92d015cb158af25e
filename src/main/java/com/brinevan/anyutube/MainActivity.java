package com.brinevan.anyutube;

import android.os.Bundle;

import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.view.base.BaseLinkActivity;

/**
 * The launcher screen.
 */
public class MainActivity extends BaseLinkActivity {
    private static MainActivity instance;
    private BannerEntity exitBanner;

    public static MainActivity Instance() {
        return instance;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        instance = this;
        super.initEvent(savedInstanceState);
        initAdsAndPro();
        initUnity();
    }

    @Override
    public void setExitAppBanner(BannerEntity entity) {
        exitBanner = entity;
        super.setExitAppBanner(entity);
    }

    /** The exit page's buy button: the price page, with the exit banner's coupon. */
    @Override
    protected void dialogToBuy(String data) {
        closeAppDialogToBuy(data, exitBanner);
    }

    @Override
    protected boolean isHome() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
