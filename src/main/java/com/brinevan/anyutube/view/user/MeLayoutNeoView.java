/*
 * Builds a self-inflating account panel that is used as a view inside another activity rather than
 * as its own screen. The constructor inflates layout_me_neo, looks up every child, and routes the
 * clicks of eight of them to this class's onClick. A static field keeps the latest instance
 * reachable through Instance(). setActivity must be called next, because it stores the activity
 * that every navigation call uses. It also styles the title and the rounded gradient panel, then
 * calls initData(false). Later callers can run initData(true), which also drives login and
 * password dialogs on MainActivity. loadActivity reads the banner given through setBannerEntity to
 * open a web dialog.
 */
package com.brinevan.anyutube.view.user;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.business.DownloadLimit;
import com.brinevan.anyutube.config.DataTrace;
import com.brinevan.anyutube.custom.PresentView;
import com.brinevan.anyutube.custom.ShadowLayout;
import com.brinevan.anyutube.custom.radius.RadiusRelativeLayout;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.text.GradientTextView;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.brinevan.anyutube.custom.title.PlaylistTitleView;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BehaviorBean;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.router.IntentHelper;
import com.brinevan.anyutube.utils.share.ShareUtils;
import com.brinevan.anyutube.view.base.KyoBaseActivity;
import com.kcode.lib.utils.ButtonUtil;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.http.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLayoutNeoView extends RelativeLayout implements CustomTitleView.TitleListener, View.OnClickListener {
    private CustomTextView mTvLimitCount;
    private CustomTextView mTvSetting;
    private CustomTextView mTvHelpCenter;
    private CustomTextView mTvAbout;
    private CustomTextView mTvLogin;
    private CustomTextView mTvName;
    private CustomTextView mTvEmail;

    private CustomTextView mTvNamePro;
    private CustomTextView mTvEmailPro;
    private GradientTextView mTvUpgrade;
    private RelativeLayout mRlPrivilege;
    private RelativeLayout mRlMsg;
    private RelativeLayout mRlShare;
    private PlaylistTitleView mTitleView;
    private ShadowLayout mUserLayout,mUserProLayout;
    /**
     * This one shared reference is what Instance() returns. It is set in the constructor and
     * cleared on detach.
     */
    private static MeLayoutNeoView meLayoutView;
    private PresentView mIvShare;
    private ImageView mIvShare2;
    private RadiusRelativeLayout mRlRadius;
    private BannerEntity bannerEntity;
    private Activity mActivity;
    public MeLayoutNeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Instance() returns the most recently constructed view, or null before any has been
        // inflated and once it has left its window.
        meLayoutView = this;
        init();
    }

    public static MeLayoutNeoView Instance() {
        return meLayoutView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Comparing with this means an older panel that detaches after a newer one was built does
        // not clear the newer reference.
        if (meLayoutView == this) {
            meLayoutView = null;
        }
    }

    /**
     * The layout is inflated into this view itself, so findViewById finds its children directly.
     * Every listener set here is this class, and onClick tells the sources apart by view id.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me_neo, this);
        mTitleView = findViewById(R.id.title_view);
        mUserLayout = findViewById(R.id.me_top);
        mUserProLayout = findViewById(R.id.me_top_pro);
        mTvLogin = findViewById(R.id.tv_login);
        mTvName = findViewById(R.id.tv_name);
        mTvEmail = findViewById(R.id.tv_email);
        mTvNamePro = findViewById(R.id.tv_name_pro);
        mTvEmailPro = findViewById(R.id.tv_email_pro);
        mTvUpgrade = findViewById(R.id.tv_upgrade);
        mRlPrivilege = findViewById(R.id.rl_privilege);
        mRlMsg = findViewById(R.id.rl_msg);
        mRlRadius = findViewById(R.id.rl_radius);
        mIvShare = findViewById(R.id.iv_share);
        mIvShare2 = findViewById(R.id.iv_share2);
        mTvLimitCount = findViewById(R.id.tv_left_download);
        mTvSetting = findViewById(R.id.tv_settings);
        mRlShare = findViewById(R.id.rl_share);
        mTvHelpCenter = findViewById(R.id.tv_helper_center);
        mTvAbout = findViewById(R.id.tv_about);
        mTvLogin.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mRlPrivilege.setOnClickListener(this);
        mRlMsg.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);
    }

    /**
     * Until this runs, mActivity is null and the title listener is not set. Clicks that navigate
     * should therefore only happen after it.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.me));
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        // The cast requires the host to be a KyoBaseActivity. Status-bar padding is added only
        // when that activity reports immersive mode.
        if (((KyoBaseActivity)activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(mActivity, mTitleView.getTitleBar());
        }
        mTitleView.setBackIcon(0, 0, 0, 0);
        mTitleView.setOperateIcon(0, 0, R.drawable.ic_to_play_black, 0);
        mTitleView.hideDownload();
        // Gradient drawing is turned on before the three colors are given; they run from white
        // through color_fffbf5 to color_ffedd0.
        mRlRadius.setNeedGradient(true);
        int[] color = new int[3];
        color[0] = getResources().getColor(android.R.color.white);
        color[1] = getResources().getColor(R.color.color_fffbf5);
        color[2] = getResources().getColor(R.color.color_ffedd0);
        mRlRadius.setGradientColor(color);
        // The first fill passes false, so no MainActivity dialogs are triggered during setup.
        initData(false);
    }

    public void refreshStatus(PlayerServicePlus service) {

    }

    /**
     * Fills the panel for the current user. isShow adds the MainActivity dialog steps, which run
     * only for a logged-in user.
     */
    public void initData(boolean isShow) {
        mRlPrivilege.setVisibility(View.VISIBLE);
        mTvUpgrade.setVisibility(View.VISIBLE);
        // The pro and free header blocks are switched on the application's isPro flag, while the
        // text branch below uses the user entity's own isPro.
        mUserProLayout.setVisibility(LinkApplication.getApplication().isPro()?VISIBLE:GONE);
        mUserLayout.setVisibility(LinkApplication.getApplication().isPro()?GONE:VISIBLE);
        if(LinkApplication.getApplication().getUserInfo()!=null){
            //已登录
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            mTvLogin.setVisibility(View.GONE);
            if(userEntity.isPro()){
                //pro
                mTvNamePro.setText(userEntity.getUsername());
                mTvEmailPro.setText(userEntity.getEmail());
                setShareIcon(false);
            }else{
                //非pro
                mRlMsg.setVisibility(VISIBLE);
                mTvName.setText(userEntity.getUsername());
                mTvEmail.setText(userEntity.getEmail());
                mTvLimitCount.setVisibility(View.VISIBLE);
                setShareIcon(true);
                showFreeTrialAndDownload();
            }
            // setBuyLogin(true) and setRequestUser(true) are set first. The pro password cases
            // below then set buy-login back to false before showing their dialogs.
            if (isShow) {
                MainActivity.Instance().setBuyLogin(true);
                MainActivity.Instance().setRequestUser(true);
                if(userEntity.isOrder_notice()){
                    MainActivity.Instance().showGetStartDialog();
                }
                // A pro user whose pwd_type is "password" gets the start dialog and then the
                // set-password dialog; a pwd_type of "reset" takes the matching reset path.
                if(userEntity.isPro() && userEntity.getPwd_type().equals("password")){//已pro未设置密码
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showSetPasswordDiaolg(userEntity);
                    MainActivity.Instance().setUserEntity(userEntity);
                }
                if(userEntity.isPro() && userEntity.getPwd_type().equals("reset")){//已pro未重置密码
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showReSetPasswordDiaolg(userEntity);
                    MainActivity.Instance().setUserEntity(userEntity);
                }
            }
        } else {
            //未登录
            mRlMsg.setVisibility(GONE);
            mTvLogin.setVisibility(View.VISIBLE);
            setShareIcon(true);
            showFreeTrialAndDownload();
        }
    }

    /**
     * true shows mIvShare and removes mIvShare2. false shows mIvShare2 and makes mIvShare
     * INVISIBLE, so it keeps its space in the layout.
     */
    private void setShareIcon(boolean isShareIcon) {
        if (isShareIcon) {
            mIvShare.setVisibility(VISIBLE);
            mIvShare2.setVisibility(View.GONE);
        } else {
            mIvShare.setVisibility(INVISIBLE);
            mIvShare2.setVisibility(VISIBLE);
        }
    }

    private void showFreeTrialAndDownload() {
        // Builds "rest/FREE_DOWNLOADS times" from DownloadLimit's current remaining count.
        String restDownloadCount = DownloadLimit.getInstance().getRestDownloadCount() + "/" + DownloadLimit.FREE_DOWNLOADS + " times";
        String totalDownloads = String.format(getResources().getString(R.string.total_downloads), restDownloadCount);
        // Colors the last restDownloadCount.length() characters of the text; a 9-character count
        // string colors the last 9. This matches the count only when the format's placeholder ends
        // the template.
        SpannableString spannableString = StringUtil.getColorSpannable(getResources().getColor(android.R.color.white),
                totalDownloads, totalDownloads.length() - restDownloadCount.length(), totalDownloads.length());
        mTvLimitCount.setText(spannableString);
    }

    /**
     * Only stored here; loadActivity reads it later, and until it is set, loadActivity does
     * nothing.
     */
    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int state) {
        // Title state 0 opens the music player and state 2 runs loadActivity with the
        // "me_activity" tags; other states do nothing.
        switch (state) {
            case 0:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 2:
                loadActivity("me_activity_click_upgrade", "me_activity_click", "me_activity_show");
                break;
            default:
                break;
        }
    }

    /**
     * Uses only the first broadcast of the stored banner, and stops silently when no banner is set
     * or its broadcast list is empty.
     */
    public void loadActivity(String clickUpgradeTag, String clickTag, String showTag) {
        if(null == bannerEntity) {
            return;
        }
        List<BroadcastEntity> broadcastEntityList = bannerEntity.getBroadcasts();
        if (broadcastEntityList.isEmpty()) {
            return;
        }
        BroadcastEntity broadcastEntity = broadcastEntityList.get(0);
        if(null != broadcastEntity) {
            BehaviorBean behaviorBean = broadcastEntity.getBehavior();
            // The behavior data must parse as a JSON object. Its "data1" boolean is false when
            // missing and is passed on as the dialog's exit flag.
            if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                try {
                    JSONObject object = new JSONObject(behaviorBean.getData());
                    boolean exit = object.optBoolean("data1");
                    MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(), exit, clickUpgradeTag,
                            clickTag);
                    // The show tag is traced only after loadWebDialog is called. A JSONException
                    // prints its stack trace and shows nothing.
                    DataTrace.dataTrace(mActivity, showTag, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Navigation goes through mActivity, which setActivity must have set first.
        switch (view.getId()) {
            case R.id.tv_login:
                IntentHelper.toLogin(mActivity);
                break;
            case R.id.tv_upgrade:
                DataTrace.formatDataTrace("me_%s", "upgrade_to_pro", null);
                IntentHelper.toPriceSchema(mActivity,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "",  "", 1);
                break;
            case R.id.rl_privilege:
            // The privilege row and the message row both open account settings.
            case R.id.rl_msg:
                IntentHelper.toAccountSetting(mActivity);
                break;
            case R.id.rl_present:
                loadActivity("me_activity_click_upgrade2", "me_activity_click2", "me_activity_show2");
                break;
            case R.id.tv_settings:
                IntentHelper.toSetting(mActivity);
                break;
            case R.id.rl_share:
                // A fast repeated tap is dropped before tracing, so one share produces one trace
                // and one share sheet.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                DataTrace.dataTrace(getContext(), "me_share_click", null);
                ShareUtils.shareText(mActivity, "Share", getResources().getString(R.string.amoyshare_app_text));
                // After the share sheet, MainActivity is given empty coupon fields and the
                // "me_copy_click" tag.
                MainActivity.Instance().setCouponDialogCoupon("", "", "me_copy_click");
                break;
            case R.id.tv_helper_center:
                IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        getResources().getString(R.string.me_help_center));
                break;
            case R.id.tv_about:
                IntentHelper.toAbout(mActivity);
                break;
            default:
                break;
        }
    }
}
