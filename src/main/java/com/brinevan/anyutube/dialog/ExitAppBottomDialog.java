/*
 * A bottom sheet that asks before leaving, with an image banner above. Exit dismisses the sheet,
 * calls onSubmit and then finishes the owning activity. Remove ads dismisses and calls onCancel,
 * leaving the screen open. setBannerEntity fills the banner and hides it when there is nothing to
 * show.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.view.banner.adapter.ImageAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

/**
 * Asks before leaving the app, over the exit banner: exit submits and closes the screen, remove
 * ads cancels.
 */
public class ExitAppBottomDialog extends BaseDialog {
    private Banner banner;
    private ImageAdapter adapter;

    public ExitAppBottomDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_bottom_dialog, null);
        // The sheet spans the screen's width and is as tall as its content.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.WRAP_CONTENT));
        banner = view.findViewById(R.id.banner);
        // The adapter starts empty and is filled later by setBannerEntity, so the banner can be
        // set up before any data arrives.
        adapter = new ImageAdapter(new ArrayList<>());
        banner.setAdapter(adapter);
        view.findViewById(R.id.tv_exit).setOnClickListener(v -> {
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit();
            }
            ((Activity) context).finish();
        });
        view.findViewById(R.id.tv_remove_ads).setOnClickListener(v -> {
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onCancel();
            }
        });
    }

    public void setBannerEntity(BannerEntity entity) {
        // A null entity or a null broadcast list becomes an empty list. For example, a null entity
        // leaves zero items, and the banner is hidden.
        adapter.updateData(entity == null || entity.getBroadcasts() == null ? new ArrayList<BroadcastEntity>() : entity.getBroadcasts());
        banner.setVisibility(adapter.getRealCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        banner.setOnBannerListener(listener);
    }

    /**
     * Shows the sheet with whatever banner data was last set.
     */
    public void showExitDialog() {
        show();
    }
}
