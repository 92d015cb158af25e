/*
 * Binds BroadcastEntity items to banner pages. Each bind sets the image's scale type from the
 * scaleXY flag and loads the entity's picture through PicassoUtils. The same color resource serves
 * as placeholder while loading and on failure.
 */
package com.brinevan.anyutube.view.banner.adapter;

import android.widget.ImageView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.picasso.PicassoUtils;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner pages showing each entry's picture.
 */
public class ImageAdapter extends BannerImageAdapter<BroadcastEntity> {
    private boolean scaleXY;

    public ImageAdapter(List<BroadcastEntity> data) {
        super(data);
    }

    /**
     * The flag is read only at bind time, so pages already shown keep their old scale type until
     * they are bound again.
     */
    public void setScaleXY(boolean scaleXY) {
        this.scaleXY = scaleXY;
    }

    public void updateData(List<BroadcastEntity> data) {
        // The banner's data is swapped and then fully redrawn; no per-item change is computed.
        setDatas(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindView(BannerImageHolder holder, BroadcastEntity data, int position, int size) {
        holder.imageView.setScaleType(scaleXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        PicassoUtils.loadImage(holder.itemView.getContext(), data.getPicture(), holder.imageView,
                R.color.color_f1f1f1, R.color.color_f1f1f1);
    }
}
