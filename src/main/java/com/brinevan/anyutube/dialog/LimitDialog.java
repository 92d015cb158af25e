/*
 * Shows a full-screen, non-cancelable prompt with a tip text and an icon. It does not act on the
 * user's choice itself; it reports the choice as an int code through the inherited
 * onSubmitListener. The caller stores a code with setLimit, then calls showDialog, which shows the
 * login link only when the application has no user info. Tapping upgrade sends the stored limit,
 * compare sends COMPARE, and the login text sends LOGIN. Within this class, only the close icon
 * dismisses the dialog.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;

public class LimitDialog extends BaseDialog implements View.OnClickListener {
    protected Activity                             context;
    protected View                                 view;
    protected ImageView                            mIvClose;
    protected CustomTextView mTvTip;
    protected CustomTextView mTvLogin;
    protected ImageView                            mIvLimit;
    protected CustomTextView mTvUpgrade;
    protected CustomTextView                       mTvCompare;
    /**
     * This is the code sent on an upgrade tap. It stays 0, which matches none of the constants
     * below, until setLimit is called.
     */
    private   int                                  limit;

    /**
     * The seven codes are distinct, so the listener can tell each tap apart. COMPARE and LOGIN are
     * sent by fixed taps; the other codes reach the listener only through limit.
     */
    public static final int LIMIT_DURATION       = 1;
    public static final int LIMIT_BATCH_DOWNLOAD = 2;
    public static final int LIMIT_HQ             = 3;
    public static final int LIMIT_HD             = 4;
    public static final int LIMIT_DOWNLOAD_COUNT = 5;
    public static final int COMPARE              = 6;
    public static final int LOGIN                = 7;

    public LimitDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;
    }

    @Override protected int getLayouId() {
        return R.layout.limit_dialog;
    }

    @Override protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // The content fills the screen's width and height, and back press and outside taps are
        // turned off. Only the close icon, or code outside this class calling dismiss, removes the
        // dialog.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = view.findViewById(R.id.iv_close);
        mTvTip = view.findViewById(R.id.tv_tip);
        mTvLogin = view.findViewById(R.id.tv_login);
        mIvLimit = view.findViewById(R.id.iv_limit);
        mTvUpgrade = view.findViewById(R.id.tv_upgrade);
        mTvCompare = view.findViewById(R.id.tv_compare);

        mIvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mTvCompare.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);

        setCompareText(context);
    }

    private void setCompareText(Context context) {
        String alreadyUpgraded = context.getResources().getString(R.string.already_upgraded);
        // This span covers the whole string and sends LOGIN, the same code as a tap on the
        // tv_login view, whose pending click it cancels so that one tap sends LOGIN once.
        ClickableSpan loginSpan = new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_9c9c9c));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }

            @Override public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(LOGIN);
                }
            }
        };
        // The span covers the whole already_upgraded string. LinkMovementMethod is needed for the
        // span's onClick to receive taps at all.
        mTvLogin.setText(StringUtil.getUnderLineSpannable(loginSpan, alreadyUpgraded, 0, alreadyUpgraded.length()));
        mTvLogin.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showDialog(String tip, int iconResID) {
        // A null or empty tip leaves whatever text tv_tip already holds, from the layout or an
        // earlier call.
        if (!TextUtils.isEmpty(tip)) {
            mTvTip.setText(tip);
        }
        mIvLimit.setImageResource(iconResID);
        // Login visibility is recomputed before every show, so it follows the user info present at
        // that moment.
        initLogin();
        show();
    }

    public void initLogin() {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        // GONE is used rather than INVISIBLE, so the link takes no space once user info exists.
        mTvLogin.setVisibility(userInfo == null ? View.VISIBLE : View.GONE);

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    // The dialog is not dismissed here; closing after an upgrade tap is left to
                    // the listener.
                    onSubmitListener.onSubmit(limit);
                }
                break;
            case R.id.tv_compare:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(COMPARE);
                }
                break;
            case R.id.tv_login:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(LOGIN);
                }
                break;

        }

    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
