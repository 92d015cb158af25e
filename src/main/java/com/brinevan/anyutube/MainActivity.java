/*
 * Main activity that hosts the Library and Me views, switched by the bottom tabs, and binds the
 * player and download services to the library view. On start it shows banners from the cached
 * advertisement config and asks the server for a new one. onAdvertisement stores the answer and
 * shows its banners again, routing each by its bar to the library, the Me view, the exit dialog or
 * the saved random coupon. Events from the base activity refresh the Me view, ask for download
 * feedback, or turn a credited ad into a download task.
 */
package com.brinevan.anyutube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.brinevan.anyutube.api.ApiConstant;
import com.brinevan.anyutube.business.DownloadLimit;
import com.brinevan.anyutube.config.LinkConfig;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.download.FileDownloadService;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastRectBean;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.presenter.ad.AdvertisementPresenter;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.brinevan.anyutube.view.library.LibraryLayoutViewNeo;
import com.brinevan.anyutube.view.user.MeLayoutNeoView;
import com.brinevan.upgrade.LocalFolderUpgrade;
import com.google.gson.Gson;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The launcher screen: the Library and Me tabs, with the bar that switches them, and the banners
 * of the advertisement config.
 */
public class MainActivity extends BaseLinkActivity implements AdvertisementPresenter.AdvertisementView {
    /**
     * The live activity behind Instance; set at the start of initEvent and cleared in onDestroy
     * only if it is still this one.
     */
    private static MainActivity instance;
    /**
     * Kept so the exit page's buy button can pass this banner's coupon to the price page.
     */
    private BannerEntity exitBanner;
    private final AdvertisementPresenter<MainActivity> advertisementPresenter = new AdvertisementPresenter<>(this);

    @ViewInject(R.id.library_view)
    private LibraryLayoutViewNeo mLibraryView;

    @ViewInject(R.id.me_view)
    private MeLayoutNeoView mMeView;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The library view gets the service first and only then sets up its player, so
            // initPlayer runs only after the binding has connected.
            mLibraryView.setPlayerService(((PlayerServicePlus.LocalBinder) service).getService());
            mLibraryView.initPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLibraryView.bindDownloadService(((FileDownloadService.LocalBinder) service).getService());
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
        // Set before super.initEvent, so Instance answers from this point on.
        instance = this;
        super.initEvent(savedInstanceState);
        initAdsAndPro();
        initFixScriptDialog();
        initUnity();
        mLibraryView.init(this);
        mLibraryView.setActivity(this);
        mLibraryView.getData();
        mLibraryView.switchToDownloads();
        mMeView.setActivity(this);
        bindService(new Intent(this, PlayerServicePlus.class), playerConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, FileDownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        // Starts on the Library tab; the Me view stays hidden and loads its data only when its tab
        // is shown.
        showTab(0);
        // When initConfigFiles reports false, the resource download dialog is shown and the
        // download is started.
        if (!LocalFolderUpgrade.Instance().initConfigFiles()) {
            showDownloadResourceDialog();
            startDownloadResource();
        }
        getUserInfoByGuid();
        String cachedConfig = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        showBanners(cachedConfig);
        // init7DayDownload runs here only when a cached config exists; otherwise onAdvertisement
        // calls it on the first stored answer, so these two places run it at most once per start.
        if (!cachedConfig.isEmpty()) {
            init7DayDownload();
        }
        loadOpenAppAds();
        advertisementPresenter.getAdvertisement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLibraryView.refreshStatus();
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter, feedbackPresenter, advertisementPresenter};
    }

    /**
     * The served config replaces the cached one; without an answer the cached one stays. The
     * open-app prompt waits for the first config, as the ads-or-pro dialog needs one.
     */
    @Override
    public void onAdvertisement(Object o) {
        ResponseBean bean = (ResponseBean) o;
        if (bean.getCode().getError().equals(ApiConstant.API_CODE_00000)) {
            // Read before the new config is saved; saving first would mean the first answer is
            // never seen as the first.
            boolean first = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW").isEmpty();
            // Wrapping the data as {data: ...} gives it the shape LinkConfig.getBannerData reads,
            // the same shape as the cached form.
            String config = "{\"data\":" + bean.getData() + "}";
            SharedPreferencesUtils.setKey(this, "HOME_ADV_CACHE_NEW", config);
            showBanners(config);
            if (first) {
                init7DayDownload();
            }
        }
    }

    /** Hands each banner to its place by its bar. */
    private void showBanners(String config) {
        // An empty or unreadable config yields no banners, and a banner whose bar matches no case
        // is ignored.
        for (BannerEntity banner : LinkConfig.getBannerData(config)) {
            switch (banner.getBroadcastRect().getBar()) {
                case BroadcastRectBean.BAR_LIBRARY:
                    mLibraryView.updateTab(banner);
                    mLibraryView.updateBanners(banner.getBroadcasts());
                    break;
                case BroadcastRectBean.BAR_ME:
                    mMeView.setBannerEntity(banner);
                    break;
                case BroadcastRectBean.BAR_EXIT:
                    setExitAppBanner(banner);
                    break;
                case BroadcastRectBean.BAR_RANDOM_COUPON:
                    // The coupon banner is only stored as JSON here, not shown.
                    SharedPreferencesUtils.setKey(this, "RANDOM_COUPON", new Gson().toJson(banner));
                    break;
            }
        }
    }

    @Event(value = {R.id.tab_library, R.id.tab_me})
    private void onTabClick(View view) {
        // Any click that is not on the Library tab means the Me tab.
        showTab(view.getId() == R.id.tab_library ? 0 : 1);
    }

    private void showTab(int tab) {
        mLibraryView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        mMeView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab_library).setSelected(tab == 0);
        findViewById(R.id.tab_me).setSelected(tab == 1);
        if (tab == 1) {
            // The Me view reloads its data on every switch to it.
            mMeView.initData(false);
        }
    }

    /**
     * A login, a purchase or a spent download (40001-40003) changes what the Me tab shows; a failed
     * download asks for feedback.
     */
    @Override
    public void onMessageEvent(EventBase eventBase) {
        super.onMessageEvent(eventBase);
        // Codes 40001 to 40003 refresh the Me view; a download failure's event carries the
        // exception as its data.
        if (eventBase.getCode() >= 40001 && eventBase.getCode() <= 40003) {
            mMeView.initData(false);
        }
        if (eventBase.getCode() == FileDownloadManager.DOWNLOAD_FAILED) {
            showDownloadFeedbackDialog((Exception) eventBase.getData());
        }
    }

    /** A credited url (a watched ad, or the fallback without one) becomes the held download's task. */
    @Override
    protected void onDownloadLimitAdsWatched(Object data, String url, boolean isVideo) {
        super.onDownloadLimitAdsWatched(data, url, isVideo);
        // Only data that is a DownloadTaskItem, for a url that DownloadLimit has credited, becomes
        // a new task, so an ad watched for anything else starts nothing here.
        if (data instanceof DownloadTaskItem && DownloadLimit.getInstance().containUrl(url)) {
            DownloadTaskItem task = (DownloadTaskItem) data;
            FileDownloadManager.getInstance(this).addTask(task.getUrl(), task.getFileName(), task.getFileType());
        }
    }

    @Override
    protected void showDownloadNum(int value) {
        mLibraryView.showUnReadMsg(value);
    }

    @Override
    protected void onAdAndProCancel() {
        // Closing the ads-or-pro dialog leads straight to the random coupon dialog.
        showRandomCouponDiaolg();
    }

    /** Plays or opens a library file as the Library tab does (the search screen's results). */
    public void playFile(LibraryFileItem fileItem) {
        mLibraryView.playFile(fileItem);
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
        // backPressed reports whether the library used the key; only when it did not does the exit
        // dialog appear.
        if (!mLibraryView.backPressed()) {
            showExitAppBottomDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners and bindings are removed before super.onDestroy, so the speed-up singleton,
        // the network receiver and the services stop calling into this activity.
        mLibraryView.removeDownloadListener();
        mLibraryView.removeSpeedUpListener();
        NetConnetcedReceiver.removeNetWorkRetryListener(mLibraryView);
        unbindService(playerConnection);
        unbindService(downloadConnection);
        super.onDestroy();
        // A newer MainActivity may already have set instance, so it is cleared only if it still
        // points here.
        if (instance == this) {
            instance = null;
        }
    }
}
