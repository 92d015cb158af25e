/*
 * Shows one banner entry's picture full screen. A tap on the picture dismisses the dialog and
 * passes the entry and both stored trace strings to onSubmit. The close icon only dismisses.
 * setEvent and setEventClick must be called before the tap for their values to be passed on.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.picasso.PicassoUtils;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * A banner entry's picture in a dialog; a tap on it submits (entity, click trace, upgrade trace).
 */
public class LibraryAdvDialog extends BaseDialog {
    private ImageView mIvAdv;
    private BroadcastEntity entity;
    private String event;
    private String eventClick;

    public LibraryAdvDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected void init_dialog(Context context) {
        // The layout is random_coupon_dialog, shown at the full size of the screen, with the close
        // icon replaced by ic_close_dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.random_coupon_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        mIvAdv = view.findViewById(R.id.iv_adv);
        ImageView close = view.findViewById(R.id.iv_close);
        close.setImageResource(R.drawable.ic_close_dialog);
        close.setOnClickListener(v -> dismiss());
        // The arguments go in the order entity, eventClick, event; entity is the one from the last
        // showDialog call.
        mIvAdv.setOnClickListener(v -> {
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit(entity, eventClick, event);
            }
        });
    }

    /** Shows the banner's first entry. */
    public void showDialog(BannerEntity bannerEntity) {
        // A null banner, a null list or an empty list shows nothing and leaves the dialog as it
        // was.
        if (bannerEntity != null && bannerEntity.getBroadcasts() != null && !bannerEntity.getBroadcasts().isEmpty()) {
            showDialog(bannerEntity.getBroadcasts().get(0));
        }
    }

    /**
     * Keeps the entry for the tap handler, then loads its picture and shows the dialog. A null
     * entry would fail at getPicture.
     */
    public void showDialog(BroadcastEntity entity) {
        this.entity = entity;
        PicassoUtils.loadImage(getContext(), entity.getPicture(), mIvAdv, R.color.color_f1f1f1, R.color.color_f1f1f1);
        show();
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }
}
