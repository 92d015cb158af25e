/*
 * Hosts the library screen: a three-page pager for downloads, music and video, a segmented tab bar
 * kept in step with it, a title bar that swaps for a batch-selection bar, and a promo area that is
 * either an image carousel, a Unity banner or a speed-up row. Callers must run init, then
 * setActivity, which builds the pages, before any method that touches the pages or mActivity.
 * mCurView holds the flag of the current page and steers banners, back handling and batch actions.
 * Page changes from swipes or tab clicks all end in updateBanners, which reapplies the promo
 * visibility for the new page.
 */
package com.brinevan.anyutube.view.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.business.SpeedUp;
import com.brinevan.anyutube.config.DataTrace;
import com.brinevan.anyutube.custom.NonScrollViewPager;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.title.BatchSelectTitleView;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.brinevan.anyutube.custom.title.LibraryTitleView;
import com.brinevan.anyutube.dialog.ConfirmDeleteLibraryDialog;
import com.brinevan.anyutube.dialog.LibraryOptionDialog;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.download.FileDownloadService;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.BehaviorBean;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.router.IntentHelper;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.banner.adapter.ImageAdapter;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.brinevan.anyutube.view.base.KyoBaseActivity;
import com.amoyshare.linkutil.LinkMobileUtil;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Root view of the library screen; it also receives title-bar actions, speed-up countdown ticks,
 * item-selection changes from the pages and network reconnect events.
 */
public class LibraryLayoutViewNeo extends RelativeLayout implements CustomTitleView.TitleListener,
        SpeedUp.SpeedUpListener, BaseLibraryView.OnItemSelectListener, NetConnetcedReceiver.NetWorkRetry {

    /**
     * Page flags are distinct bits and are tested with bitwise AND against mCurView; mCurView is
     * only ever assigned one flag at a time, or stays 0 before any page is chosen.
     */
    public static final int LIBARY_DOWNLOADING = 0x01;
    public static final int LIBRARY_MUSIC = 0x02;
    public static final int LIBRARY_VIDEO = 0x04;

    private LibraryTitleView mTitle;
    private CustomTextView mDownloadingBtn;
    private CustomTextView mMusicBtn;
    private CustomTextView mVideoBtn;

    /**
     * 0 means no page chosen yet; in that state backPressed returns false, getCurrentList returns
     * null and changeCurrentTab falls back to the downloads page.
     */
    private int mCurView = 0x00;
    private NonScrollViewPager mViewPager;
    private LibraryPagerAdapter mLibraryPagerAdapter;
    private List<View> mViews;

    private DownloadsView mDownloadingView = null;
    private MusicView mMusicView = null;
    private VideoView mVideoView = null;
    private PlayerServicePlus playerService;

    private FileDownloadService fileDownloadService;

    private Activity mActivity;
    /**
     * Any value other than -1 makes backPressed consume the back press without asking the pages.
     */
    private int back_code = -1;

    private List<View> tabs = new ArrayList<>();
    private ImageView mIvCloseAds;
    private ImageView mIvCloseAds2;
    private CustomTextView mTvCount;
    private BannerEntity bannerEntity;

    private RelativeLayout rlBanner, rlSpeedUp, rlBannerParent, rlBanner2;
    private Banner banner;
    private ImageAdapter adapter;
    private List<BroadcastEntity> banners;
    private CustomTextView mTvSpeedUp;

    private boolean flag;
    /**
     * Records batch mode so tab clicks during it keep the tab bar in its disabled styling, through
     * changeTabSelector(!batchMode).
     */
    private boolean batchMode;
    private BatchSelectTitleView mBatchSelectTitle;
    /**
     * Snapshot of the current page's selected items, refreshed by showSelectData and used for the
     * count in the delete prompt.
     */
    private List<BaseMultiEntity> mSelectData;
    private OnBatchSelectListener listener;

    private String adsUrl;
    private String bannerUrl;

    public LibraryLayoutViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout and wires the controls; the lambdas use the activity argument, while
     * later code uses mActivity, which only setActivity assigns. The activity must be both a
     * BaseLinkActivity and a KyoBaseActivity, or the casts here and in the click handlers fail.
     */
    public void init(Activity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_library, this);
        mTitle = findViewById(R.id.title_view);
        mBatchSelectTitle = findViewById(R.id.batch_select_title);
        mDownloadingBtn = findViewById(R.id.library_downloadbtn);
        mMusicBtn = findViewById(R.id.library_musicbtn);
        mVideoBtn = findViewById(R.id.library_videobtn);
        mIvCloseAds = findViewById(R.id.iv_close);
        mIvCloseAds2 = findViewById(R.id.iv_close2);
        mTvCount = findViewById(R.id.tv_unread);
        rlBanner = findViewById(R.id.rl_banner);
        rlBannerParent = findViewById(R.id.rl_banner_parent);
        rlBanner2 = findViewById(R.id.rl_banner2);
        rlSpeedUp = findViewById(R.id.rl_speed_up);
        mTvSpeedUp = findViewById(R.id.tv_speed_up);
        banner = findViewById(R.id.banner);
        mViewPager = findViewById(R.id.view_pager);
        mDownloadingBtn.setOnClickListener((v) -> onDownloadingBtnClicked());
        mMusicBtn.setOnClickListener((v) -> onMusicBtnClicked());
        mVideoBtn.setOnClickListener((v) -> onVideoBtnClicked());
        mIvCloseAds.setOnClickListener(view -> ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_"));
        mIvCloseAds2.setOnClickListener(view -> ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_"));
        // Speed-up row: always logs the click; does nothing more while a speed-up is running. If
        // an ad may be shown, asks the activity to load it, and when that returns false treats the
        // ad as already watched; otherwise logs the limit event and shows the speed-up dialog.
        rlSpeedUp.setOnClickListener(view -> {
            String speedUpClickData = DataTrace.getAppendDataTrace("banner_", "speedup_click");
            DataTrace.dataTrace(activity, speedUpClickData, null);
            if (SpeedUp.getInstance().isSpeedUp()) {
                return;
            }
            if (SpeedUp.getInstance().canLoadSpeedAds()) {
                if (!((BaseLinkActivity) activity).loadDownloadSpeedAds()) {
                    SpeedUp.getInstance().onDownSpeedUpAdsWatched();
                }
            } else {
                String limitShowData = DataTrace.getAppendDataTrace("limit_", "speedup_show");
                DataTrace.dataTrace(activity, limitShowData, null);
                ((BaseLinkActivity) activity).showSpeedUpDialog();
            }

        });

        mTitle.setBackTitleColor(getResources().getColor(android.R.color.black));
        mTitle.setBackTitle(getResources().getString(R.string.title_library));
        mTitle.hideBack(true);
        mTitle.setTitleListener(this);
        mBatchSelectTitle.setTitleListener(this);
        initLibraryTabs();
        // With an immersive status bar both title bars receive the status-bar height as padding,
        // so either bar can be shown during batch mode without sitting under the status bar.
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
            StatusBarUtils.setHeightAndPadding(getContext(), mBatchSelectTitle.getTitleBar());
        }
        // After this registration onNetReConnect touches all three pages, so setActivity must have
        // run before the network can reconnect.
        NetConnetcedReceiver.addNetWorkRetryListener(this);
        initBanner();
    }

    /**
     * Tab order matches pager positions and the case numbers in setTabsDisable and setTabsEnable:
     * 0 downloads, 1 music, 2 video.
     */
    private void initLibraryTabs() {
        tabs.clear();
        tabs.add(mDownloadingBtn);
        tabs.add(mMusicBtn);
        tabs.add(mVideoBtn);
    }

    /**
     * First styles every tab as enabled or disabled, with primary or grey text, then gives tab p
     * its active background and white text; the second step must come after the loop or the loop's
     * text color would overwrite the white.
     */
    private void setCurrentTab(int p, boolean flag) {
        for (int i = 0; i < tabs.size(); i++) {
            CustomTextView tabItem = (CustomTextView) tabs.get(i);
            tabItem.setEnabled(flag);
            tabItem.setTextColor(getResources().getColor(flag ? R.color.colorPrimary : R.color.color_9c9c9c));
        }
        if (!flag) {
            setTabsDisable(p);
        } else {
            setTabsEnable(p);
        }
    }

    /**
     * Disabled look used in batch mode: all three tabs get the disabled frame pieces, and the
     * active one gets the disabled variant of its highlighted piece. A p outside 0 to 2 changes no
     * background.
     */
    private void setTabsDisable(int p) {
        switch (p) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active_disable);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Enabled counterpart of setTabsDisable; the left, middle and right frames keep the rounded
     * corners at the outer ends of the segmented bar.
     */
    private void setTabsEnable(int p) {
        switch (p) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Builds the three page views anew from mActivity each time it runs and attaches a fresh
     * adapter. The pages are created once and reused, not recreated per swipe.
     */
    private void initViewPager() {
        mViews = new ArrayList<>();
        mDownloadingView = new DownloadsView(mActivity);
        mMusicView = new MusicView(mActivity);
        mVideoView = new VideoView(mActivity);
        mViews.add(mDownloadingView);
        mViews.add(mMusicView);
        mViews.add(mVideoView);
        mLibraryPagerAdapter = new LibraryPagerAdapter(mViews, this);
        mViewPager.setAdapter(mLibraryPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates mCurView, restyles the tabs as enabled and reapplies banner
                // visibility. Swiping is turned off during batch mode, so passing true here does
                // not undo the disabled styling.
                setCurrentView(position);
                setCurrentTab(position, true);
                updateBanners(banners);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setScrollable(true);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Pager adapter over a fixed list of prebuilt views; instantiating a position attaches that
     * same view instance to the container and destroying it only detaches it, so page state lasts
     * across swipes.
     */
    private static class LibraryPagerAdapter extends PagerAdapter {
        private List<View> mViews;
        /**
         * Weak reference, so the adapter does not keep the layout reachable through this field.
         */
        private WeakReference<LibraryLayoutViewNeo> layoutWeakReference;

        public LibraryPagerAdapter(List<View> views, LibraryLayoutViewNeo layout) {
            mViews = views;
            layoutWeakReference = new WeakReference<>(layout);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, so identity comparison is enough.
            return view == object;
        }
    }

    /**
     * Maps pager positions 0, 1 and 2 to page flags; any other position leaves mCurView unchanged.
     */
    private void setCurrentView(int position) {
        switch (position) {
            case 0:
                mCurView = LIBARY_DOWNLOADING;
                break;
            case 1:
                mCurView = LIBRARY_MUSIC;
                break;
            case 2:
                mCurView = LIBRARY_VIDEO;
                break;
        }
    }

    /**
     * Sets up the image carousel with an empty list. The click handler reads the banners field at
     * click time, so it sees whatever list updateBanners last stored; it casts mActivity, which is
     * only set by setActivity.
     */
    public void initBanner() {
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        adapter.setScaleXY(true);
        banner.setAdapter(adapter)
                .setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        BroadcastEntity banner = banners.get(position);
                        ((BaseLinkActivity) mActivity).bannerClick(banner, "library_");
                    }
                });
        // Carousel advances every 5000 ms; indicator dots are 5 dp in both states, 6 dp apart, and
        // the indicator view gets an 8 dp right margin.
        banner.setLoopTime(5000);
        banner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5), PixelUtils.dp2px(getContext(), 5));
        banner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
        layoutParams.rightMargin = PixelUtils.dp2px(getContext(), 8);
        banner.getIndicator().getIndicatorView().setLayoutParams(layoutParams);
    }

    /**
     * Stores the list even for pro users so recoveryBanner and page switches can reuse it. For
     * non-pro users the speed-up row shows only on the downloads page, and the carousel or Unity
     * banner only on music and video. The list must be non-null on the non-pro path because
     * loadBanner calls isEmpty on it.
     */
    public void updateBanners(List<BroadcastEntity> data) {
        banners = data;
        if (!LinkApplication.getApplication().isPro()) {
            rlSpeedUp.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.VISIBLE : View.GONE);
            setCountDownText(SpeedUp.getInstance().getCountDownTime());
            loadBanner(data);
        } else {
            rlBannerParent.setVisibility(View.GONE);
            rlBanner.setVisibility(View.GONE);
            rlSpeedUp.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list leaves all banner visibility as it was. Only the first entry's click type
     * decides the kind: if it is not Unity, the whole list goes to the carousel; if it is, a Unity
     * banner is requested instead.
     */
    private void loadBanner(List<BroadcastEntity> data) {
        if (data.isEmpty()) {
            return;
        }

        BroadcastEntity banner = data.get(0);
        if (banner != null) {
            if (!BehaviorBean.isUnity(banner.getBehavior().getClickType())) {
                rlBannerParent.setVisibility(View.GONE);
                rlBanner.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.GONE : View.VISIBLE);
                adapter.updateData(data);
            } else {
                rlBannerParent.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.GONE : View.VISIBLE);
                rlBanner.setVisibility(View.GONE);
                loadUnityAds();
            }
        }
    }


    /**
     * Builds the Unity banner at most once: it runs only when Unity is initialized and rlBanner2
     * has no child yet, so later calls keep the existing banner. The size is the full screen width
     * by the dp75 dimension.
     */
    private void loadUnityAds() {
        if (mActivity == null) {
            return;
        }

        if (UnityAds.isInitialized() && rlBanner2.getChildCount() == 0) {
            BannerView bottomBanner = new BannerView(mActivity, "banner_library", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
            bottomBanner.load();
            bottomBanner.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    // The banner container and its close button appear only after a successful
                    // load and are hidden again on a load failure.
                    rlBanner2.setVisibility(View.VISIBLE);
                    mIvCloseAds2.setVisibility(View.VISIBLE);
                    DataTrace.formatDataTrace("ad_banner_%s_show",
                            "library", null);
                }

                @Override
                public void onBannerClick(BannerView bannerView) {
                    DataTrace.formatDataTrace("ad_banner_%s_click",
                            "library", null);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                    rlBanner2.setVisibility(View.GONE);
                    mIvCloseAds2.setVisibility(View.GONE);
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {

                }
            });
            rlBanner2.removeAllViews();
            rlBanner2.addView(bottomBanner);
        }
    }

    /**
     * Only stores the entity for getBannerEntity; nothing on screen changes.
     */
    public void updateTab(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }

    public BannerEntity getBannerEntity() {
        return bannerEntity;
    }

    /**
     * Hides the carousel, the speed-up row and the Unity banner parent; recoveryBanner reverses
     * this using the stored banner list.
     */
    public void hideBanner() {
        rlBanner.setVisibility(View.GONE);
        rlSpeedUp.setVisibility(View.GONE);
        rlBannerParent.setVisibility(View.GONE);
    }

    /**
     * Restores the speed-up row for the downloads page and reruns loadBanner only when a non-empty
     * list was stored earlier.
     */
    public void recoveryBanner() {
        rlSpeedUp.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.VISIBLE : View.GONE);
        if (banners != null && !banners.isEmpty()) {
            loadBanner(banners);
        }
    }

    public DownloadsView getDownloadsView() {
        return mDownloadingView;
    }

    /**
     * Registers the downloads page adapter with the given service for progress and operation
     * callbacks, makes the service the link parse listener, then loads data. Does nothing before
     * setActivity has built the pages.
     */
    public void bindDownloadService(FileDownloadService fileDownloadService) {
        this.fileDownloadService = fileDownloadService;
        if (mDownloadingView != null) {
            fileDownloadService.addDownloadListener(mDownloadingView.getDownloadsAdapter());
            this.fileDownloadService.addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            LinkMobileUtil.get().setParseListener(fileDownloadService);
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }
    }

    /**
     * Same as bindDownloadService but registers with the FileDownloadManager singleton instead of
     * a service instance.
     */
    public void getData() {
        if (mDownloadingView != null) {
            FileDownloadManager.getInstance(mActivity).addDownloadListener(mDownloadingView.getDownloadsAdapter());
            FileDownloadManager.getInstance(mActivity).addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }
    }

    /**
     * Removes the progress listener that getData registered; it expects setActivity to have built
     * the downloads page.
     */
    public void removeDownloadListener() {
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).removeDownloadListener(mDownloadingView.getDownloadsAdapter());
        }
    }

    /**
     * Must follow init: builds the pager and pages, then hands each page the activity, this view
     * as selection listener and parent, and joins the SpeedUp countdown; removeSpeedUpListener
     * undoes the last step.
     */
    public void setActivity(Activity context) {
        mActivity = context;
        initViewPager();
        mMusicView.setActivity(mActivity);
        mVideoView.setActivity(mActivity);
        mDownloadingView.setActivity(mActivity);
        mMusicView.setListener(this);
        mVideoView.setListener(this);
        mDownloadingView.setListener(this);
        mDownloadingView.setParentView(this);
        mMusicView.setParentView(this);
        mVideoView.setParentView(this);
        SpeedUp.getInstance().addSpeedUpListener(this);
    }

    public void setBack(boolean flag) {
        mTitle.setBack(flag);
    }

    /**
     * Only the music and downloads pages receive the player service; the video page does not.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        mMusicView.setPlayerService(playerService);
        mDownloadingView.setPlayerService(playerService);
    }

    public void initPlayer() {
        mTitle.initPlayer();
    }

    public void refreshPlayState() {
        mTitle.refreshPlayState();
    }

    public void removePlaylistener() {
        mMusicView.removePlaylistener();
        mDownloadingView.removePlaylistener();
    }

    /**
     * Each tab handler records the page, styles the tabs and then selects the pager page.
     * changeTabSelector already moves to the page mapped from mCurView, so the final
     * setCurrentItem selects the same position.
     */
    private void onDownloadingBtnClicked() {
        switchView(LIBARY_DOWNLOADING);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(0);
    }

    private void onMusicBtnClicked() {
        switchView(LIBRARY_MUSIC);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(1);
    }

    private void onVideoBtnClicked() {
        switchView(LIBRARY_VIDEO);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(2);
    }

    /**
     * The argument is matched against the flag values, not pager positions: 4 opens video
     * (position 2), 2 opens music, 1 opens downloads, and any other value, including 0 or 3, does
     * nothing.
     */
    public void switchToViewItem(int pageIndex) {
        switch (pageIndex) {
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    public void showBack() {
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
    }

    public void switchToDownloads() {
        onDownloadingBtnClicked();
    }

    /**
     * Posts the banner refresh to run after the current call finishes, by which time the tab
     * handler has set the tab styling and the pager page.
     */
    private void switchView(int view) {
        mCurView = view;
        post(new Runnable() {
            @Override
            public void run() {
                updateBanners(banners);
            }
        });
    }

    /**
     * Takes the same flag values as switchToViewItem and runs the same handlers.
     */
    public void switchToViewItemWithBack(int pageIndex) {
        switch (pageIndex) {
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    /**
     * Re-runs the click handler of the current page, which reapplies tab styling and banners; with
     * no page chosen yet it opens downloads.
     */
    public void changeCurrentTab() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            onDownloadingBtnClicked();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            onMusicBtnClicked();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            onVideoBtnClicked();
        } else {
            onDownloadingBtnClicked();
        }
    }

    /**
     * Refreshes the music and downloads lists and the title's play state; the video page is left
     * alone, unlike refreshAllLibrary.
     */
    public void refreshStatus() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
        }

        mTitle.refreshPlayState();
    }

    public void clearPlay() {
        mTitle.clearPlay();
    }

    /**
     * Updates the playlist caches of the music and downloads pages first so the refresh that
     * follows redraws from the new cache.
     */
    public void refreshPlayCache() {
        if (mMusicView != null) {
            mMusicView.updatePlaylistCache();
        }
        if (mDownloadingView != null) {
            mDownloadingView.updatePlaylistCache();
        }
        refreshStatus();
    }

    public void refreshAllLibrary() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
        }
        if (mVideoView != null) {
            mVideoView.notifyAdapter();
        }
    }

    public void onLastMusicDelete() {
        if (mMusicView != null) {
            mMusicView.onLastPlayMusicDelete();
        }
    }

    public void notifyMusic() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
    }

    /**
     * Returns true when the press was handled: a set back_code consumes it, otherwise the current
     * page decides; with no page chosen it returns false.
     */
    public boolean backPressed() {
        if (back_code != -1) {
            return true;
        }
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.backPressed();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.backPressed();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.backPressed();
        } else {
            return false;
        }
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void destoryDownload() {
        mDownloadingView.destoryDownLoad();
    }

    /**
     * Badge rules: 0 or less hides it; 1 to 99 shows the number at size 10; above 99 shows "99+"
     * at size 8. For example 7 shows "7" and 150 shows "99+".
     */
    public void showUnReadMsg(int count) {
        if (count <= 0) {
            mTvCount.setVisibility(View.GONE);
        } else {
            if (count <= 99) {
                mTvCount.setTextSize(10);
                mTvCount.setText(count + "");
            } else {
                mTvCount.setTextSize(8);
                mTvCount.setText("99+");
            }
            mTvCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Music files play on the music page and then open the player screen; video files play on the
     * video page. Any other type is ignored.
     */
    public void playFile(LibraryFileItem fileItem) {
        if (fileItem.getDownloadedFileType() == LibraryFileItem.TYPE_MUSIC) {
            mMusicView.playSingle(fileItem, false);
            IntentHelper.showMusicPlayer(mActivity);
        }
        if (fileItem.getDownloadedFileType() == LibraryFileItem.TYPE_VIDEO) {
            mVideoView.playVideo(fileItem, true);
        }
    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Dispatches title-bar codes: 4 player, 2 enter batch mode, 1 file search, 3 download options,
     * 50 select all, 60 clear selection, 70 delete selected, 40 leave batch mode.
     */
    @Override
    public void onTitleRight(int code) {
        switch (code) {
            case 4:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 2:
                openBatchMode();
                break;
            case 1:
                IntentHelper.toSearchFile(mActivity);
                break;
            case 3:
                LibraryOptionDialog dialog = new LibraryOptionDialog(mActivity);
                dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... obj) {
                        // Option index 0 pauses every download, any other index starts them; the
                        // same flag goes to both manager calls.
                        if (obj[0] instanceof Integer) {
                            int index = (int) obj[0];
                            boolean pause = index == 0;
                            if (FileDownloadManager.getInstance(mActivity) != null) {
                                FileDownloadManager.getInstance(mActivity).pauseAll(pause);
                                FileDownloadManager.getInstance(mActivity).pauseOrStartAll(pause);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.showDialog();
                break;
            case 50:
                allSelect(true);
                showSelectData();
                break;
            case 60:
                allSelect(false);
                showSelectData();
                break;
            case 70:
                ConfirmDeleteLibraryDialog confirmDeleteLibraryDialog = new ConfirmDeleteLibraryDialog(mActivity);
                confirmDeleteLibraryDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... obj) {
                        // Stores the key's own name when "remember" is ticked, otherwise an empty
                        // value, then reads it back, so files are deleted from disk only when the
                        // stored value matches. Batch mode is closed afterwards through code 40.
                        SharedPreferencesUtils.setKey(mActivity, "DELETE_LOCAL_FILE", confirmDeleteLibraryDialog.isRemember() ? "DELETE_LOCAL_FILE" : "");
                        deleteSelectData(SharedPreferencesUtils.getKey(mActivity, "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                        onTitleRight(40);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // The count comes from the last showSelectData snapshot, for example "Delete 3
                // items".
                confirmDeleteLibraryDialog.showDialog("Delete " + mSelectData.size() + " items");
                break;
            case 40:
                closeBatchMode();
                break;
        }
    }

    /**
     * Leaves batch mode: restores the normal title and swiping, tells the listener, turns off
     * selection on the current page, clears its selection, and restores the enabled tab styling.
     */
    public void closeBatchMode() {
        mTitle.setVisibility(View.VISIBLE);
        mBatchSelectTitle.setVisibility(View.GONE);
        mViewPager.setScrollable(true);
        if (listener != null) {
            listener.onBatchSelect(false);
        }
        openBatchSelectMode(false);
        allSelect(false);
        changeTabSelector(true);
    }

    /**
     * Refuses to enter batch mode when the current page has no items or no page is chosen, so an
     * empty list never shows the batch bar.
     */
    public void openBatchMode() {
        List currentList = getCurrentList();
        if (currentList == null || currentList.isEmpty()) {
            return;
        }

        mTitle.setVisibility(View.GONE);
        mBatchSelectTitle.setVisibility(View.VISIBLE);
        mBatchSelectTitle.initBatchOption();
        mViewPager.setScrollable(false);

        openBatchSelectMode(true);
        changeTabSelector(false);
        if (listener != null) {
            listener.onBatchSelect(true);
        }
    }

    @Override
    public void onItemSelect() {
        showSelectData();
    }

    /**
     * Copies the current page's selection and updates the batch bar: the count reads "0 item", "1
     * item" or "2 items" (plural only above 1), the delete action is grey and inactive at 0, and
     * the select-all state is on whenever anything is selected.
     */
    private void showSelectData() {
        if (mSelectData == null) {
            mSelectData = new ArrayList<>();
        }
        mSelectData.clear();
        mSelectData.addAll(getSelectData());
        int size = mSelectData == null ? 0 : mSelectData.size();
        String sizeText = size > 1 ? size + " items" : size + " item";
        mBatchSelectTitle.setSelectNumText(sizeText);
        mBatchSelectTitle.setDeleteColor(getResources().getColor(size == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary), size > 0);
        if (size <= 0) {
            mBatchSelectTitle.setAllSelect(false);
        } else {
            mBatchSelectTitle.setAllSelect(true);
        }
    }

    /**
     * Maps mCurView to a pager position by equality: video 2, music 1, anything else 0. The page
     * is selected before restyling so that this call's flag, not the page listener's true, decides
     * the final tab styling.
     */
    private void changeTabSelector(boolean flag) {
        int p = 0;
        if (mCurView == LIBRARY_VIDEO) {
            p = 2;
        } else {
            if (mCurView == LIBRARY_MUSIC) {
                p = 1;
            }
        }
        mViewPager.setCurrentItem(p);
        setCurrentTab(p, flag);
    }

    public void showBottomPlaylist(Object musicItem, boolean console) {
        mMusicView.showBottomDialog(musicItem, console);
    }

    public void setHome(boolean flag) {
        mDownloadingView.setHome(flag);
        mMusicView.setHome(flag);
        mVideoView.setHome(flag);
    }

    /**
     * Stores the batch flag even when no page is chosen; since mCurView holds one flag, only the
     * current page changes mode. allSelect, deleteSelectData, getSelectData and getCurrentList
     * follow the same current-page rule.
     */
    public void openBatchSelectMode(boolean flag) {
        batchMode = flag;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.openBatchSelectMode(flag);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.openBatchSelectMode(flag);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.openBatchSelectMode(flag);
        }
    }

    public void allSelect(boolean flag) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.allSelect(flag);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.allSelect(flag);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.allSelect(flag);
        }
    }

    /**
     * Returns the selected items of the current page's list, or null when no page is chosen.
     */
    public List<BaseMultiEntity> getSelectData() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.getSelectList(mDownloadingView.getList());
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getSelectList(mMusicView.getList());
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getSelectList(mVideoView.getList());
        } else {
            return null;
        }
    }

    public void deleteSelectData(boolean deleteDisk) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.deleteSelectData(deleteDisk);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.deleteSelectData(deleteDisk);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.deleteSelectData(deleteDisk);
        }
    }

    public List getCurrentList() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.getList();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getList();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getList();
        } else {
            return null;
        }
    }

    public void updateSpeedUp() {
        mDownloadingView.updateSpeedUp();
    }

    @Override
    public void onSpeedUpCountDown(long count) {
        setCountDownText(count);
    }

    /**
     * While a speed-up runs, the seconds are put into the speeding-up format, for example 30
     * becomes "30s"; otherwise the plain speed-up tip is shown.
     */
    private void setCountDownText(long count) {
        if (SpeedUp.getInstance().isSpeedUp()) {
            String time = count + "s";
            String speedUp = String.format(getResources().getString(R.string.speeding_up_format), time);
            mTvSpeedUp.setText(speedUp);
        } else {
            setCounDownFinishText();
        }
    }

    private void setCounDownFinishText() {
        mTvSpeedUp.setText(getResources().getString(R.string.speed_up_tip));
    }

    /**
     * Batch mode counts as shown exactly when the batch-selection title is visible, which
     * openBatchMode and closeBatchMode toggle.
     */
    public boolean batchSelectShow() {
        return mBatchSelectTitle.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCountDownFinish() {
        setCounDownFinishText();
    }

    public void removeSpeedUpListener() {
        SpeedUp.getInstance().removeSpeedUpListener(this);
    }

    public void setListener(OnBatchSelectListener listener) {
        this.listener = listener;
    }

    public interface OnBatchSelectListener {
        void onBatchSelect(boolean flag);
    }

    /**
     * Redraws all three pages on reconnect, so rows that depend on network state refresh.
     */
    @Override
    public void onNetReConnect() {
        mDownloadingView.notifyAdapter();
        mMusicView.notifyAdapter();
        mVideoView.notifyAdapter();
    }

    @Override
    public void onNetWorkDisconnect() {

    }
}
