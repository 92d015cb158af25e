/*
 * Shows a full-screen dialog that offers removing ads or watching one, with a picture drawn from
 * cached banner data. showAdsAndProDialog stores the caller's download object and parses the
 * "HOME_ADV_CACHE_NEW" preference into banners. It keeps the banner whose bar marks this dialog,
 * has SevenDayLimit pick a random broadcast from it, loads that picture with Picasso, and then
 * shows the dialog. Button taps report back through the inherited onSubmitListener.
 */
package com.brinevan.anyutube.dialog.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.config.LinkConfig;
import com.brinevan.anyutube.config.SevenDayLimit;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.text.GradientTextView;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.entity.BroadcastRectBean;
import com.brinevan.anyutube.picasso.PicassoUtils;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

import java.util.List;

public class AdsAndProDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Action codes given as the first onSubmit argument to tell which button was pressed.
     */
    public static final int REMOVE_ADS = 0;
    public static final int WATCH_ADS = 1;

    private Activity mContext;
    private RelativeLayout mRl;
    private CustomTextView mTvWatchAds;
    private GradientTextView mTvRemoveAds;
    private ImageView mIvClose;
    private ImageView mIvBg;
    private Object downloadInfo;
    private BroadcastEntity broadcastEntity;
    private BannerEntity mBannerEntity;
    private boolean batch;
    private String url;

    public AdsAndProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_ads_and_pro2, null);
        // Width is the screen width of the context cast to Activity, so any other context type
        // fails the cast.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false); //物理返回键不关闭弹窗
        // Outside taps are ignored too, so only the controls below close it.
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mRl = view.findViewById(R.id.rl_parent);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvBg = view.findViewById(R.id.iv_coupon_bg);
        mTvRemoveAds = view.findViewById(R.id.tv_remove_ads);
        mTvWatchAds = view.findViewById(R.id.tv_watch_ads);
        mRl.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvWatchAds.setOnClickListener(this);
        mTvRemoveAds.setOnClickListener(this);
        // Giving the picture a click listener makes it consume taps, so taps on it do not reach
        // rl_parent's dismiss.
        mIvBg.setOnClickListener(this);
    }

    public void showAdsAndProDialog(Object downloadInfo) {
        this.downloadInfo = downloadInfo;
        // The picture request starts before show, using banner data read fresh from preferences on
        // each call.
        loadBg();
        show();
    }

    private void loadBg() {
        getDownloadBannerData();
        // Transparent placeholder and error image, so a missing picture leaves just the blank
        // background.
        PicassoUtils.loadImage(mContext, broadcastEntity == null ? null : broadcastEntity.getPicture(), mIvBg, android.R.color.transparent, android.R.color.transparent);
    }

    private void getDownloadBannerData() {
        String bannerData = SharedPreferencesUtils.getKey(mContext, "HOME_ADV_CACHE_NEW");
        // Without cached data nothing is merged, so broadcastEntity keeps its earlier value, which
        // is null on first show; then no picture is loaded.
        if (!TextUtils.isEmpty(bannerData)) {
            mergeBannerList(LinkConfig.getBannerData(bannerData));
        }
    }

    public void mergeBannerList(List<BannerEntity> bannerData) {
        // Loops without breaking, so the last matching banner wins, e.g. matches at 0 and 2 keep
        // index 2; without a match the earlier mBannerEntity stays. A null list throws.
        if (!bannerData.isEmpty()) {
            for (int i = 0; i < bannerData.size(); i++) {
                BannerEntity bannerEntity = bannerData.get(i);
                if (BroadcastRectBean.isAdsAndProDialog(bannerEntity.getBroadcastRect().getBar())) {
                    mBannerEntity = bannerEntity;
                }
            }
        }
        // A new random broadcast is drawn on every merge, so each show may display a different
        // picture; none while no banner has matched.
        broadcastEntity = mBannerEntity == null ? null : SevenDayLimit.getInstance().getRandomBroascastEntity(mBannerEntity);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the backdrop or the close button both dismiss first and then report
            // onCancel.
            case R.id.rl_parent:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            // Remove-ads passes the chosen broadcast, which may be null, and watch-ads passes the
            // stored download object; both call the listener before dismissing.
            case R.id.tv_remove_ads:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(REMOVE_ADS, broadcastEntity);
                }
                dismiss();
                break;
            case R.id.tv_watch_ads:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(WATCH_ADS, downloadInfo);
                }
                dismiss();
                break;
        }
    }

    /**
     * url and batch are only held for callers; nothing in this class reads them.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }
}
