/*
 * Shows the "Me" account screen for the user held by LinkApplication. That user can be logged out,
 * logged in as a free user, or logged in as a pro user. initEvent sets up the white title bar,
 * fills a fixed three-column privilege grid, and calls initData. initData sets the name, email,
 * icons, trial text and download-count text for the current state. The same initData runs again on
 * the main thread whenever an EventBase with code 40003 arrives, so it must fully reset any
 * visibility a previous run changed. Each clickable row is bound by an xUtils @Event method that
 * opens another screen through IntentHelper or shares a link.
 */
package com.brinevan.anyutube.view.user;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.decoration.GridSpacingItemDecoration;
import com.brinevan.anyutube.custom.manager.CustomGridLayoutManager;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.brinevan.anyutube.custom.title.PlaylistTitleView;
import com.brinevan.anyutube.entity.PrivilegeEntity;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.router.IntentHelper;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.utils.share.ShareUtils;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.brinevan.anyutube.view.user.adapter.MePrivilegeAdapter;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MeActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    @ViewInject(R.id.rl_privilege)
    private RelativeLayout mRlPrivilege;

    @ViewInject(R.id.iv_privilege)
    private ImageView mIvPrivilege;

    @ViewInject(R.id.tv_name)
    private CustomTextView mTvName;

    @ViewInject(R.id.tv_email)
    private CustomTextView mTvEmail;

    @ViewInject(R.id.iv_forward)
    private ImageView mIvForward;

    @ViewInject(R.id.title_view)
    private PlaylistTitleView mTitleView;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;

    @ViewInject(R.id.tv_upgrade)
    private CustomTextView mTvUpgrade;

    @ViewInject(R.id.tv_left_day)
    private CustomTextView mTvFreeTry;

    @ViewInject(R.id.tv_left_download)
    private CustomTextView mTvLimitCount;

    @ViewInject(R.id.tv_login)
    private CustomTextView mTvLogin;

    @ViewInject(R.id.tv_compare)
    private CustomTextView mTvCompare;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The base class setup runs first; the title, grid and data steps below all work on the
        // @ViewInject fields.
        super.initEvent(savedInstanceState);
        // Asks for dark status-bar content, to match the white title background set just below.
        UltimateBar.Companion.with(this).statusDark(true).create().immersionBar();
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.me));
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        // Pads the title bar by the status bar height so the title is not drawn under the status
        // bar.
        StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        mTitleView.setBackIcon(0,0,0,0);
        mTitleView.setOperateIcon(0, 0, R.drawable.ic_to_play_black, 0);
        mTitleView.hideDownload();
        // The grid content does not depend on the user, so it is built once here; initData alone
        // is re-run on later events.
        initRecycler();
        initData();
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    /**
     * Each state-dependent view is made visible again first, because an earlier run (for example
     * as a pro user) may have left upgrade and compare INVISIBLE or the privilege row GONE.
     */
    private void initData() {
        mRlPrivilege.setVisibility(View.VISIBLE);
        mTvCompare.setVisibility(View.VISIBLE);
        mTvUpgrade.setVisibility(View.VISIBLE);
        // A null user info means logged out; in that case the privilege row is hidden and the
        // login button is shown instead.
        if(LinkApplication.getApplication().getUserInfo()!=null){
            //已登录
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            mTvLogin.setVisibility(View.GONE);
            mTvName.setText(userEntity.getUsername());
            mTvEmail.setText(userEntity.getEmail());

            if(userEntity.isPro()){
                //pro
                mIvPrivilege.setImageResource(R.drawable.ic_privilege_pro);
                mTvName.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mIvForward.setImageResource(R.drawable.ic_forward_pro);
                // INVISIBLE rather than GONE keeps the space of the upgrade and compare buttons,
                // so the rest of the layout does not shift for pro users.
                mTvUpgrade.setVisibility(View.INVISIBLE);
                mTvCompare.setVisibility(View.INVISIBLE);
                // For pro users, the free-trial text view shows the package value instead of a day
                // count.
                mTvFreeTry.setText(userEntity.getPackageX());
                String downloadCount = getResources().getString(R.string.total_downloads_unlimited);
                String totalDownloads = String.format(getResources().getString(R.string.total_downloads), downloadCount);
                // Colors from the first position of the "unlimited" word to the end of the string,
                // so the word and any text after it are highlighted.
                mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.fousWhite),
                        totalDownloads,totalDownloads.indexOf(downloadCount),totalDownloads.length()));
            }else{
                //非pro
                mIvPrivilege.setImageResource(R.drawable.ic_privilege);
                mTvName.setTextColor(getResources().getColor(R.color.color_848484));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_848484));
                mIvForward.setImageResource(R.drawable.ic_forward_black);
                showFreeTrialAndDownload();
            }
        } else {
            //未登录
            mRlPrivilege.setVisibility(View.GONE);
            mTvLogin.setVisibility(View.VISIBLE);
            showFreeTrialAndDownload();
        }
    }

    /**
     * Fills the trial and download-count texts for logged-out and free users. Both strings are
     * built from format resources, and part of each is recolored.
     */
    private void showFreeTrialAndDownload() {
        // getDays comes from the base class; its result picks one of the three highlight branches
        // below.
        int left = getDays();
        mTvFreeTry.setTextColor(getResources().getColor(R.color.color_858585));
        String leftDay = String.valueOf(left);
        String freeTry = String.format(getResources().getString(R.string.free_trial_left), leftDay + " days");
        // The remaining download count is kept as a string preference. A missing or empty value
        // shows as "3".
        String downloadLeftDefault = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
        String downloadLeft = TextUtils.isEmpty(downloadLeftDefault) ? "3" : downloadLeftDefault;
        SpannableString freeTrySpan = null;
        // A value of 4 or more gets color_febc72 on one character. Exactly 0 is replaced by the
        // "expired" word, colored to the end of the string. Any other value, including 1 to 3 and
        // negatives, gets color_ff1d1d on one character. For example, left = 2 makes leftDay "2",
        // and only the character at the first "2" in the formatted text is colored.
        if (left >= 4) {
            freeTrySpan = StringUtil.getColorSpannable(getResources().getColor(R.color.color_febc72),
                    freeTry,freeTry.indexOf(leftDay), freeTry.indexOf(leftDay) + 1);
        } else if (left == 0) {
            leftDay = getResources().getString(R.string.expired);
            freeTry = String.format(getResources().getString(R.string.free_trial_left), leftDay);
            freeTrySpan = StringUtil.getColorSpannable(getResources().getColor(R.color.color_ff1d1d),
                    freeTry, freeTry.indexOf(leftDay), freeTry.length());
            // An expired trial forces the shown download count to 0, whatever the stored
            // preference holds.
            downloadLeft = "0";
        } else {
            freeTrySpan = StringUtil.getColorSpannable(getResources().getColor(R.color.color_ff1d1d),
                    freeTry, freeTry.indexOf(leftDay), freeTry.indexOf(leftDay) + 1);
        }
        mTvFreeTry.setText(freeTrySpan);

        String totalDownloads = String.format(getResources().getString(R.string.downloads_left), downloadLeft);
        // Only the first character of the count is colored. With the default "3", that one
        // character is the whole number.
        SpannableString spannableString = StringUtil.getColorSpannable(getResources().getColor(R.color.fousWhite),
                totalDownloads,totalDownloads.indexOf(downloadLeft), totalDownloads.indexOf(downloadLeft) + 1);
        mTvLimitCount.setText(spannableString);
    }

    private void initRecycler() {
        List<PrivilegeEntity> list = getData();
        MePrivilegeAdapter adapter = new MePrivilegeAdapter(this, list);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this,3);
        mRv.setLayoutManager(layoutManager);
        // Three columns with 1dp spacing. The six fixed entries from getData therefore fill
        // exactly two rows.
        mRv.addItemDecoration(new GridSpacingItemDecoration(3,PixelUtils.dp2px(this,1),false));
        mRv.setAdapter(adapter);
    }

    /**
     * Builds the privilege tiles shown in the grid. Each entry pairs a value line with a label,
     * and the entries appear in this order.
     */
    private List<PrivilegeEntity> getData(){
        List<PrivilegeEntity> list = new ArrayList<>();
        list.add(new PrivilegeEntity("3/Day","Downloads"));
        list.add(new PrivilegeEntity("Up to 128k","Music quality"));
        list.add(new PrivilegeEntity("Up to 480p","Video quality"));
        list.add(new PrivilegeEntity("1,000+","Sites Supported"));
        list.add(new PrivilegeEntity(">10 minutes","Download long files"));
        list.add(new PrivilegeEntity("Playlist","Download"));
        return list;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // This screen uses no presenters.
        return new KyoBasePresenter[0];
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_me;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected void onInitPresenters() {

    }

    /**
     * MAIN thread mode lets initData update views directly. Only code 40003 refreshes the screen,
     * and all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBase event) {
        switch (event.getCode()) {
            case 40003:
                initData();
                break;
        }
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int state) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Event(value = R.id.tv_login)
    private void login(View view) {
        IntentHelper.toLogin(this);
    }

    @Event(value = R.id.tv_upgrade)
    private void upgrade(View view) {
        // Opens the price page at the full purchase URL built by LinkApplication, passing two
        // empty strings and 1 unchanged.
        IntentHelper.toPriceSchema(this,
                LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "",  "", 1);
    }

    @Event(value = R.id.rl_privilege)
    private void accountSetting(View view) {
        IntentHelper.toAccountSetting(this);
    }

    @Event(value = R.id.tv_settings)
    private void toSettings(View view) {
        IntentHelper.toSetting(this);
    }

    @Event(value = R.id.rl_share)
    private void shareApp(View view) {
        // Hands the app link text to the system share sheet, titled "Share".
        ShareUtils.shareText(this, "Share", getResources().getString(R.string.amoyshare_link));
    }

    @Event(value = R.id.tv_helper_center)
    private void helpCenter(View view) {
        IntentHelper.toHelpCenter(this, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
    }

    @Event(value = R.id.tv_about)
    private void about(View view) {
        IntentHelper.toAbout(this);
    }
}
