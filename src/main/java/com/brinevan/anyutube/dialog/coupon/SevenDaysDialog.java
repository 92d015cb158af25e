/*
 * Shows a full-screen, non-cancelable dialog that counts down a seven-day limit kept by the
 * SevenDayLimit singleton and switches between a running-countdown layout and an expired layout.
 * The host must call init_dialog's views into place before initSevenDay builds styling, clickable
 * links and the privilege banner, and then showSevenDaysDialog refreshes the countdown and
 * login-dependent links before showing. The countdown text is refreshed from two sources: the
 * SevenDayLimit listener callback and a one-second self-reposting run loop on mHandler. User
 * choices leave the dialog through the inherited onSubmitListener as onCancel, onSubmit(1) for the
 * already-purchased link and onSubmit(2) for buying.
 */
package com.brinevan.anyutube.dialog.coupon;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.config.SevenDayLimit;
import com.brinevan.anyutube.custom.ShadowLayout;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.text.GradientTextView;
import com.brinevan.anyutube.db.search.RecordsDao;
import com.brinevan.anyutube.entity.SevenPrivilegeEntity;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.banner.adapter.SevenDayPrivilegeAdapter;
import com.amoyshare.linkutil.PostHandler;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.indicator.Indicator;

import java.util.ArrayList;
import java.util.List;

public class SevenDaysDialog extends BaseDialog implements View.OnClickListener, Runnable, SevenDayLimit.SevenDayListener {
    private CustomTextView mTvSevenTitle;
    private CustomTextView mTvDays, mTvHours, mTvMins, mTvSecs, mTvDayTip, mTvHourTip, mTvMinTip, mTvSecTip;
    private CustomTextView mTvLogin, mTvWant2Buy, mTvLogin2, mTvWant2Buy2;
    private CustomTextView mTvTimeOut, mTvTimeOutTip;
    private ImageView mIvClose, mIvClose2;
    private ImageView mIvTimeOut;
    private ImageView mIvCoupon;
    private ShadowLayout mTimeOverLayout;
    private LinearLayout mShowTimeLayout;
    private CustomTextView mTvBuyNow;
    private CustomTextView mTvShowTimeTip;
    private Banner mBanner;

    private GradientTextView mTvStart;
    /**
     * Set only by initFreeTrialTime to the wall-clock millisecond time that is also written to the
     * records store.
     */
    private long freeTrialTime;
    private String limitEvent;
    /**
     * Cached result of SevenDayLimit.TimeOver(), updated only inside getRestTime; run uses it to
     * decide whether to repost itself.
     */
    private boolean timeOver;
    private int days;
    /**
     * Handler on which run reposts itself every second.
     */
    private PostHandler mHandler = new PostHandler();

    /**
     * Activity kept for resource lookups by the styling and title methods; it is assigned after
     * the super constructor returns.
     */
    private Activity mContext;

    public SevenDaysDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.seven_day_dialog, null);
        // The content view is sized to the full screen width and height in pixels, so the layout
        // itself draws any dimmed backdrop.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        // Back press and outside taps cannot close the dialog; only the close icons or the start
        // button paths call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvDays = view.findViewById(R.id.tv_days);
        mTvDayTip = view.findViewById(R.id.tv_day_tip);
        mTvHours = view.findViewById(R.id.tv_hours);
        mTvHourTip = view.findViewById(R.id.tv_hour_tip);
        mTvMins = view.findViewById(R.id.tv_mins);
        mTvMinTip = view.findViewById(R.id.tv_min_tip);
        mTvSecs = view.findViewById(R.id.tv_secs);
        mTvSecTip = view.findViewById(R.id.tv_sec_tip);

        mTvLogin = view.findViewById(R.id.tv_login);
        mTvLogin2 = view.findViewById(R.id.tv_login2);
        mTvWant2Buy = view.findViewById(R.id.tv_want_2_buy);
        mTvWant2Buy2 = view.findViewById(R.id.tv_want_2_buy2);
        mTvStart = view.findViewById(R.id.tv_start);
        mTvBuyNow = view.findViewById(R.id.tv_buy_now);
        mTvTimeOut = view.findViewById(R.id.tv_time_out_title);
        mTvTimeOutTip = view.findViewById(R.id.tv_tip_time_out);
        mTvSevenTitle = view.findViewById(R.id.tv_seven_title);
        mTvShowTimeTip = view.findViewById(R.id.tv_show_time_tip);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose2 = view.findViewById(R.id.iv_close2);
        mIvTimeOut = view.findViewById(R.id.iv_time_out);
        mIvCoupon = view.findViewById(R.id.iv_coupon);
        mShowTimeLayout = view.findViewById(R.id.rl_show_time);
        mTimeOverLayout = view.findViewById(R.id.time_out);
        mBanner = view.findViewById(R.id.banner);


        // Only these four views get this class as click listener; the login and want-to-buy texts
        // react through ClickableSpans set in setUnderLine instead.
        mIvClose.setOnClickListener(this);
        mIvClose2.setOnClickListener(this);
        mTvStart.setOnClickListener(this);
        mTvBuyNow.setOnClickListener(this);
    }

    /**
     * Needs the views found in init_dialog, because every step here writes to them; it also
     * registers this dialog with SevenDayLimit so onSevenDayCountDown fires.
     */
    public void initSevenDay() {
        SevenDayLimit.getInstance().addSevenDayListener(this);
        setBg();
        setUnderLine();
        setCloseColor();
        initBanner();
        setTimeOutTitle();
    }

    /**
     * Refreshes the countdown and the login-dependent links first, so the dialog never appears
     * with stale text.
     */
    public void showSevenDaysDialog() {
        getRestTime();
        getLoginStatus();
        show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close icons report onCancel before dismissing, so the listener sees the cancel
            // even though dismiss also runs its own first-trial bookkeeping.
            case R.id.iv_close:
            case R.id.iv_close2:
                if (onSubmitListener != null)
                    onSubmitListener.onCancel();
                dismiss();
                break;
            case R.id.tv_start:
                // On the first free trial the start button only dismisses. Otherwise there is no
                // break, so control falls through to the buy-now case and sends onSubmit(2), the
                // same as tapping buy now.
                if (SevenDayLimit.getInstance().firstFreeTrial()) {
                    dismiss();
                    return;
                }
            case R.id.tv_buy_now:
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        if (isShowing()) {
            getRestTime();
        }
        if (!timeOver) {
            mHandler.postDelayed(this, 1000);
        } else {
            EventBusManager.sendEvent(new EventBase<>(40003));
        }
    }

    @Override
    public void onSevenDayCountDown() {
        if (isShowing()) {
            getRestTime();
        }
    }

    @Override
    public void dismiss() {
        // After closing, if SevenDayLimit still reports the first free trial, the FIRST_FREETRIAL
        // preference key is written.
        super.dismiss();
        if (SevenDayLimit.getInstance().firstFreeTrial()) {
            SharedPreferencesUtils.setKey(mContext, "FIRST_FREETRIAL", "FIRST_FREETRIAL");
        }
    }

    /**
     * Reads the remaining days, hours, minutes and seconds separately from SevenDayLimit and
     * writes each with its unit label. A label takes the plural resource only above 1, so 0 and 1
     * both use the singular, e.g. 1 hour and 0 hour, but 2 hours.
     */
    private void getRestTime() {
        long days = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.DAYS);
        long hours = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.HOUR);
        long mins = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.MIN);
        long secs = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.SEC);
        mTvDays.setText(days + "");
        mTvDayTip.setText(mTvDayTip.getContext().getResources().getString(days > 1 ? R.string.days : R.string.day));
        mTvHours.setText(hours + "");
        mTvHourTip.setText(mTvHourTip.getContext().getResources().getString(hours > 1 ? R.string.hours : R.string.hour));
        mTvMins.setText(mins + "");
        mTvMinTip.setText(mTvMinTip.getContext().getResources().getString(mins > 1 ? R.string.mins : R.string.min));
        mTvSecs.setText(secs + "");
        mTvSecTip.setText(mTvSecTip.getContext().getResources().getString(secs > 1 ? R.string.secs : R.string.sec));
        // timeOver is refreshed here before the title and layout choice, so both reflect the same
        // reading.
        this.timeOver = SevenDayLimit.getInstance().TimeOver();
        setSevenDayTitle();
        if (timeOver) {
            mShowTimeLayout.setVisibility(View.GONE);
            mTimeOverLayout.setVisibility(View.VISIBLE);
        } else {
            mShowTimeLayout.setVisibility(View.VISIBLE);
            mTimeOverLayout.setVisibility(View.GONE);
            // In the countdown layout, the first free trial shows the privilege banner and its
            // tip, while later states show the coupon image and the alternate tip.
            mBanner.setVisibility(SevenDayLimit.getInstance().firstFreeTrial() ? View.VISIBLE : View.GONE);
            mIvCoupon.setVisibility(SevenDayLimit.getInstance().firstFreeTrial() ? View.GONE : View.VISIBLE);
            mTvShowTimeTip.setText(SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getString(R.string.seven_day_dialog_tip) : mContext.getResources().getString(R.string.seven_day_dialog_tip12));
            setShowTimeButton();
        }
    }

    /**
     * Outside the first free trial the start button becomes a red-gradient buy-now button with
     * white text. During the first trial it gets -1 for both gradient ends, purple text and the
     * trial label.
     */
    private void setShowTimeButton() {
        mTvStart.setGradientEnd(!SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getColor(R.color.color_ff5353) : -1);
        mTvStart.setGradientStart(!SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getColor(R.color.color_ff7979) : -1);
        mTvStart.setTextColor(!SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getColor(android.R.color.white) : mContext.getResources().getColor(R.color.color_9d40ea));
        mTvStart.setText(!SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getString(R.string.buy_now) : mContext.getResources().getString(R.string.seven_day_dialog_tip2));
    }


    private void setCloseColor() {
        // The cast fails with ClassCastException if the close icon's drawable is not a
        // VectorDrawable. Only the first close icon is tinted here.
        VectorDrawable vectorDrawable = (VectorDrawable) mIvClose.getDrawable();
        vectorDrawable.setTint(mContext.getResources().getColor(android.R.color.white));
    }

    private void setShowTimeBg() {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // setCornerRadius takes pixels, so the 20 here and the 10 in setBuyNowBg do not scale with
        // screen density.
        mGradientDrawable.setCornerRadius(20);
        mGradientDrawable.setColors(new int[]{mContext.getResources().getColor(R.color.color_4003d9), mContext.getResources().getColor(R.color.color_9d40ea)});
        mShowTimeLayout.setBackgroundDrawable(mGradientDrawable);
    }

    private void setBuyNowBg() {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // RIGHT_LEFT puts the first color, color_4003d9, at the right edge and color_9d40ea at the
        // left, the reverse of the top-to-bottom countdown background.
        mGradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mGradientDrawable.setCornerRadius(10);
        mGradientDrawable.setColors(new int[]{mContext.getResources().getColor(R.color.color_4003d9), mContext.getResources().getColor(R.color.color_9d40ea)});
        mTvBuyNow.setBackgroundDrawable(mGradientDrawable);
    }

    private void setBg() {
        setShowTimeBg();
        setBuyNowBg();
    }

    private void setTimeOutTitle() {
        String content = mContext.getResources().getString(R.string.seven_day_dialog_tip4);
        // The key is lowercased, so the match relies on the title string containing the lowercase
        // form of the expired word.
        String key = mContext.getResources().getString(R.string.expired).toLowerCase();
        // Colors from the first occurrence of the key to the end of the title, so any text after
        // the word is red too.
        SpannableString spannableString = StringUtil.getColorSpannable(mContext.getResources().getColor(R.color.color_ff0000), content, content.indexOf(key), content.length());
        mTvTimeOut.setText(spannableString);
        String content1 = mContext.getResources().getString(R.string.seven_day_dialog_tip13);
        String key1 = mContext.getResources().getString(R.string.full_quality).toLowerCase();
        // Unlike the title above, only the key itself is colored here: from its index up to index
        // plus key length.
        SpannableString spannableString1 = StringUtil.getColorSpannable(mContext.getResources().getColor(R.color.color_ff0000), content1, content1.indexOf(key1), content1.indexOf(key1) + key1.length());
        mTvTimeOutTip.setText(spannableString1);
    }

    /**
     * Builds the underlined link texts. Taps on already-purchased send onSubmit(1) and taps on
     * want-to-buy send onSubmit(2).
     */
    private void setUnderLine() {
        String key = mContext.getResources().getString(R.string.already_purchased);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_c5c5c5));
                ds.setUnderlineText(true);
                // Drops any text shadow inherited from the TextView so the colored underline draws
                // plainly.
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit(1);
            }
        };
        // One span instance is attached to both login TextViews, so they share the same color and
        // tap action.
        mTvLogin.setText(StringUtil.getUnderLineSpannable(clickableSpan, key, 0, key.length() - 1));
        // LinkMovementMethod is what routes taps on a TextView to its ClickableSpan; without it
        // onClick would never run.
        mTvLogin.setMovementMethod(LinkMovementMethod.getInstance());
        mTvLogin2.setText(StringUtil.getUnderLineSpannable(clickableSpan, key, 0, key.length() - 1));
        mTvLogin2.setMovementMethod(LinkMovementMethod.getInstance());

        String key2 = mContext.getResources().getString(R.string.want_to_buy_now);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.fousWhite));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit(2);
            }
        };
        // Only the second want-to-buy view receives the clickable text; the first one is left as
        // inflated.
        mTvWant2Buy2.setText(StringUtil.getUnderLineSpannable(clickableSpan2, key2, 0, key2.length() - 1));
        mTvWant2Buy2.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * A null user means signed out: both already-purchased links are shown and the want-to-buy
     * link is hidden. A signed-in user gets the opposite.
     */
    public void getLoginStatus() {
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        mTvLogin.setVisibility(userEntity == null ? View.VISIBLE : View.GONE);
        mTvLogin2.setVisibility(userEntity == null ? View.VISIBLE : View.GONE);
        mTvWant2Buy2.setVisibility(userEntity == null ? View.GONE : View.VISIBLE);
    }

    private void initBanner() {
        List<SevenPrivilegeEntity> list = getList();
        SevenDayPrivilegeAdapter sevenDayPrivilegeAdapter = new SevenDayPrivilegeAdapter(list);
        // The banner pages through the six privilege entries from getList, with a circle indicator
        // below them.
        mBanner.setAdapter(sevenDayPrivilegeAdapter).setIndicator(new CircleIndicator(mContext));
        // Pages advance every 3000 ms. Indicator dots are 7 dp wide with 8 dp spacing.
        mBanner.setLoopTime(3000);
        mBanner.setIndicatorWidth(PixelUtils.dp2px(mContext, 7), PixelUtils.dp2px(mContext, 7));
        mBanner.setIndicatorSpace(PixelUtils.dp2px(mContext, 8));
        Indicator mIndicator = mBanner.getIndicator();
        // The cast requires the indicator view's parent to give it margin layout params; the
        // bottom margin is then raised to 24 dp.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mIndicator.getIndicatorView().getLayoutParams();
        params.bottomMargin = PixelUtils.dp2px(mContext, 24);
        mIndicator.getIndicatorView().setLayoutParams(params);
    }

    /**
     * The list order is the banner page order; each entry pairs a privilege text with its
     * illustration.
     */
    private List<SevenPrivilegeEntity> getList() {
        List<SevenPrivilegeEntity> list = new ArrayList<>();
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege1), R.drawable.seven_day_privilege_unlimit_download));
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege2), R.drawable.seven_day_privilege_music_video));
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege3), R.drawable.seven_day_privilege_multi_download));
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege4), R.drawable.seven_day_privilege_playlist));
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege5), R.drawable.seven_day_privilege_offline_save));
        list.add(new SevenPrivilegeEntity(mContext.getResources().getString(R.string.seven_day_privilege6), R.drawable.seven_day_privilege_favorite_music));
        return list;
    }


    /**
     * limitEvent is only stored and returned here; nothing else in this class reads it.
     */
    public void setLimitEvent(String limitEvent) {
        this.limitEvent = limitEvent;
    }

    public String getLimitEvent() {
        return limitEvent;
    }

    /**
     * Stamps the current time as the trial start and records it in the downloadTime records store
     * under the freeFirstTime key.
     */
    public void initFreeTrialTime() {
        this.freeTrialTime = System.currentTimeMillis();
        RecordsDao.getInstance(mContext, "downloadTime").addOrRecords("freeFirstTime", String.valueOf(freeTrialTime), "", "", "freeFirstTime");
    }

    /**
     * An expired state reuses the expired title. Otherwise the first free trial formats
     * seven_day_title with the app name and highlights the seven-day phrase, and later states show
     * the lucky-user text with that phrase highlighted.
     */
    private void setSevenDayTitle() {
        if (timeOver) {
            setTimeOutTitle();
        } else {
            String content = SevenDayLimit.getInstance().firstFreeTrial() ? String.format(mContext.getResources().getString(R.string.seven_day_title), mContext.getResources().getString(R.string.app_name)) : mContext.getResources().getString(R.string.seven_day_dialog_tip10);
            String key = SevenDayLimit.getInstance().firstFreeTrial() ? mContext.getResources().getString(R.string.seven_day) : mContext.getResources().getString(R.string.lucky_user);
            setSevenTitle(content, key, mTvSevenTitle);
        }
    }

    /**
     * Colors the first occurrence of key in amber, from start to start plus key length; e.g.
     * content "Enjoy 7 days free" with key "7 days" gives start 6 and colors characters 6 to 12. A
     * missing key leaves the text uncolored instead of failing.
     */
    public void setSevenTitle(String content, String key, TextView tv) {
        int start = content.indexOf(key);
        SpannableString spannableString;
        if (start == -1) {
            spannableString = new SpannableString(content);
        } else {
            spannableString = StringUtil.getColorSpannable(mContext.getResources().getColor(R.color.color_ffae00), content, start, start + key.length());
        }
        tv.setText(spannableString);
    }

}
