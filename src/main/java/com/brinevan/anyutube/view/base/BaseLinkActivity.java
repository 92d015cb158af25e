/*
 * Base behavior for the app's screens. It builds a fixed set of dialogs in initEvent and wires
 * their callbacks to tracing, login, the price page and feedback submission. It also gates
 * downloads for non-pro users through three counters: a free-trial day count kept in RecordsDao, a
 * per-day download counter in shared preferences with a per-url record so that a url is never
 * counted twice, and an ad-watch allowance in DownloadLimit fed by rewarded Unity ads. User data
 * comes from UserPresenter into onUserInfoResult, which may chain password and get-start dialogs;
 * closing the get-start dialog calls getStart, which publishes the user over EventBus.
 * initAdsAndPro, initFixScriptDialog and initUnity are not called by initEvent, so the objects
 * they create stay null until a subclass calls them.
 */
package com.brinevan.anyutube.view.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinevan.ads.UnityAdsEntity;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.api.ApiConstant;
import com.brinevan.anyutube.business.DownloadLimit;
import com.brinevan.anyutube.business.SpeedUp;
import com.brinevan.anyutube.config.DataTrace;
import com.brinevan.anyutube.custom.CustomToast;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.dialog.DownloadDaysDialog;
import com.brinevan.anyutube.dialog.ExitAppBottomDialog;
import com.brinevan.anyutube.dialog.ExitAppDialog;
import com.brinevan.anyutube.dialog.GetStartDialog;
import com.brinevan.anyutube.dialog.LibraryAdvDialog;
import com.brinevan.anyutube.dialog.LimitDialog;
import com.brinevan.anyutube.dialog.RandomCouponDialog;
import com.brinevan.anyutube.dialog.ResetPasswordDialog;
import com.brinevan.anyutube.dialog.SetPasswordDialog;
import com.brinevan.anyutube.dialog.SpeedUpDialog;
import com.brinevan.anyutube.dialog.ad.RemoveAdDialog;
import com.brinevan.anyutube.dialog.ads.AdsAndProDialog;
import com.brinevan.anyutube.dialog.coupon.CouponDialog;
import com.brinevan.anyutube.dialog.coupon.CouponTipDialog;
import com.brinevan.anyutube.dialog.library.LibraryDownloadFeedbackDialog;
import com.brinevan.anyutube.dialog.resource.DownloadFeedbackDialog;
import com.brinevan.anyutube.dialog.resource.DownloadResourceDialog;
import com.brinevan.anyutube.dialog.resource.FixScriptDialog;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BehaviorBean;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.entity.RecordBean;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.presenter.feedback.FeedbackPresenter;
import com.brinevan.anyutube.presenter.feedback.FeedbackView;
import com.brinevan.anyutube.presenter.user.UserPresenter;
import com.brinevan.anyutube.presenter.user.UserView;
import com.brinevan.anyutube.router.IntentHelper;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.utils.share.ShareUtils;
import com.brinevan.anyutube.web.LinkWebView;
import com.brinevan.upgrade.LocalFolderUpgrade;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.DateTimeUtils;
import com.kcode.lib.utils.PackageUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.JsonUtils;
import com.yolanda.nohttp.PosterHandler;
import com.youth.banner.listener.OnBannerListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract screen that is both the user view and the feedback view for its presenters. Subclasses
 * supply the layout and override the empty hooks, such as showSecondDownload, dialogToBuy and
 * doSomething, to react to gating and dialog results.
 */
public abstract class BaseLinkActivity extends AbstractLinkActivity implements UserView, FeedbackView {
    protected boolean allChecked;
    /**
     * Both presenters are returned from getPresenters. Their callbacks arrive in the UserView and
     * FeedbackView methods at the end of this class.
     */
    protected UserPresenter userPresenter = new UserPresenter<>(this);
    protected FeedbackPresenter feedbackPresenter = new FeedbackPresenter<>(this);
    protected GetStartDialog mGetStartDialog;
    protected LimitDialog mLimitDialog;
    protected RemoveAdDialog mRemveAdDialog;
    protected SetPasswordDialog mSetPasswordDialog;
    protected ResetPasswordDialog mResetPasswordDialog;
    protected DownloadResourceDialog mDownloadResourceDialog;
    protected DownloadFeedbackDialog mDownloadFeedbackDialog;
    protected LibraryDownloadFeedbackDialog mLibraryDownloadFeedbackDialog;
    protected CouponDialog mCouponDialog;
    protected CouponTipDialog mCouponTipDialog;
    protected ExitAppDialog exitAppDialog;
    protected ExitAppBottomDialog exitAppBottomDialog;
    protected LibraryAdvDialog libraryAdvDialog;
    protected FixScriptDialog mFixScriptDialog;
    /**
     * User from the latest successful onUserInfoResult or from setUserEntity. getStart publishes
     * it once the get-start dialog closes.
     */
    private UserEntity userEntity;
    /**
     * Guards the resource_pack_load trace so startDownloadResource sends it at most once per
     * activity instance.
     */
    private boolean load;
    protected SpeedUpDialog mSpeedUpDialog;
    protected DownloadDaysDialog downloadDaysDialog;
    protected AdsAndProDialog mAdsAndProDialog;
    protected RandomCouponDialog mRandomCouponDialog;
    /**
     * When true, getStart sends the user to the login screen instead of publishing the fetched
     * entity. onUserInfoResult sets it for pro users. An order notice, either password prompt,
     * getStart itself and onPasswordSet clear it.
     */
    private boolean isBuyLogin;
    protected boolean adsLoad;
    /**
     * Stays null until initUnity runs. Every ad loader below returns false while it is null.
     */
    private UnityAdsEntity unityAdsEntity;
    /**
     * Only read and written through isRequestUser and setRequestUser in this class.
     */
    private boolean requestUser;

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    protected boolean login() {
        return false;
    }

    /**
     * The presenters are handed to the base class as an array in this order: user first, feedback
     * second.
     */
    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter, feedbackPresenter};
    }

    /**
     * Creates and wires the dialogs that most show and dismiss helpers below use without a null
     * check, so those helpers must not run before this method. Dialogs created with a null check
     * keep an instance that a subclass assigned earlier and only get their listeners replaced.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        initLimitDialog();
        initRemoveAdDialog();
        initExitDialog();
        initLibraryAdvDialog();
        initDownloadDaysDialog();
        initSetPasswordDialog();
        initResetPasswordDialog();
        initGetStartDialog();
        initDownloadResourceDialog();
        initDownloadFeedbackDialog();
        initLibraryDownloadFeedbackDialog();
        initCouponDialog();
        initCouponTipDialog();
        initExitAppBottomDialog();
        initSpeedUpDialog();
    }

    /**
     * The limit dialog reports which restriction the user hit. Each restriction maps to a pair of
     * trace names, one for the click and one for the upgrade.
     */
    private void initLimitDialog() {
        if (mLimitDialog == null) {
            mLimitDialog = new LimitDialog(this);
        }
        mLimitDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                // Both names stay empty for COMPARE and LOGIN, which the check after the switch
                // excludes from tracing.
                String traceClick = "";
                String traceUpgrade = "";
                // obj[0] must be an Integer code. The callers in this class set it with setLimit:
                // 1 for duration, 2 for batch, 3 for HQ, 4 for HD and 5 for the daily count.
                switch ((int) obj[0]) {
                    case LimitDialog.LIMIT_DURATION:
                        traceClick = "limit_duration_click";
                        traceUpgrade = "limit_duration_click_upgrade";
                        break;
                    case LimitDialog.LIMIT_BATCH_DOWNLOAD:
                        traceClick = "limit_batch_download_click";
                        traceUpgrade = "limit_batch_download_click_upgrade";
                        break;
                    case LimitDialog.LIMIT_HQ:
                        traceClick = "limit_HQ_click";
                        traceUpgrade = "limit_HQ_click_upgrade";
                        break;
                    case LimitDialog.LIMIT_HD:
                        traceClick = "limit_HD_click";
                        traceUpgrade = "limit_HD_click_upgrade";
                        break;
                    case LimitDialog.LIMIT_DOWNLOAD_COUNT:
                        traceClick = "limit_3_times_click";
                        traceUpgrade = "limit_3_times_click_upgrade";
                        break;
                    case LimitDialog.COMPARE:
                        // Loads the trial-day page into the days dialog instead of opening the
                        // price page.
                        String web = LinkApplication.getApplication().makeEntireUrl(R.string.day_open_url);
                        loadDaysDialog(web, "open_pop_click_upgrade_new", "open_pop_click_new", false);
                        break;
                    case LimitDialog.LOGIN:
                        IntentHelper.toLogin(BaseLinkActivity.this);
                        break;
                }
                // COMPARE opens the free-trial page and LOGIN the login, neither goes to the price page
                if ((int) obj[0] != LimitDialog.COMPARE && (int) obj[0] != LimitDialog.LOGIN) {
                    // Every other code records its click trace and opens the buy url with the
                    // matching upgrade trace, no coupon, and mode 2.
                    DataTrace.dataTrace(BaseLinkActivity.this, traceClick, null);
                    IntentHelper.toPriceSchema(BaseLinkActivity.this,
                            LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), traceUpgrade, "", 2);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The remove-ad dialog returns a choice in obj[0] and the trace prefix passed to
     * showRemoveAdDiaolg in obj[1]. Choice 1 is login and choice 2 is upgrade. Any other value
     * does nothing.
     */
    protected void initRemoveAdDialog() {
        if (mRemveAdDialog == null) {
            mRemveAdDialog = new RemoveAdDialog(this);
        }
        mRemveAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                int pos = (int) obj[0];
                String trace = (String) obj[1];
                switch (pos) {
                    case 1:
                        // An empty prefix skips tracing but still navigates. For example, the
                        // prefix "exit_pop_" is combined with "ad_click_login" through
                        // getAppendDataTrace before it is sent.
                        if (!TextUtils.isEmpty(trace)) {
                            trace = DataTrace.getAppendDataTrace(trace, "ad_click_login");
                            DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
                        }
                        IntentHelper.toLogin(BaseLinkActivity.this);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(trace)) {
                            trace = DataTrace.getAppendDataTrace(trace, "ad_click_upgrade");
                            DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
                        }
                        IntentHelper.toPriceSchema(BaseLinkActivity.this,
                                LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sets up the ads-or-pro dialog and the random coupon dialog. showAdAndProDiaolg uses
     * mAdsAndProDialog without a null check, so a subclass must call this before any download gate
     * that can show it, such as show7DaysDialog or downloadLimit(Object, String, boolean).
     */
    protected void initAdsAndPro() {
        if (mAdsAndProDialog == null) {
            mAdsAndProDialog = new AdsAndProDialog(this);
        }
        mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                switch ((int) obj[0]) {
                    case AdsAndProDialog.REMOVE_ADS:
                        // Runs the cancel hook first, so subclasses treat an upgrade choice like a
                        // closed dialog before the price page opens.
                        onAdAndProCancel();

                        // The upgrade trace depends on which limit is active: the open-app limit,
                        // the free ad allowance still in use, or the allowance used up. For
                        // example, with 4 ads left the formatted name is
                        // limit_free_dl_show2_upgrade, because 6 minus 4 is 2.
                        if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                            if (!DownloadLimit.getInstance().limit()) {
                                DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 6 -
                                        DownloadLimit.getInstance().getRestAdsCount(), null);
                            } else {
                                DataTrace.dataTrace(BaseLinkActivity.this, "limit_free_dl_runout_show", null);
                            }
                        } else {
                            DataTrace.dataTrace(BaseLinkActivity.this, "limit_open_app_upgrade", null);
                        }

                        IntentHelper.toPriceSchema(BaseLinkActivity.this,
                                LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),
                                "", "", 2);
                        break;
                    case AdsAndProDialog.WATCH_ADS:
                        // The ad request is posted with a 1000 ms delay through PosterHandler
                        // rather than run inside the click callback.
                        PosterHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (!DownloadLimit.getInstance().limit()) {
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 6 -
                                            DownloadLimit.getInstance().getRestAdsCount(), null);
                                }

                                // If no rewarded ad could be displayed (pro user, initUnity never
                                // called, or displayRewardedAd returned false), the watch is
                                // granted at once with isVideo false. obj[1] is the data passed to
                                // showAdAndProDiaolg.
                                if (!loadDownloadLimitAds(obj[1], mAdsAndProDialog.getUrl())) {
                                    onDownloadLimitAdsWatched(obj[1], mAdsAndProDialog.getUrl(), false);
                                }
                            }
                        }, 1000);

                        break;
                }
            }

            @Override
            public void onCancel() {
                onAdAndProCancel();
            }
        });

        // Created here rather than in initEvent, so showRandomCouponDiaolg does nothing until this
        // method has run.
        if (mRandomCouponDialog == null) {
            mRandomCouponDialog = new RandomCouponDialog(this);
        }
        mRandomCouponDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                String traceAppend = "";
                // Indexes 0 to 2 map to pop_up1 to pop_up3. Any other index leaves the name empty,
                // and that empty name is still passed to dataTrace.
                switch (mRandomCouponDialog.getRandomIndex()) {
                    case 0:
                        traceAppend = DataTrace.getAppendDataTrace("limit_", "pop_up1_show");
                        break;
                    case 1:
                        traceAppend = DataTrace.getAppendDataTrace("limit_", "pop_up2_show");
                        break;
                    case 2:
                        traceAppend = DataTrace.getAppendDataTrace("limit_", "pop_up3_show");
                        break;
                }
                DataTrace.dataTrace(BaseLinkActivity.this, traceAppend, null);
            }
        });

        mRandomCouponDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                // A submit without a broadcast entity does nothing. Otherwise the entity runs the
                // normal banner action with an empty trace prefix, and then the upgrade click for
                // the shown variant is traced.
                if (obj[0] != null) {
                    BroadcastEntity entity = (BroadcastEntity) obj[0];
                    bannerClick(entity, "");
                    String traceAppend = "";
                    switch (mRandomCouponDialog.getRandomIndex()) {
                        case 0:
                            traceAppend = DataTrace.getAppendDataTrace("limit_", "upgrade1_click");
                            break;
                        case 1:
                            traceAppend = DataTrace.getAppendDataTrace("limit_", "upgrade2_click");
                            break;
                        case 2:
                            traceAppend = DataTrace.getAppendDataTrace("limit_", "upgrade3_click");
                            break;
                    }
                    DataTrace.dataTrace(BaseLinkActivity.this, traceAppend, null);
                }
            }

            @Override
            public void onCancel() {
                onRandomCouponCancel();
            }
        });
    }

    /**
     * The speed-up dialog has one action: trace limit_speedup_click and open the buy url in mode
     * 2. init() is called on every run, including when an instance already exists.
     */
    private void initSpeedUpDialog() {
        if (mSpeedUpDialog == null) {
            mSpeedUpDialog = new SpeedUpDialog(this);
        }
        mSpeedUpDialog.init();
        mSpeedUpDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                String traceAppend = DataTrace.getAppendDataTrace("limit_", "speedup_click");
                DataTrace.dataTrace(BaseLinkActivity.this, traceAppend, null);
                IntentHelper.toPriceSchema(BaseLinkActivity.this,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),
                        "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Does nothing if the dialog was never created or is already visible.
     */
    public void showSpeedUpDialog() {
        if (mSpeedUpDialog != null && !mSpeedUpDialog.isShowing()) {
            mSpeedUpDialog.show();
        }
    }

    protected void dimissSpeedUpDialog() {
        if (mSpeedUpDialog.isShowing()) {
            mSpeedUpDialog.dismiss();
        }
    }

    /**
     * Hook for subclasses, called when the random coupon dialog is cancelled. Empty here.
     */
    protected void onRandomCouponCancel() {
    }

    /**
     * Hook for subclasses, called when the ads-or-pro dialog is cancelled or its remove-ads choice
     * is taken.
     */
    protected void onAdAndProCancel() {

    }

    /**
     * Null data means no download is waiting for the reward, which is the case when
     * show7DaysDialog opened the dialog, so nothing is credited. Otherwise the url goes to
     * DownloadLimit.onAdsWatched. Subclasses may override and call through.
     */
    protected void onDownloadLimitAdsWatched(Object data, String url, boolean isVideo) {
        if (data == null) {
            return;
        }
        DownloadLimit.getInstance().onAdsWatched(url);
    }

    /**
     * Reward handler for the rewarded_speed placement. It forwards to the SpeedUp singleton.
     */
    protected void onDownSpeedUpAdsWatched() {
        SpeedUp.getInstance().onDownSpeedUpAdsWatched();
    }

    /**
     * The exit dialog hosts a web page that calls back by method name. initVersionInfo is answered
     * with the app version code, dialog-to-buy goes to the dialogToBuy hook, and close_activity
     * dismisses the dialog and posts event 30003.
     */
    private void initExitDialog() {
        if (exitAppDialog == null) {
            exitAppDialog = new ExitAppDialog(this);
        }
        exitAppDialog.init();
        exitAppDialog.setListener(new LinkWebView.JsNotifyListener() {
            @Override
            public void onWebJsNotify(String method, String data, LinkWebView webView) {
                L.e("onWebJsNotify", method + "," + data);
                // compareTo returning 0 is plain string equality. A null method name throws here.
                if (method.compareTo("initVersionInfo") == 0) {
                    // The %d placeholder is filled with the integer version code, so a version
                    // code of 120 runs window.versionInfo(120) in the page.
                    String js = String.format("window.versionInfo(%d)", PackageUtils.getVersionCode(BaseLinkActivity.this));
                    L.e("initVersionInfo", js);
                    exitAppDialog.loadJs(js);
                } else if (method.compareTo("dialog-to-buy") == 0) {
                    dialogToBuy(data);
                } else if (method.compareTo("close_activity") == 0) {
                    exitDialog();
                    EventBusManager.sendEvent(new EventBase<>(30003));
                }
            }
        });
    }

    /**
     * Hook for subclasses. It receives the raw JSON string the exit page sent with dialog-to-buy.
     */
    protected void dialogToBuy(String data) {

    }

    /**
     * Cancelling the bottom exit dialog opens the remove-ad dialog with the exit_pop_ prefix.
     * Banner taps run bannerClick with that same prefix, but only when the tapped item is a
     * BroadcastEntity.
     */
    protected void initExitAppBottomDialog() {
        if (exitAppBottomDialog == null) {
            exitAppBottomDialog = new ExitAppBottomDialog(this);
        }
        exitAppBottomDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {

            }

            @Override
            public void onCancel() {
                showRemoveAdDiaolg("exit_pop_");
            }
        });
        exitAppBottomDialog.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object o, int position) {
                if (o instanceof BroadcastEntity) {
                    BroadcastEntity entity = (BroadcastEntity) o;
                    bannerClick(entity, "exit_pop_");
                }
            }
        });
    }

    /**
     * The library ad dialog submits exactly three values: the broadcast, a click trace and an
     * upgrade trace. Any other count is ignored.
     */
    private void initLibraryAdvDialog() {
        if (libraryAdvDialog == null) {
            libraryAdvDialog = new LibraryAdvDialog(this);
        }
        libraryAdvDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                try {
                    if (obj.length == 3) {
                        BroadcastEntity entity = (BroadcastEntity) obj[0];
                        String trace = (String) obj[1];
                        String trace_upgrader = (String) obj[2];

                        if (entity != null) {
                            BehaviorBean behaviorBean = entity.getBehavior();

                            // Only browse or box-dialog click types lead anywhere, and explorer
                            // types are excluded first.
                            if (!BehaviorBean.isExplorer(behaviorBean.getClickType())
                                    && (BehaviorBean.isBrowse(behaviorBean.getClickType())
                                    || BehaviorBean.isBoxDialog(behaviorBean.getClickType()))) {
                                // When the behavior data is a JSON object with both data1 (image)
                                // and data2 (sign), the click is traced and a direct purchase
                                // starts. Otherwise the url opens in the in-app web view with no
                                // trace.
                                if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                                    JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                                    String img = jsonObject.optString("data1");
                                    String sign = jsonObject.optString("data2");

                                    if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(sign)) {
                                        DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
                                        IntentHelper.purchaseDirectly(BaseLinkActivity.this,
                                                behaviorBean.getUrl(), img, sign, trace_upgrader);
                                    } else {
                                        IntentHelper.toWeb(BaseLinkActivity.this, behaviorBean.getUrl());
                                    }
                                } else {
                                    IntentHelper.toWeb(BaseLinkActivity.this, behaviorBean.getUrl());
                                }
                            }
                        }
                        // Runs after the navigation above, and also when no navigation happened,
                        // passing the broadcast id to the subclass hook. Any exception, including
                        // a failed JSON parse, is caught and only printed.
                        onLibraryAdvOpen(entity.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {


            }
        });
        // Every dismissal stores the current time under LIBRARY_TAB_TIME. canOpenLibraryDialog
        // reads it to allow the banner form of this dialog again only after at least a day.
        libraryAdvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferencesUtils.setKey(BaseLinkActivity.this, "LIBRARY_TAB_TIME", "" + System.currentTimeMillis());
            }
        });
    }

    protected void onLibraryAdvOpen(String id) {

    }

    /**
     * Configures the exit web dialog and loads the url. exit selects exit mode, and the show trace
     * is sent only in that mode. The dialog must already exist from initEvent.
     */
    public void loadWebDialog(String url, boolean exit, String event, String eventClick) {
        exitAppDialog.exit(exit);
        exitAppDialog.showExitDialog(exit);
        exitAppDialog.loadUrl(url);
        exitAppDialog.setEvent(event);
        exitAppDialog.setEventClick(eventClick);

        if (exit) {
            DataTrace.dataTrace(this, "exit_pop_show", null);
        }
    }

    /**
     * Does nothing if the bottom exit dialog was not created.
     */
    public void setExitAppBanner(BannerEntity entity) {
        if (exitAppBottomDialog != null) {
            exitAppBottomDialog.setBannerEntity(entity);
        }
    }

    /**
     * Shows the bottom exit dialog only if it exists and is not already visible.
     */
    public void showExitAppBottomDialog() {
        if (exitAppBottomDialog != null && !exitAppBottomDialog.isShowing()) {
            exitAppBottomDialog.showExitDialog();
        }
    }

    /**
     * The banner form is limited by pro status and by the once-a-day rule in canOpenLibraryDialog.
     * The show trace is sent only when the dialog is opened.
     */
    public void loadImageDialog(BannerEntity entity, String event, String eventClick, String trace) {
        if (!canOpenLibraryDialog()) {
            return;
        }

        libraryAdvDialog.showDialog(entity);
        libraryAdvDialog.setEvent(event);
        libraryAdvDialog.setEventClick(eventClick);
        DataTrace.dataTrace(this, trace, null);
    }

    /**
     * The broadcast form, used from bannerClick, is limited only by pro status, so the daily rule
     * does not apply here.
     */
    public void loadImageDialog(BroadcastEntity entity, String event, String eventClick, String trace) {
        if (LinkApplication.getApplication().isPro()) {
            return;
        }

        libraryAdvDialog.showDialog(entity);
        libraryAdvDialog.setEvent(event);
        libraryAdvDialog.setEventClick(eventClick);
        DataTrace.dataTrace(this, trace, null);
    }

    /**
     * Returns true for non-pro users when no dismissal time is stored, or when getDaysBetween
     * reports at least one day since the stored time. For example, a dismissal stored the day
     * before gives days 1 and allows the dialog. A stored value that is not a number throws, and
     * the catch returns false.
     */
    public boolean canOpenLibraryDialog() {
        try {
            if (LinkApplication.getApplication().isPro()) {
                return false;
            }
            String value = SharedPreferencesUtils.getKey(this, "LIBRARY_TAB_TIME");
            long time = System.currentTimeMillis();

            if (TextUtils.isEmpty(value)) {
                return true;
            }

            long oldTime = Long.valueOf(value);
            int days = DateTimeUtils.getDaysBetween(new Date(oldTime), new Date(time));
            if (days >= 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * event holds the last event name taken from a web dialog. coupon is sent to the price page by
     * closeAppDialogToBuy and emptied by closeDaysDialogToBuy.
     */
    private String event;
    private String coupon = "";

    /**
     * The exit dialog is dismissed before parsing. data must be JSON with a "to" key, or getString
     * throws and nothing else happens. The value of "to" is not used; the buy url is opened with
     * whatever coupon setCoupon leaves in the field.
     */
    public void closeAppDialogToBuy(String data, BannerEntity entity) {
        try {
            exitDialog();
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.getString("to");
            String web = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
            event = exitAppDialog.getEvent();

            if (!TextUtils.isEmpty(exitAppDialog.getEventClick())) {
                DataTrace.dataTrace(this, exitAppDialog.getEventClick(), null);
            }

            // If the entity carries no usable coupon, the field keeps its previous value.
            setCoupon(entity);
            IntentHelper.toPriceSchema(BaseLinkActivity.this, web, "", coupon, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void exitDialog() {
        if (exitAppDialog.isShowing()) {
            exitAppDialog.dismiss();
        }
    }

    /**
     * Takes the coupon from data2 of the first broadcast's behavior data. A null or empty entity,
     * a missing behavior or data that is not JSON leaves the coupon unchanged.
     */
    public void setCoupon(BannerEntity entity) {
        if (entity == null || entity.getBroadcasts() == null || entity.getBroadcasts().isEmpty()) {
            return;
        }

        try {
            BroadcastEntity broadcastEntity = entity.getBroadcasts().get(0);
            if (broadcastEntity.getBehavior() == null) {
                return;
            }

            BehaviorBean behaviorBean = broadcastEntity.getBehavior();
            JSONObject jsonObject = new JSONObject(behaviorBean.getData());
            coupon = jsonObject.optString("data2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The days dialog page calls back with four methods: 7dialog-to-buy opens the price page,
     * free-try sends trial figures, initVersionInfo returns the version and refreshes login, and
     * to-login opens login and dismisses the dialog. JSON errors from the first two are caught and
     * only printed.
     */
    private void initDownloadDaysDialog() {
        if (downloadDaysDialog == null) {
            downloadDaysDialog = new DownloadDaysDialog(this);
        }
        downloadDaysDialog.init();
        downloadDaysDialog.setListener(new LinkWebView.JsNotifyListener() {
            @Override
            public void onWebJsNotify(String method, String data, LinkWebView webView) {
                L.e("DownloadDaysDialog", method + "," + data);

                if (method.compareTo("7dialog-to-buy") == 0) {
                    try {
                        closeDaysDialogToBuy(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.compareTo("free-try") == 0) {
                    try {
                        initFreeTry(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.compareTo("initVersionInfo") == 0) {
                    String js = String.format("window.versionInfo(%d)",
                            PackageUtils.getVersionCode(BaseLinkActivity.this));
                    downloadDaysDialog.loadJs(js);
                    downloadDaysDialog.refreshLogin();
                } else if (method.compareTo("to-login") == 0) {
                    IntentHelper.toLogin(BaseLinkActivity.this);
                    dimissDownloadDays();
                }
            }
        });
        // Each time the dialog shows, the page is told to reload through window.appReload().
        downloadDaysDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                appReload();
            }
        });
    }

    protected void dimissDownloadDays() {
        if (downloadDaysDialog.isShowing()) {
            downloadDaysDialog.dismiss();
        }
    }


    /**
     * Entry point that only runs show7DaysDialog and drops its result.
     */
    public void init7DayDownload() {
        show7DaysDialog();
    }

    /**
     * Pro status is read from the stored user here, while show7DaysDialog reads
     * LinkApplication.isPro(). Returns true after loading the open page into the days dialog.
     */
    public boolean show7Download() {
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null && userEntity.isPro()) {
            return false;
        }

        DataTrace.dataTrace(this, "open_pop_show", null);
        String web = LinkApplication.getApplication().makeEntireUrl(R.string.day_open_url);
        loadDaysDialog(web, "open_pop_click_new", "open_pop_click_upgrade_new", true);
        return true;
    }

    /**
     * Shows the ads-or-pro dialog with null data and an empty url. A reward earned from that
     * dialog then reaches onDownloadLimitAdsWatched with null data and credits nothing. Returns
     * true only when the every-day limit applies to a non-pro user.
     */
    public boolean show7DaysDialog() {
        if (!LinkApplication.getApplication().isPro() && DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
            showAdAndProDiaolg(null, "", false);
            return true;
        }
        return false;
    }

    /**
     * obj[0] is the user and obj[1] the new password. The password is stored on the entity before
     * the request, and onPasswordSet later reads a UserEntity from the response's local params and
     * remembers its password.
     */
    private void initSetPasswordDialog() {
        mSetPasswordDialog = new SetPasswordDialog(this);
        mSetPasswordDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                UserEntity entity = (UserEntity) obj[0];
                String password = (String) obj[1];
                entity.setPassword(password);
                showLoadingDialog();
                userPresenter.setPassword(BaseLinkActivity.this, entity.getEmail(),
                        password, entity, String.class);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Not called by initEvent. showFixScriptDialog uses mFixScriptDialog without a null check, so
     * a subclass must call this first. Both callbacks are empty.
     */
    protected void initFixScriptDialog() {
        mFixScriptDialog = new FixScriptDialog(this);
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Starts the fix only while the dialog is hidden.
     */
    protected void showFixScriptDialog() {
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    /**
     * Same flow as the set-password dialog and the same presenter call. Only the dialog that
     * collects the password differs.
     */
    private void initResetPasswordDialog() {
        mResetPasswordDialog = new ResetPasswordDialog(this);
        mResetPasswordDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                UserEntity entity = (UserEntity) obj[0];
                String password = (String) obj[1];
                entity.setPassword(password);
                showLoadingDialog();
                userPresenter.setPassword(BaseLinkActivity.this, entity.getEmail(),
                        password, entity, String.class);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Confirming and dismissing both lead to getStart, so either choice finishes the login
     * hand-off.
     */
    private void initGetStartDialog() {
        mGetStartDialog = new GetStartDialog(this);
        mGetStartDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                getStart();
            }

            @Override
            public void onCancel() {
                getStart();
            }
        });
    }

    /**
     * Finishes the hand-off started by onUserInfoResult. Without a pending buy-login, it stores
     * the user and its email and posts 40003 with the user, then 40002 if the user is pro, then
     * 40001 with the user. With a pending buy-login, it clears the flag and opens the login screen
     * instead.
     */
    public void getStart() {
        if (userEntity != null) {
            if (!isBuyLogin) {
                setUserInfo(userEntity);
                SharedPreferencesUtils.setKey(this, "USER_EMAIL", userEntity.getEmail());
                EventBusManager.sendEvent(new EventBase<>(40003, userEntity));

                if (userEntity.isPro()) {
                    EventBusManager.sendEvent(new EventBase<>(40002));
                }

                EventBusManager.sendEvent(new EventBase<>(40001, userEntity));
            } else {
                isBuyLogin = false;
                IntentHelper.toLogin(this);
            }
        }

        // The guid is cleared in preferences and in the application in every case, even when no
        // user was fetched.
        SharedPreferencesUtils.setKey(this, "GUID", "");
        LinkApplication.getApplication().setGuid("");

        // Subclasses that return true from isPriceSchema close 500 ms later.
        if (isPriceSchema()) {
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    protected boolean isPriceSchema() {
        return false;
    }

    /**
     * The resource dialog reports success with a file path, which is passed on to
     * resourceDownloadSuccess.
     */
    private void initDownloadResourceDialog() {
        if (mDownloadResourceDialog == null) {
            mDownloadResourceDialog = new DownloadResourceDialog(this);
        }
        mDownloadResourceDialog.setListener(new DownloadResourceDialog.onResourceLoadListener() {
            @Override
            public void onResourceLoadSuccess(String filePath) {
                resourceDownloadSuccess(filePath);
            }
        });
    }

    /**
     * Does nothing until initEvent has created the dialog. The load trace is sent only on the
     * first call and only when initConfigFiles returns false, but a download starts on every call.
     */
    public void startDownloadResource() {
        if (mDownloadResourceDialog != null) {
            if (!load) {
                load = true;
                if (!LocalFolderUpgrade.Instance().initConfigFiles()) {
                    DataTrace.dataTrace(this, "resource_pack_load", null);
                }
            }

            mDownloadResourceDialog.startDownload();
        }
    }

    /**
     * Subclasses may override. The base version sends a success trace only when initConfigFiles
     * returns false.
     */
    protected void resourceDownloadSuccess(String filePath) {
        if (!LocalFolderUpgrade.Instance().initConfigFiles()) {
            DataTrace.dataTrace(this, "resource_pack_load_success", null);
        }
    }

    protected void showDownloadResourceDialog() {
        if (!mDownloadResourceDialog.isShowing()) {
            mDownloadResourceDialog.show();
            DataTrace.dataTrace(this, "resource_pack_show", null);
        }
    }

    /**
     * Pro users never see the coupon dialog.
     */
    protected void showCouponDialog() {
        if (!LinkApplication.getApplication().isPro()) {
            if (!mCouponDialog.isShowing()) {
                mCouponDialog.showCouponDialog();
            }
        }
    }

    /**
     * Sets the coupon code, discount text and copy trace that the coupon dialog shows. Does
     * nothing if the dialog is not created.
     */
    public void setCouponDialogCoupon(String coupon, String cutoff, String trace) {
        if (mCouponDialog != null) {
            mCouponDialog.setCouponMessage(coupon, cutoff, trace);
        }
    }

    /**
     * obj[0] is the description, obj[1] the Exception whose message is sent (it must not be null),
     * and obj[2] an optional contact string. The dialog closes right after the request;
     * onFeedbackSubmit clears its text when the request succeeds.
     */
    private void initDownloadFeedbackDialog() {
        if (mDownloadFeedbackDialog == null) {
            mDownloadFeedbackDialog = new DownloadFeedbackDialog(this);
        }
        mDownloadFeedbackDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                String description = (String) obj[0];
                Exception exception = (Exception) obj[1];
                String mobile = "";
                if (obj[2] != null) {
                    mobile = (String) obj[2];
                }

                feedbackPresenter.feedback(BaseLinkActivity.this, "", "", exception.getMessage(),
                        description, mobile, ApiConstant.ADD_FEEDBACK, String.class);
                mDownloadFeedbackDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * obj holds five values: description, script url, resource path, an optional Exception and an
     * optional contact string. A missing exception is sent as an empty message.
     */
    private void initLibraryDownloadFeedbackDialog() {
        if (mLibraryDownloadFeedbackDialog == null) {
            mLibraryDownloadFeedbackDialog = new LibraryDownloadFeedbackDialog(this);
        }
        mLibraryDownloadFeedbackDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                String description = (String) obj[0];
                String script_url = (String) obj[1];
                String resource_path = (String) obj[2];
                String exception = "";
                if (obj[3] != null) {
                    Exception e = (Exception) obj[3];
                    exception = e.getMessage();
                }
                String mobile = "";
                if (obj[4] != null) {
                    mobile = (String) obj[4];
                }

                feedbackPresenter.feedback(BaseLinkActivity.this, script_url,
                        resource_path, exception, description, mobile,
                        ApiConstant.ADD_LIBRARY_FEEDBACK, String.class);
                mLibraryDownloadFeedbackDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    protected void showDownloadFeedbackDialog(Exception e) {
        if (!mDownloadFeedbackDialog.isShowing()) {
            mDownloadFeedbackDialog.showDialog(e);
        }
    }

    protected void dimissDownloadFeedbackDialog() {
        if (mDownloadFeedbackDialog.isShowing()) {
            mDownloadFeedbackDialog.dismiss();
        }
    }

    protected void dimissExitDialog() {
        if (exitAppBottomDialog.isShowing()) {
            exitAppBottomDialog.dismiss();
        }
    }

    protected void dimissLimitDialog() {
        if (mLimitDialog.isShowing()) {
            mLimitDialog.dismiss();
        }
    }

    /**
     * Only while the limit dialog is visible, tells it to update its login part.
     */
    protected void hideLogin() {
        if (mLimitDialog.isShowing()) {
            mLimitDialog.initLogin();
        }
    }

    protected void dimissRemoveAdDialog() {
        if (mRemveAdDialog.isShowing()) {
            mRemveAdDialog.dismiss();
        }
    }

    /**
     * Only while the remove-ad dialog is visible, tells it to re-read the login status.
     */
    protected void getRemoveAdLogin() {
        if (mRemveAdDialog.isShowing()) {
            mRemveAdDialog.getLoginStatus();
        }
    }

    public void showLibraryDownloadFeedbackDialog(Exception e, String script_url,
                                                  String resourse_path) {
        if (!mLibraryDownloadFeedbackDialog.isShowing()) {
            mLibraryDownloadFeedbackDialog.showFeedback(e, script_url, resourse_path);
        }
    }

    protected void dimissLibraryDownloadFeedbackDialog() {
        if (mLibraryDownloadFeedbackDialog.isShowing()) {
            mLibraryDownloadFeedbackDialog.dismiss();
        }
    }

    public void dimissSetPasswordDialog() {
        mSetPasswordDialog.dismiss();
    }

    public void dimissResSetPasswordDialog() {
        mResetPasswordDialog.dismiss();
    }

    /**
     * Runs window.appReload() in the days page. Does nothing if the dialog was not created.
     */
    public void appReload() {
        if (downloadDaysDialog != null) {
            downloadDaysDialog.loadJs("window.appReload()");
        }
    }

    /**
     * Puts the days dialog in non-exit mode, loads the url and stores both event names;
     * closeDaysDialogToBuy later traces the first one. This method does not call show.
     */
    public void loadDaysDialog(String url, String event, String eventClick, boolean exit) {
        downloadDaysDialog.showExitDialog(false);
        downloadDaysDialog.exit(false);

        downloadDaysDialog.loadUrl(url);

        L.e("loadDaysDialog", event);
        downloadDaysDialog.setEvent(event);
        downloadDaysDialog.setEventClick(eventClick);
    }

    /**
     * Dismisses the days dialog. Unlike the exit-page flow, the "to" value is opened directly as
     * the price url, and the stored coupon is emptied afterwards. A missing "to" throws to the
     * caller.
     */
    public void closeDaysDialogToBuy(String data) throws JSONException {
        exitDownloadDaysDialog();
        JSONObject jsonObject = new JSONObject(data);
        String to = jsonObject.getString("to");
        event = downloadDaysDialog.getEventClick();

        L.e("closeDaysDialogToBuy", event + ",");
        DataTrace.dataTrace(this, downloadDaysDialog.getEvent(), null);
        IntentHelper.toPriceSchema(BaseLinkActivity.this, to, "", "", 2);
        coupon = "";
    }

    /**
     * Trial length in days. It starts at 7 and is replaced by the "days" value of each free-try
     * message.
     */
    private int days = 7;

    /**
     * A message without an integer "days" throws before the field changes.
     */
    public void initFreeTry(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        days = jsonObject.getInt("days");
        setFreeTrialData();
    }

    /**
     * Sends the remaining trial days and the daily count to the page. For example, with a 7-day
     * trial started 2 days ago and no stored count, the page receives
     * window.getTryDays({"days":5,"num":"3"}); num is a string because the stored preference is a
     * string.
     */
    public void setFreeTrialData() throws JSONException {
        int countDays = getDays();
        String downloadCount = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
        if (TextUtils.isEmpty(downloadCount)) {
            downloadCount = "3";
        }

        JSONObject object = new JSONObject();
        object.put("days", countDays);
        object.put("num", downloadCount);
        loadDownloadDaysJs("window.getTryDays(" + object.toString() + ")");
    }

    public void loadDownloadDaysJs(String js) {
        downloadDaysDialog.loadJs(js);
    }

    public void exitDownloadDaysDialog() {
        if (downloadDaysDialog.isShowing()) {
            downloadDaysDialog.dismiss();
        }
    }

    /**
     * Blocks only when no trial days remain, by showing the ads-or-pro dialog when the every-day
     * limit applies. Returns false during the trial.
     */
    public boolean limit7Download() {
        if (getDays() == 0) {
            return show7DaysDialog();
        }
        return false;
    }

    /**
     * Once the trial is over this behaves like the no-argument form. During the trial the url goes
     * through the daily counter in downloadThreeTimes.
     */
    public boolean limit7Download(String url) {
        if (getDays() == 0) {
            return show7DaysDialog();
        }
        return downloadThreeTimes(url);
    }

    /**
     * Returns true and shows the ads-or-pro dialog only when DownloadLimit reports a limit and
     * does not already hold this url. A url DownloadLimit already holds passes even over the
     * limit.
     */
    public boolean downloadLimit(Object data, String url, boolean isVideo) {
        boolean isLimit = DownloadLimit.getInstance().downloadLimit(url);

        if (isLimit) {
            isLimit = !DownloadLimit.getInstance().containUrl(url);
            if (isLimit) {
                showAdAndProDiaolg(data, url, isVideo);
            }
        }
        return isLimit;
    }

    /**
     * The trial check runs first, so an expired trial shows the ads-or-pro dialog instead of the
     * batch limit. Pro users pass, and all other users get limit code 2.
     */
    protected boolean limitBatchDownload() {
        if (limit7Download()) {
            return true;
        }

        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null && userEntity.isPro()) {
            return false;
        }

        String content = getResources().getString(R.string.limit_batch_download);
        mLimitDialog.showDialog(content, R.drawable.limit_batch_download);
        mLimitDialog.setLimit(2);
        DataTrace.dataTrace(BaseLinkActivity.this, "limit_batch_download_show", null);
        return true;
    }

    /**
     * login must be true for the limit to apply. The single & evaluates both sides, which has no
     * effect here because neither side changes state. isFirst selects code 3 with the HQ trace,
     * otherwise code 4 with the HD trace.
     */
    public boolean limitQuality(boolean isFirst, boolean login) {
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (login & (userEntity == null || !userEntity.isPro())) {
            String content = getResources().getString(R.string.limit_quality);
            mLimitDialog.showDialog(content, R.drawable.limit_quality);
            mLimitDialog.setLimit(isFirst ? 3 : 4);
            DataTrace.dataTrace(BaseLinkActivity.this, isFirst ? "limit_HQ_show" : "limit_HD_show", null);
            return true;
        }
        return false;
    }

    /**
     * After the trial check, a length of 600 seconds (ten minutes) or more is blocked for non-pro
     * users with code 1. Shorter items pass.
     */
    protected boolean limitDuration(String duration) {
        if (limit7Download()) {
            return true;
        }

        int seconds = StringUtil.timeString2Int(duration);
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (seconds >= 600 & (userEntity == null || !userEntity.isPro())) {
            String content = getResources().getString(R.string.limit_duration);
            mLimitDialog.showDialog(content, R.drawable.limit_duration);
            mLimitDialog.setLimit(1);
            DataTrace.dataTrace(BaseLinkActivity.this, "limit_duration_show", null);
            return true;
        }
        return false;
    }

    /**
     * Day-window counter that allows three new urls a day. A stored window start one or more days
     * old clears the count and the record and recurses. The retry cannot loop, because the cleared
     * record makes the next pass use the current time, which gives 0 days.
     */
    protected boolean downloadLimit(String url) {
        try {
            String downTime = "";
            List<RecordBean> recordBeans = RecordsDao.getInstance(this,
                    "downloadTime").getRecordsList("downloadTime");

            if (recordBeans != null && !recordBeans.isEmpty()) {
                downTime = recordBeans.get(0).getImg_url();
            }

            long time = System.currentTimeMillis();
            Date currentTime = null;
            if (TextUtils.isEmpty(downTime)) {
                LinkApplication.getApplication().setDownloadTime(time);
                currentTime = new Date(time);
                RecordsDao.getInstance(this, "downloadTime")
                        .addOrRecords("downloadTime", downTime,
                                "", "", "downloadTime");
            } else {
                currentTime = new Date(Long.valueOf(downTime));
            }

            Date newDate = new Date(time);
            int days = DateTimeUtils.getDaysBetween(currentTime, newDate);
            if (days >= 1) {
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "");
                RecordsDao.getInstance(this, "downloadTime")
                        .deleteRecord("downloadTime", "downloadTime");
                return downloadLimit(url);
            }

            String downloadCount = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
            // An empty count means a fresh day and is read as 3. For example, three new urls move
            // it from 3 to 2, 1 and 0. showSecondDownload fires on the step that leaves 1, and a
            // fourth new url meets 0 and gets the limit dialog with code 5.
            int count = TextUtils.isEmpty(downloadCount) ? 3 : Integer.valueOf(downloadCount);

            L.e("downloadLimit", "," + url);

            // an url that was already counted may be downloaded again
            if (RecordsDao.getInstance(this, "downloadLimit")
                    .getRecordId(url, "downloadLimit") != -1) {
                // A url already counted may be downloaded again without using up a slot.
                return false;
            } else if (count == 0) {
                String content = getResources().getString(R.string.limit_download_count);
                mLimitDialog.showDialog(content, R.drawable.limit_download_count);
                mLimitDialog.setLimit(5);
                DataTrace.dataTrace(BaseLinkActivity.this, "limit_3_times_show", null);
                return true;
            } else {
                // Records the url, lowers the count, stores the count and the time, renews the
                // window start, pushes the trial figures to the days page and posts 40003 with the
                // current user. Any exception on this path is printed, and the method returns
                // false, so the download is not blocked.
                RecordsDao.getInstance(this, "downloadLimit")
                        .addRecords(url, "", "", "downloadLimit");

                count--;

                if (count == 1) {
                    showSecondDownload();
                }

                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", count + "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", time + "");
                RecordsDao.getInstance(this, "downloadTime")
                        .addOrRecords("downloadTime", time + "", "", "",
                                "downloadTime");

                setFreeTrialData();
                UserEntity user = LinkApplication.getApplication().getUserInfo();
                EventBusManager.sendEvent(new EventBase<>(40003, user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same day window and per-url record as downloadLimit, but this version has no stop when the
     * count reaches 0. The only block is at count 1 while THIRD_DOWNLOAD is unset: the
     * share-and-coupon prompt is shown and true is returned without counting. onActivityResult
     * sets THIRD_DOWNLOAD after a share, which lifts that block.
     */
    protected boolean downloadThreeTimes(String url) {
        try {
            String downTime = "";
            List<RecordBean> recordBeans = RecordsDao.getInstance(this,
                    "downloadTime").getRecordsList("downloadTime");

            if (recordBeans != null && !recordBeans.isEmpty()) {
                downTime = recordBeans.get(0).getImg_url();
            }

            long time = System.currentTimeMillis();
            Date currentTime = null;
            if (TextUtils.isEmpty(downTime)) {
                LinkApplication.getApplication().setDownloadTime(time);
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "" + downTime);
                currentTime = new Date(time);
                RecordsDao.getInstance(this, "downloadTime")
                        .addOrRecords("downloadTime", downTime,
                                "", "", "downloadTime");
            } else {
                currentTime = new Date(Long.valueOf(downTime));
            }

            Date newDate = new Date(time);
            int days = DateTimeUtils.getDaysBetween(currentTime, newDate);
            if (days >= 1) {
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "");
                RecordsDao.getInstance(this, "downloadTime")
                        .deleteRecord("downloadTime", "downloadTime");
                return downloadThreeTimes(url);
            }

            String downloadCount = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
            int count = TextUtils.isEmpty(downloadCount) ? 3 : Integer.valueOf(downloadCount);

            L.e("downloadThreeTimes", "," + url);

            String share = SharedPreferencesUtils.getKey(this, "THIRD_DOWNLOAD");
            if (RecordsDao.getInstance(this, "downloadLimit")
                    .getRecordId(url, "downloadLimit") != -1) {
                return false;
            } else if ((count == 1) && TextUtils.isEmpty(share)) {
                showThirdDownload();
                return true;
            } else {
                RecordsDao.getInstance(this, "downloadLimit")
                        .addRecords(url, "", "", "downloadLimit");

                count--;
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", count + "");
                RecordsDao.getInstance(this, "downloadTime")
                        .addOrRecords("downloadTime", time + "", "", "",
                                "downloadTime");

                UserEntity user = LinkApplication.getApplication().getUserInfo();
                EventBusManager.sendEvent(new EventBase<>(40003, user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook for subclasses, called by downloadLimit when the daily count drops to 1. Empty here.
     */
    protected void showSecondDownload() {

    }

    /**
     * Non-pro users are offered the SHARING code with a 20% cutoff, pro users an empty coupon.
     * Then the share tip dialog opens, and sharing from it returns through request code 125.
     */
    protected void showThirdDownload() {
        if (!LinkApplication.getApplication().isPro()) {
            String coupon = "SHARING";
            String cutoff = "20%";
            setCouponDialogCoupon(coupon, cutoff, "other_copy_click");
        } else {
            setCouponDialogCoupon("", "", "other_copy_click");
        }

        showCouponTipDialog();
    }

    /**
     * Hook for subclasses, fed by event 20011 with an Integer payload. Empty here.
     */
    protected void showDownloadNum(int value) {

    }

    /**
     * A non-empty coupon is treated as copied: a success toast appears and the price page opens
     * with that coupon in mode 1. The trace is sent on its own whenever it is non-empty.
     */
    private void initCouponDialog() {
        if (mCouponDialog == null) {
            mCouponDialog = new CouponDialog(this);
        }
        mCouponDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                String coupon = (String) obj[0];
                String trace = (String) obj[1];
                if (!TextUtils.isEmpty(coupon)) {

                    CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.copy_success),
                            R.drawable.ic_toast_success);
                    String link = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                    IntentHelper.toPriceSchema(BaseLinkActivity.this,
                            link, "", coupon, 1);
                }

                if (!TextUtils.isEmpty(trace)) {
                    DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Confirming opens the system share sheet with request code 125. onActivityResult matches that
     * code to mark the share and show the coupon dialog.
     */
    private void initCouponTipDialog() {
        if (mCouponTipDialog == null) {
            mCouponTipDialog = new CouponTipDialog(this);
        }
        mCouponTipDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                ShareUtils.shareText(BaseLinkActivity.this,
                        "Share",
                        getResources().getString(R.string.amoyshare_app_text),
                        125);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Pro users see the plain share text, others the text that also mentions the coupon.
     */
    private void showCouponTipDialog() {
        if (mCouponTipDialog != null && !mCouponTipDialog.isShowing()) {
            mCouponTipDialog.showDialog("", LinkApplication.getApplication().isPro() ?
                    getResources().getString(R.string.share_us) :
                    getResources().getString(R.string.share_us_and));
        }
    }

    /**
     * The entity must not be null. Only the first broadcast is used, and its behavior url opens in
     * the exit web dialog in non-exit mode.
     */
    public void openActivityDialog(BannerEntity entity, String event, String eventClick, String trace) {
        if (entity.getBroadcasts() == null || entity.getBroadcasts().isEmpty()) {
            return;
        }

        BroadcastEntity broadcastEntity = entity.getBroadcasts().get(0);
        if (broadcastEntity.getBehavior() == null) {
            return;
        }

        BehaviorBean behaviorBean = broadcastEntity.getBehavior();
        DataTrace.dataTrace(this, trace, null);
        loadWebDialog(behaviorBean.getUrl(), false, event, eventClick);
    }

    /**
     * Hook for subclasses, called when user info is requested with neither a stored user nor a
     * guid. Empty here.
     */
    protected void doSomething() {

    }

    /**
     * Runs only the day-window reset of the two counter methods: once a day or more has passed,
     * the count and the window record are cleared. It does not recurse or count anything.
     */
    public void initDownloadCount() {
        try {
            String firstTime = "";
            List<RecordBean> beans = RecordsDao.getInstance(this, "downloadTime")
                    .getRecordsList("downloadTime");
            if (beans != null && !beans.isEmpty()) {
                firstTime = beans.get(0).getImg_url();
            }

            long time = System.currentTimeMillis();
            Date downtime = null;

            if (TextUtils.isEmpty(firstTime)) {
                LinkApplication.getApplication().setDownloadTime(time);
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "" + firstTime);
                downtime = new Date(time);
                RecordsDao.getInstance(this, "downloadTime")
                        .addOrRecords("downloadTime", firstTime,
                                "", "", "downloadTime");
            } else {
                downtime = new Date(Long.valueOf(firstTime));
            }

            Date newDate = new Date(time);
            int days = DateTimeUtils.getDaysBetween(downtime, newDate);
            if (days >= 1) {
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "");

                RecordsDao.getInstance(this, "downloadTime")
                        .deleteRecord("downloadTime", "downloadTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // remaining free-trial days, counted from the first recorded start
    private long initDaysActivity(int limitDays) {
        // On the first call, the current time is stored as the trial start under freeFirstTime and
        // in preferences. Both the start and the current time are also pushed to the application.
        String value = "";
        List<RecordBean> recordBeans = RecordsDao.getInstance(this,
                "freeFirstTime").getRecordsList("freeFirstTime");

        if (recordBeans != null && !recordBeans.isEmpty()) {
            value = recordBeans.get(0).getImg_url();
        }

        long time = System.currentTimeMillis();
        Date currentTime = null;
        if (TextUtils.isEmpty(value)) {
            SharedPreferencesUtils.setKey(this, "FREE_TRY_FIRST_TIME", "" + time);
            currentTime = new Date(time);
            RecordsDao.getInstance(this, "freeFirstTime")
                    .addOrRecords("freeFirstTime", time + "",
                            "", "", "freeFirstTime");
        } else {
            currentTime = new Date(Long.valueOf(value));
        }

        LinkApplication.getApplication().setFreeTryStartTime(currentTime.getTime());

        Date newDate = new Date(time);
        LinkApplication.getApplication().setFreeTryCurrentTime(newDate.getTime());

        // Element 0 of the difference array is used as the number of whole days elapsed. The
        // remaining count is the days field minus that, floored at 0, so a 7-day trial started 9
        // days ago returns 0, not -2.
        long[] daysTimes = DateTimeUtils.getTimeArr(newDate.getTime(), currentTime.getTime());
        long loft = days - daysTimes[0];

        if (loft < 0) {
            loft = 0;
        }

        L.e("initDaysActivity", limitDays + "," + days + "," + loft);
        return loft;
    }

    /**
     * Pro users pass. When no trial days remain the call returns true and shows nothing itself;
     * otherwise the daily counter decides.
     */
    protected boolean daysDownloadLimit(String url) {
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null && userEntity.isPro()) {
            return false;
        }

        long loft = initDaysActivity(days);

        if ((int) loft == 0) {
            return true;
        } else {
            return downloadLimit(url);
        }
    }

    /**
     * Each call rereads the stored start, pushes the times to the application again, and on the
     * first ever call creates the start record.
     */
    public int getDays() {
        return (int) initDaysActivity(days);
    }

    public boolean isRequestUser() {
        return requestUser;
    }

    public void setRequestUser(boolean requestUser) {
        this.requestUser = requestUser;
    }

    /**
     * Event 20011 carries a download number for showDownloadNum, and 40004 asks to refresh the
     * user. ThreadMode.MAIN already delivers on the main thread, so runOnUiThread runs the hook at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        switch (eventBase.getCode()) {
            case 20011:
                if (eventBase.getData() instanceof Integer) {
                    int num = (int) eventBase.getData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadNum(num);
                        }
                    });
                }
                break;
            case 40004:
                getUserInfoByGuid();
                break;
        }
    }

    /**
     * Code 122 only shows the coupon dialog. Code 125 marks the share in THIRD_DOWNLOAD, which
     * lifts the share block in downloadThreeTimes, whatever resultCode the share activity
     * returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 122) {
            showCouponDialog();
        }

        if (requestCode == 125) {
            if (LinkApplication.getApplication().isPro()) {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.thanks_for_sharing), 0);
            } else {
                showCouponDialog();
            }
            SharedPreferencesUtils.setKey(this, "THIRD_DOWNLOAD", "THIRD_DOWNLOAD");
        }
    }

    /**
     * Retry counter for failed user-info requests. It is reset on success, on a non-retryable
     * error and after the last retry.
     */
    private int count;

    /**
     * Picks the lookup: a stored user is queried by email and id, otherwise a non-empty guid is
     * used. With neither, the doSomething hook runs and no request is sent.
     */
    public void getUserInfoByGuid() {
        String guid = LinkApplication.getApplication().getGuid();
        UserEntity entity = LinkApplication.getApplication().getUserInfo();
        if (entity != null) {
            userPresenter.getUserInfo(this, entity.getEmail(), entity.getId(), UserEntity.class);
        } else {
            if (!TextUtils.isEmpty(guid)) {
                userPresenter.getUserInfoByGuid(BaseLinkActivity.this, guid, UserEntity.class);
            } else {
                doSomething();
            }
        }
    }

    /**
     * On success the fetched user replaces userEntity. When a user is already stored locally, the
     * needBind and third flags are copied onto it, and it is saved and announced with 40003, plus
     * 40002 if pro. An order notice or a password type of "password" or "reset" then opens the
     * get-start dialog, and the password types also open their password dialog.
     */
    @Override
    public void onUserInfoResult(Object o) {
        ResponseBean bean = (ResponseBean) o;
        if (bean.getCode().getError().equals(ApiConstant.API_CODE_00000)) {
            userEntity = (UserEntity) bean.getData();

            // A pro result asks getStart to open login instead of publishing. The order-notice and
            // password branches below clear this again.
            if (userEntity.isPro()) {
                isBuyLogin = true;
            }

            UserEntity user = LinkApplication.getApplication().getUserInfo();
            if (user != null) {
                userEntity.setNeedBind(user.isNeedBind());
                userEntity.setThird(user.isThird());
                setUserInfo(userEntity);
                EventBusManager.sendEvent(new EventBase<>(40003, userEntity));

                if (userEntity.isOrder_notice()) {
                    isBuyLogin = false;
                }

                if (userEntity.isPro()) {
                    EventBusManager.sendEvent(new EventBase<>(40002));
                }
            }

            if (userEntity.isOrder_notice()) {
                showGetStartDialog();
            }

            if (userEntity.getPwd_type().equals("password")) {
                isBuyLogin = false;
                showGetStartDialog();
                showSetPasswordDiaolg(userEntity);
            }

            if (userEntity.getPwd_type().equals("reset")) {
                isBuyLogin = false;
                showGetStartDialog();
                showReSetPasswordDiaolg(userEntity);
            }

            count = 0;
        } else {
            // retry up to five times on network errors or error 50001
            if (bean.getData() instanceof Exception || bean.getCode().getError().equals("50001")) {
                // For example, a run of failures retries at 500 ms intervals until count reaches
                // 5; the sixth failure in a row resets count to 0 and stops.
                if (count < 5) {
                    count++;
                    getBaseHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfoByGuid();
                        }
                    }, 500);
                } else {
                    count = 0;
                }

            } else {
                count = 0;
            }
        }
    }

    /**
     * The flag tells the dialog whether the type is "password". It is always true when called from
     * onUserInfoResult.
     */
    public void showSetPasswordDiaolg(UserEntity entity) {
        mSetPasswordDialog.showDialog(entity, entity.getPwd_type().equals("password"));
    }

    public void showReSetPasswordDiaolg(UserEntity entity) {
        mResetPasswordDialog.showDialog(entity);
    }

    public void showGetStartDialog() {
        if (!mGetStartDialog.isShowing()) {
            mGetStartDialog.show();
        }
    }

    /**
     * Sends the ad_free_show trace under the given prefix only when the dialog actually opens. The
     * prefix is passed on and returned in the submit callback.
     */
    public void showRemoveAdDiaolg(String trace) {
        if (!mRemveAdDialog.isShowing()) {
            DataTrace.dataTrace(this, DataTrace.getAppendDataTrace(trace, "ad_free_show"), null);
            mRemveAdDialog.showDialog(trace);
        }
    }

    /**
     * The dialog content is a BannerEntity parsed from the JSON stored under RANDOM_COUPON. Does
     * nothing until initAdsAndPro has created the dialog.
     */
    public void showRandomCouponDiaolg() {
        if (mRandomCouponDialog != null && !mRandomCouponDialog.isShowing()) {
            String randomCoupon = SharedPreferencesUtils.getKey(this, "RANDOM_COUPON");
            BannerEntity entity = GsonUtils.jsonToObject(randomCoupon, BannerEntity.class);
            mRandomCouponDialog.showDialog(entity);
        }
    }

    /**
     * Returns true only when a non-pro user is shown the dialog. The show trace follows the same
     * three-way choice as the upgrade path in initAdsAndPro: open-app limit, allowance left (for
     * example limit_free_dl_show2 with 4 ads left), or allowance used up. The url and data are
     * handed to the dialog so a watched ad can credit that download.
     */
    public boolean showAdAndProDiaolg(Object data, String url, boolean isVideo) {
        if (!LinkApplication.getApplication().isPro() && !mAdsAndProDialog.isShowing()) {
            String trace = "";
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {

                if (!DownloadLimit.getInstance().limit()) {
                    DataTrace.formatDataTrace("limit_free_dl_show%d", 6 -
                            DownloadLimit.getInstance().getRestAdsCount(), null);
                } else {
                    trace = "limit_free_dl_runout_show";
                    DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
                }
            } else {
                trace = "limit_open_app_show";
                DataTrace.dataTrace(BaseLinkActivity.this, trace, null);
            }

            mAdsAndProDialog.setBatch(isVideo);
            mAdsAndProDialog.setUrl(url);
            mAdsAndProDialog.showAdsAndProDialog(data);
            return true;
        }
        return false;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    protected void dimissAdAndProDialog() {
        if (mAdsAndProDialog != null && mAdsAndProDialog.isShowing()) {
            mAdsAndProDialog.dismiss();
        }
    }

    @Override
    public void onRegistorResponse(Object o) {

    }

    @Override
    public void onLoginResult(Object o) {

    }

    @Override
    public void onPasswordReset(Object o) {

    }

    /**
     * Both password dialogs and the loading dialog close, and any pending buy-login is dropped,
     * whatever the outcome. On success the password carried on the request's user entity is
     * remembered, and 40002 is posted for pro users. On failure the server message is shown.
     */
    @Override
    public void onPasswordSet(Object o) {
        ResponseBean bean = (ResponseBean) o;
        dimissSetPasswordDialog();
        dimissResSetPasswordDialog();
        dimissDialog();
        isBuyLogin = false;
        if (bean.getCode().getError().equals(ApiConstant.API_CODE_00000)) {
            UserEntity entity = (UserEntity) bean.getLocalParams();
            rememberPassword(entity.getPassword());

            if (entity.isPro()) {
                EventBusManager.sendEvent(new EventBase<>(40002));
            }
        } else {
            CustomToast.showToast(BaseLinkActivity.this, bean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onThirdLoginResponse(Object o) {

    }

    @Override
    public void onEmailChecked(Object o) {

    }

    @Override
    public void onEmailTokenResponse(Object o) {

    }

    @Override
    public void onEmailReset(Object o) {

    }

    @Override
    public void onForgetResponse(Object o) {

    }

    /**
     * The api field of the response tells which feedback dialog sent the request, so only that
     * dialog's text is cleared on success. A failure caused by an exception shows its message; any
     * other failure shows the generic failure text.
     */
    @Override
    public void onFeedbackSubmit(Object o) {
        ResponseBean bean = (ResponseBean) o;
        if (bean.getCode().getError().equals(ApiConstant.API_CODE_00000)) {
            if (bean.getApi().equals(ApiConstant.ADD_FEEDBACK)) {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.submit_feedback_success), R.drawable.ic_toast_fail);
                mDownloadFeedbackDialog.clearEdit();
            } else if (bean.getApi().equals(ApiConstant.ADD_LIBRARY_FEEDBACK)) {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.submit_library_feedback_success), R.drawable.ic_toast_fail);
                mLibraryDownloadFeedbackDialog.clearEdit();
            }
        } else {
            if (bean.getData() instanceof Exception) {
                CustomToast.showToast(BaseLinkActivity.this, bean.getCode().getMsg(), R.drawable.ic_toast_fail);
            } else {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.submit_feedback_failed), R.drawable.ic_toast_fail);
            }
        }
    }

    /**
     * Lets callers request that the next getStart open login instead of publishing the user.
     */
    public void setBuyLogin(boolean buyLogin) {
        isBuyLogin = buyLogin;
    }

    /**
     * Sets the user that the next getStart publishes.
     */
    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * Traces a search, passing the given text under the keyword key.
     */
    protected void searchWord(String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", url);
        DataTrace.dataTrace(BaseLinkActivity.this, "search_word", map);
    }

    /**
     * Dispatches by the behavior's click type. Explorer opens the system browser. Browse chooses
     * direct purchase, price page or web view. Box dialog opens an image or web dialog. Share
     * fills the coupon dialog and opens the share sheet. A null entity is ignored, and any
     * exception is caught and only printed.
     */
    public void bannerClick(BroadcastEntity broadcastEntity, String trace) {
        if (broadcastEntity != null) {
            try {
                BehaviorBean behaviorBean = broadcastEntity.getBehavior();
                if (BehaviorBean.isExplorer(behaviorBean.getClickType())) {
                    IntentHelper.toSystemBrowser(BaseLinkActivity.this, behaviorBean.getUrl());
                } else if (BehaviorBean.isBrowse(behaviorBean.getClickType())) {
                    if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                        JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                        String img = jsonObject.optString("data1");
                        String sign = jsonObject.optString("data2");
                        String traceClick = DataTrace.getAppendDataTrace(trace, "banner_click");
                        // With both data1 and data2, a direct purchase starts. With only data2, a
                        // toast appears and the price page opens with data2 as the coupon in mode
                        // 2.
                        if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(sign)) {
                            String traceClickUpgrade = DataTrace.getAppendDataTrace(trace, "banner_click_upgrade");
                            IntentHelper.purchaseDirectly(BaseLinkActivity.this,
                                    behaviorBean.getUrl(), img, sign, traceClickUpgrade);
                        } else if (!TextUtils.isEmpty(sign)) {

                            CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.seven_day_buy_now_tip), R.drawable.ic_toast_success);
                            String link = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                            IntentHelper.toPriceSchema(BaseLinkActivity.this, link, "", sign, 2);
                        } else {
                            // With neither value, the url is traced in a map and opened in the web
                            // view. The early return stops a second click trace from being sent
                            // below.
                            HashMap map = new HashMap();
                            map.put("url", behaviorBean.getUrl());
                            DataTrace.dataTrace(this, traceClick, map);
                            IntentHelper.toWeb(BaseLinkActivity.this, behaviorBean.getUrl());
                            return;
                        }

                        // Sends the click trace once for the two purchase branches above.
                        DataTrace.dataTrace(this, traceClick, null);
                    } else {
                        String traceClick = DataTrace.getAppendDataTrace(trace, "banner_click");
                        HashMap map = new HashMap();
                        map.put("url", behaviorBean.getUrl());
                        DataTrace.dataTrace(this, traceClick, map);
                        IntentHelper.toWeb(BaseLinkActivity.this, behaviorBean.getUrl());
                    }
                } else if (BehaviorBean.isBoxDialog(behaviorBean.getClickType())) {
                    if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                        JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                        String img = jsonObject.optString("data1");
                        String traceClick = DataTrace.getAppendDataTrace(trace, "banner_click");
                        String traceUpgrade = DataTrace.getAppendDataTrace(trace, "banner_click_upgrade");
                        String event = DataTrace.getAppendDataTrace(trace, "pop_click");

                        // data1 holding a JSON object selects the image dialog, which is skipped
                        // for pro users. Any other data1 is read as a boolean exit flag for the
                        // web dialog, so a missing flag means non-exit mode. Box-dialog data that
                        // is not JSON does nothing.
                        if (JsonUtils.isJSONObject(img)) {
                            loadImageDialog(broadcastEntity,
                                    traceUpgrade, event,
                                    DataTrace.getAppendDataTrace(trace, "pop_show"));
                        } else {
                            boolean exit = jsonObject.optBoolean("data1");
                            loadWebDialog(behaviorBean.getUrl(),
                                    exit, traceUpgrade, event);
                        }

                        DataTrace.dataTrace(BaseLinkActivity.this, traceClick, null);
                    }
                } else if (BehaviorBean.isShare(behaviorBean.getClickType())
                        && JsonUtils.isJSONObject(behaviorBean.getData())) {
                    JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                    String cutoff = jsonObject.optString("data1");
                    String coupon = jsonObject.optString("data2");

                    // A coupon is shown only when both the discount and the code are present,
                    // otherwise empty values are set. Either way the share sheet opens without a
                    // request code, so onActivityResult does not see it.
                    if (!TextUtils.isEmpty(cutoff) && !TextUtils.isEmpty(coupon)) {
                        setCouponDialogCoupon(coupon, cutoff, "other_copy_click");
                    } else {
                        setCouponDialogCoupon("", "", "other_copy_click");
                    }

                    DataTrace.dataTrace(this, "other_share_click", null);
                    ShareUtils.shareText(BaseLinkActivity.this,
                            "Share",
                            getResources().getString(R.string.amoyshare_app_text));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the Unity ads wrapper that the three ad loaders need. Readiness and completion are
     * passed on to overridable methods, and skipped ads are ignored.
     */
    protected void initUnity() {
        unityAdsEntity = new UnityAdsEntity(this, new UnityAdsEntity.onUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                onAdsReady(placementId);
            }

            @Override
            public void onUnityAdsShowCompleted(String placementId, Object paramsData, String paramsUrl) {
                onAdsShowCompleted(placementId, paramsData, paramsUrl);
            }

            @Override
            public void onUnityAdsClickSkipped() {

            }
        });
    }

    /**
     * Hook for subclasses, called when a placement is ready. Empty here.
     */
    protected void onAdsReady(String placementId) {

    }

    /**
     * Rewards are applied only while this class is the top activity and not finishing, so a
     * completion reported while another screen is in front is dropped. anymusic_download_limit
     * credits the pending download, rewarded_speed the speed-up, and interstitial_open_app only
     * traces the close.
     */
    protected void onAdsShowCompleted(String placementId, Object paramsData, String paramsUrl) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        if (PackageUtils.getTopAct(BaseLinkActivity.this).equals(getClass().getName()) && !isFinishing()) {
            L.e(getClass().getName(), "onUnityAdsShowCompleted");

            if (placementId.equals("anymusic_download_limit")) {
                onDownloadLimitAdsWatched(paramsData, paramsUrl, true);
            }

            if (placementId.equals("rewarded_speed")) {
                onDownSpeedUpAdsWatched();
            }

            if (placementId.equals("interstitial_open_app")) {
                DataTrace.formatDataTrace("ad_interstitial_%s_close", "open_app", null);
            }
        }
    }

    /**
     * Returns true when a rewarded ad was displayed, carrying the download data and url back
     * through onAdsShowCompleted. Pro users and a missing ad wrapper get false, which makes the
     * caller in initAdsAndPro credit the download at once.
     */
    public boolean loadDownloadLimitAds(Object object, String url) {
        if (!LinkApplication.getApplication().isPro() && unityAdsEntity != null) {
            return unityAdsEntity.displayRewardedAd("anymusic_download_limit", object, url);
        }
        return false;
    }

    /**
     * Same gate as the download-limit ad, with no data attached. The reward reaches
     * onDownSpeedUpAdsWatched.
     */
    public boolean loadDownloadSpeedAds() {
        if (!LinkApplication.getApplication().isPro() && unityAdsEntity != null) {
            return unityAdsEntity.displayRewardedAd("rewarded_speed", null, null);
        }
        return false;
    }

    /**
     * Same gate, using the open-app placement through the same rewarded-ad call. Completion is
     * only traced in onAdsShowCompleted.
     */
    protected boolean loadOpenAppAds() {
        if (!LinkApplication.getApplication().isPro() && unityAdsEntity != null) {
            return unityAdsEntity.displayRewardedAd("interstitial_open_app", null, null);
        }
        return false;
    }
}
