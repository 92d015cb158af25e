package com.brinevan.anyutube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.brinevan.anyutube.view.library.LibraryLayoutViewNeo;
import com.brinevan.anyutube.view.user.MeLayoutNeoView;
import com.kcode.lib.event.EventBase;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The launcher screen: the Library and Me tabs, with the bar that switches them.
 */
public class MainActivity extends BaseLinkActivity {
    private static MainActivity instance;
    private BannerEntity exitBanner;

    @ViewInject(R.id.library_view)
    private LibraryLayoutViewNeo mLibraryView;

    @ViewInject(R.id.me_view)
    private MeLayoutNeoView mMeView;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLibraryView.setPlayerService(((PlayerServicePlus.LocalBinder) service).getService());
            mLibraryView.initPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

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
        mLibraryView.init(this);
        mLibraryView.setActivity(this);
        mLibraryView.getData();
        mMeView.setActivity(this);
        bindService(new Intent(this, PlayerServicePlus.class), playerConnection, Context.BIND_AUTO_CREATE);
        showTab(0);
    }

    @Event(value = {R.id.tab_library, R.id.tab_me})
    private void onTabClick(View view) {
        showTab(view.getId() == R.id.tab_library ? 0 : 1);
    }

    private void showTab(int tab) {
        mLibraryView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        mMeView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab_library).setSelected(tab == 0);
        findViewById(R.id.tab_me).setSelected(tab == 1);
    }

    /** A login, a purchase or a spent download (40001-40003) changes what the Me tab shows. */
    @Override
    public void onMessageEvent(EventBase eventBase) {
        super.onMessageEvent(eventBase);
        if (eventBase.getCode() >= 40001 && eventBase.getCode() <= 40003) {
            mMeView.initData(false);
        }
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

    /** Back closes the library's batch mode, else asks before leaving. */
    @Override
    public void onBackPressed() {
        if (!mLibraryView.backPressed()) {
            showExitAppBottomDialog();
        }
    }

    @Override
    protected void onDestroy() {
        mLibraryView.removeDownloadListener();
        mLibraryView.removeSpeedUpListener();
        unbindService(playerConnection);
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
