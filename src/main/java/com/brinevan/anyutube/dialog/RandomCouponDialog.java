/*
 * Shows a full-screen, non-cancelable image picked at random from a banner's broadcast list. The
 * tap result is reported through the inherited onSubmitListener. showDialog chooses the entry,
 * tints the close icon, starts loading the entry's picture into iv_adv and shows the dialog.
 * Tapping the image sends the chosen BroadcastEntity to onSubmit and closes. Tapping close calls
 * onCancel and closes.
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
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;

/**
 * coupon dialog
 */
public class RandomCouponDialog extends BaseDialog implements View.OnClickListener {

    private Activity context;
    private ImageView      mIvClose;
    private ImageView      mIvAdv;
    private BannerEntity   bannerEntity;
    /**
     * Index of the most recently chosen broadcast, exposed by getRandomIndex. It stays 0 until a
     * choice is made.
     */
    private int            randomIndex = 0;
    private BroadcastEntity     broadcastEntity;

    public RandomCouponDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;
    }




    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.random_coupon_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvAdv = view.findViewById(R.id.iv_adv);

        mIvClose.setOnClickListener(this);
        mIvAdv.setOnClickListener(this);

    }

    public void showDialog(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
        // The banner is stored even when it is rejected. A null banner, or a null or empty
        // broadcast list, returns without showing anything.
        if (bannerEntity == null || bannerEntity.getBroadcasts() == null || bannerEntity.getBroadcasts().isEmpty()) {
            return;
        }
        broadcastEntity = getRandomBroascastEntity(bannerEntity);
        // An entry with a null behavior is not shown either, although it remains in
        // broadcastEntity and randomIndex.
        if(broadcastEntity.getBehavior()==null){
            return;
        }
        DrawableHelper.withContext(context).withColor(context.getResources().getColor(R.color.color_eaeaea)).withDrawable(R.drawable.ic_close_dialog).tint().applyTo(mIvClose);
        PicassoUtils.loadImage(context,broadcastEntity.getPicture(),mIvAdv,R.color.color_f1f1f1,R.color.color_f1f1f1);
        show();
    }

    private BroadcastEntity getRandomBroascastEntity(BannerEntity bannerEntity) {
        // Passing size - 1 as max makes the range cover exactly the valid list indexes.
        randomIndex = getRandomNum(0, bannerEntity.getBroadcasts().size() - 1);
        return bannerEntity.getBroadcasts().get(randomIndex);
    }

    /**
     * 生成随机数
     */
    public int getRandomNum(int min, int max) {
        // Math.random returns a value in [0, 1), so after scaling the cast truncates to an int
        // from min to max inclusive. For example, min 0 and max 2 scale to [0, 3), giving 0, 1 or
        // 2 with equal chance.
        return (int) (min + (Math.random() * (max - min + 1)));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_adv:
                if (onSubmitListener != null) {
                    // The listener receives the entity itself, not its index, and it is called
                    // before dismiss.
                    onSubmitListener.onSubmit(broadcastEntity);
                }
                dismiss();
                break;

            case R.id.iv_close:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                dismiss();
                break;


        }
    }

    public int getRandomIndex() {
        return randomIndex;
    }

}
