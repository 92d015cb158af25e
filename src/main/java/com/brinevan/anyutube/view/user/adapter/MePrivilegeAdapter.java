/*
 * Binds each PrivilegeEntity to an item_privilege cell, with its value in tv_value above its name
 * in tv_name.
 */
package com.brinevan.anyutube.view.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.PrivilegeEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The cells of the privilege grid: value over name.
 */
public class MePrivilegeAdapter extends BaseQuickAdapter<PrivilegeEntity> {
    public MePrivilegeAdapter(Context context, List<PrivilegeEntity> data) {
        super(R.layout.item_privilege, data);
    }

    /**
     * Looks up both views on every bind; the layout must contain tv_value and tv_name as
     * TextViews, or the cast or setText fails.
     */
    @Override
    protected void convert(View itemView, PrivilegeEntity item) {
        ((TextView) itemView.findViewById(R.id.tv_value)).setText(item.getValue());
        ((TextView) itemView.findViewById(R.id.tv_name)).setText(item.getName());
    }
}
