/*
 * Builds the account page as a RelativeLayout that inflates its own layout, then shows a guest
 * look, a free-account look or a pro look depending on the user the application currently holds.
 * The hosting screen calls setActivity once; that call styles the title bar and runs
 * initData(false). initData can be called again, with true right after a sign-in, to repaint the
 * page and ask MainActivity for its post-login dialogs. Taps on the rows and title icons lead to
 * other screens through IntentHelper or to dialogs on MainActivity. loadActivity opens a web
 * dialog built from the first broadcast of the banner given to setBannerEntity.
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
import com.brinevan.anyutube.config.DataTrace;
import com.brinevan.anyutube.custom.PresentView;
import com.brinevan.anyutube.custom.text.CustomTextView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is both the title bar listener and the click listener for every row registered in
 * init, so all navigation is dispatched from onTitleRight and onClick.
 */
public class MeLayoutView extends RelativeLayout implements CustomTitleView.TitleListener , View.OnClickListener{
    private PlaylistTitleView mTitleView;
    private CustomTextView mTvLogin;
    private CustomTextView mTvName;
    private CustomTextView mTvEmail;
    private RelativeLayout mRlUpgrade;
    private ImageView mIvPrivilege;
    private RelativeLayout mRlPrivilege;
    private ImageView mIvForward;
    private ImageView mIvVip;

    private CustomTextView mTvFreeTry;
    private CustomTextView mTvLimitCount;

    private CustomTextView mTvSetting;

    private RelativeLayout mRlShare;

    private CustomTextView mTvHelpCenter;
    private CustomTextView mTvAbout;

    /**
     * Only one of the two share icons is shown at a time: setShareIcon shows the first for guests
     * and free users and the second for pro users.
     */
    private PresentView mIvShare;
    private ImageView mIvShare2;

    /**
     * Host screen given to setActivity; it stays null until then, and every navigation call passes
     * it on.
     */
    private Activity mActivity;

    private View mLine;

    /**
     * Holds the most recently constructed view. Instance() returns null before any inflation and
     * once that view has left its window, and a later inflation replaces the earlier one.
     */
    private static MeLayoutView meLayoutView;

    /**
     * Source for loadActivity, which returns at once while this is null.
     */
    private BannerEntity bannerEntity;

    public static MeLayoutView Instance() {
        return meLayoutView;
    }

    /**
     * The static reference is cleared only when it still points at this view, so detaching an
     * older instance does not drop a newer one that has replaced it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (meLayoutView == this) {
            meLayoutView = null;
        }
    }

    public MeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself for Instance() before init runs, so the static reference is
        // already set while inflation is in progress.
        meLayoutView = this;
        init();
    }

    /**
     * Inflates layout_me into this view as its child and caches the child views. setActivity and
     * initData assume these fields are already set. Only the eight views given listeners below
     * respond through onClick.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me, this);

        mTitleView = findViewById(R.id.title_view);

        mTvLogin = findViewById(R.id.tv_login);
        mTvName = findViewById(R.id.tv_name);
        mTvEmail = findViewById(R.id.tv_email);
        mRlUpgrade = findViewById(R.id.rl_to_buy);
        mRlPrivilege = findViewById(R.id.rl_privilege);
        mIvPrivilege = findViewById(R.id.iv_privilege);
        mIvVip = findViewById(R.id.iv_p);
        mIvShare = findViewById(R.id.iv_share);
        mIvShare2 = findViewById(R.id.iv_share2);
        mIvForward = findViewById(R.id.iv_forward);

        mTvFreeTry = findViewById(R.id.tv_left_day);
        mTvLimitCount = findViewById(R.id.tv_left_download);

        mTvSetting = findViewById(R.id.tv_settings);
        mRlShare = findViewById(R.id.rl_share);
        mTvHelpCenter = findViewById(R.id.tv_helper_center);
        mTvAbout = findViewById(R.id.tv_about);
        mLine = findViewById(R.id.line);

        mTvLogin.setOnClickListener(this);
        mRlUpgrade.setOnClickListener(this);
        mRlPrivilege.setOnClickListener(this);
        mTvFreeTry.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);
    }

    /**
     * The activity must be a KyoBaseActivity, or the cast below throws. Status bar padding is
     * added to the title bar only when that activity reports immersive mode. The first paint of
     * user data happens here with login false, so no sign-in dialogs appear.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.me));
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));

        if (((KyoBaseActivity) activity).showImmersion())
            StatusBarUtils.setHeightAndPadding(mActivity, mTitleView.getTitleBar());

        mTitleView.setBackIcon(0, 0, 0, 0);
        mTitleView.setOperateIcon(0, 0, R.drawable.ic_to_play_black, 0);
        mTitleView.hideDownload();

        initData(false);
    }

    /**
     * The privilege row, upgrade row and VIP badge are reset to their defaults first. A pro paint
     * hides the upgrade row and swaps the badge, and without this reset a later guest or free
     * paint would keep that state. The user is read from the application on every call, so the
     * page follows the latest sign-in or sign-out.
     */
    public void initData(boolean login) {
        mRlPrivilege.setVisibility(VISIBLE);
        mRlUpgrade.setVisibility(VISIBLE);
        mIvVip.setImageResource(R.drawable.p);

        if (LinkApplication.getApplication().getUserInfo() == null) {

            // Guests get the login button instead of the privilege row; INVISIBLE keeps the row's
            // space in the layout.
            mRlPrivilege.setVisibility(INVISIBLE);

            mTvLogin.setVisibility(VISIBLE);
            setShareIcon(true);
            showFreeTrialAndDownload();
        } else {

            final UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
            mTvLogin.setVisibility(GONE);
            mTvName.setText(userInfo.getUsername());
            mTvEmail.setText(userInfo.getEmail());

            if (userInfo.isPro()) {
                mIvPrivilege.setImageResource(R.drawable.ic_privilege_pro);

                mTvName.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mIvForward.setImageResource(R.drawable.ic_forward_pro);

                mRlUpgrade.setVisibility(GONE);

                // Pro users see their package text where free users see the trial countdown. The
                // downloads line uses the lowercase unlimited word, and its highlight span starts
                // at the first occurrence of that word in the formatted string.
                mTvFreeTry.setText(userInfo.getPackageX());
                String unlimit = getResources().getString(R.string.total_downloads_unlimited).toLowerCase();
                String totalDownloads = String.format(getResources().getString(R.string.total_downloads), unlimit);
                mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.color_febc72), totalDownloads, totalDownloads.indexOf(unlimit), totalDownloads.length()));

                mIvVip.setImageResource(R.drawable.p_pro);

                mLine.setBackgroundResource(R.color.color_887A69);
                setShareIcon(false);

            } else {
                mIvPrivilege.setImageResource(R.drawable.ic_privilege);

                mTvName.setTextColor(getResources().getColor(R.color.color_848484));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_848484));
                mIvForward.setImageResource(R.drawable.ic_forward_black);

                mLine.setBackgroundResource(R.color.color_666666);

                setShareIcon(true);
                showFreeTrialAndDownload();
            }

            // MainActivity is involved here only on a fresh sign-in. The buy-login and
            // request-user flags are set first. A pro account whose pwd_type is "password" or
            // "reset" then has buy-login turned back off and gets the matching password dialog
            // along with the start dialog, while order_notice alone adds only the start dialog.
            if (login) {
                MainActivity.Instance().setBuyLogin(true);
                MainActivity.Instance().setRequestUser(true);
                if (userInfo.isOrder_notice()) {
                    MainActivity.Instance().showGetStartDialog();
                }
                if (userInfo.isPro() && userInfo.getPwd_type().equals("password")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
                if (userInfo.isPro() && userInfo.getPwd_type().equals("reset")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showReSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
            }

        }
    }

    /**
     * INVISIBLE on the first icon keeps its slot in the layout, while the second icon is GONE when
     * hidden, so it takes no space.
     */
    private void setShareIcon(boolean isShareIcon){
        if (isShareIcon){
            mIvShare.setVisibility(VISIBLE);
            mIvShare2.setVisibility(GONE);
        }else {
            mIvShare.setVisibility(INVISIBLE);
            mIvShare2.setVisibility(VISIBLE);
        }
    }

    /**
     * Asks MainActivity to refresh its download count before reading the remaining trial days,
     * then fills both the trial line and the downloads line from that day count. For example, 3
     * days gives the format argument "3 days  >", 1 gives "1 day  >", and 0 gives the end word
     * plus " >", with the downloads count shown as "0".
     */
    private void showFreeTrialAndDownload() {

        MainActivity.Instance().initDownloadCount();
        int day = MainActivity.Instance().getDays();

        mTvFreeTry.setTextColor(getResources().getColor(R.color.color_858585));
        String leftDay = String.valueOf(day);
        SpannableString spannable;
        if (day == 0) {
            String count = "0";
            String totalDownloads = String.format(getResources().getString(R.string.total_downloads), count);
            // Only the "0" is highlighted: the span starts at the first "0" in the formatted
            // string and covers one character.
            mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(android.R.color.white), totalDownloads, totalDownloads.indexOf(count), totalDownloads.indexOf(count) + count.length()));

            String end = getResources().getString(R.string.end);
            String freeTry = String.format(getResources().getString(R.string.free_trial_left), end + " >");
            // The resize-and-color call gets two ranges that both start at the length of the
            // free_trial string. The first stops one character before the end, and the second runs
            // to the end.
            spannable = StringUtil.getReSizeAndColorSpannable(1.3f, getResources().getColor(android.R.color.white), freeTry, getResources().getString(R.string.free_trial).length(), freeTry.length() - 1, getResources().getString(R.string.free_trial).length(), freeTry.length());
        } else {
            String unlimit = getResources().getString(R.string.total_downloads_unlimited).toLowerCase();
            String totalDownloads = String.format(getResources().getString(R.string.total_downloads), unlimit);
            // In this branch the highlight is the last unlimit.length characters of the formatted
            // string, not a span starting at the word's first occurrence.
            mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.color_febc72), totalDownloads, totalDownloads.length() - unlimit.length(), totalDownloads.length()));
            String daysText = "";
            // Counts above 1 use the plural word; any other nonzero count, 1 included, uses the
            // singular.
            if (day > 1) {
                daysText = " " + getResources().getString(R.string.days).toLowerCase() + "  >";
            } else {
                daysText = " " + getResources().getString(R.string.day).toLowerCase() + "  >";
            }

            String freeTry = String.format(getResources().getString(R.string.free_trial_left), leftDay + daysText);
            spannable = StringUtil.getReSizeAndColorSpannable(1.3f, getResources().getColor(R.color.fousWhite), freeTry, getResources().getString(R.string.free_trial).length(), freeTry.length() - 1, getResources().getString(R.string.free_trial).length(), freeTry.length());
        }
        mTvFreeTry.setText(spannable);
    }

    public void setBannerEntity(BannerEntity entity) {
        this.bannerEntity = entity;
    }

    public void refreshStatus(PlayerServicePlus playerService) {

    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Index 0 opens the music player, and index 2 runs loadActivity with the title-bar tracking
     * tags. Index 1 and any other index do nothing.
     */
    @Override
    public void onTitleRight(int rightIndex) {
        switch (rightIndex) {
            case 0:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 1:
                break;
            case 2:
                loadActivity( "me_activity_click_upgrade", "me_activity_click", "me_activity_show");
                break;
            default:
                break;
        }
    }

    /**
     * Uses only the first broadcast of the banner, and its behavior data must be a JSON object.
     * The "data1" flag, which optBoolean reads as false when absent, is passed with the URL and
     * the two click tags to MainActivity's web dialog. The show tag is traced only after that call
     * returns. A JSONException is printed and nothing is shown.
     */
    public void loadActivity(String clickUpgradeTag, String clickTag, String showTag) {
        if (bannerEntity == null) {
            return;
        }
        if (!bannerEntity.getBroadcasts().isEmpty()) {
            BroadcastEntity entity = bannerEntity.getBroadcasts().get(0);
            if (entity != null) {
                BehaviorBean behaviorBean = entity.getBehavior();
                if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                    try {
                        JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                        boolean exit = jsonObject.optBoolean("data1");
                        MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(), exit, clickUpgradeTag, clickTag);
                        DataTrace.dataTrace(mActivity, showTag, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Dispatches by view id; an id with no case here has no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                IntentHelper.toLogin(mActivity);
                break;
            case R.id.rl_to_buy:
                IntentHelper.toPriceSchema(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 1);
                break;
            case R.id.tv_left_day:
                MainActivity.Instance().show7DaysDialog();
                break;
            case R.id.tv_helper_center:
                IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
                break;
            case R.id.tv_settings:
                IntentHelper.toSetting(mActivity);
                break;
            case R.id.rl_privilege:
                IntentHelper.toAccountSetting(mActivity);
                break;
            case R.id.rl_share:
                // A rapid repeat tap returns before tracking or sharing. After the share sheet is
                // launched, the coupon dialog is set up with the copy-click tag.
                if (ButtonUtil.isFastDoubleClick())
                    return;
                DataTrace.dataTrace(getContext(), "me_share_click", null);
                ShareUtils.shareText(mActivity, "Share", getResources().getString(R.string.amoyshare_app_text));
                MainActivity.Instance().setCouponDialogCoupon("", "", "me_copy_click");
                break;
            case R.id.tv_about:
                IntentHelper.toAbout(mActivity);
                break;
            // Same flow as title index 2, but with the tags ending in 2, so the tracking tags
            // differ from those of the title-bar path.
            case R.id.rl_present:
                loadActivity( "me_activity_click_upgrade2", "me_activity_click2", "me_activity_show2");
                break;
        }
    }
}
