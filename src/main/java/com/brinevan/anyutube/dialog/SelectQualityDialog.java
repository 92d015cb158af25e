/*
 * Offers a fixed list of default download qualities in a bottom sheet. init_dialog builds the
 * adapter over that list. setOnItemClickLitener wraps the caller's listener so that a pick
 * dismisses the sheet before the caller hears of it. The caller gets a position and maps it back
 * to the list.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.OriginDownloadData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The default download quality to pick: the video and the audio qualities. A pick closes it.
 */
public class SelectQualityDialog extends BaseDialog {
    /**
     * Four video qualities come first and two audio ones after. Positions 0 to 3 are therefore
     * video and 4 to 5 audio. The list is static and shared by every instance.
     */
    private static final List<Object> QUALITIES = Arrays.asList(
            new OriginDownloadData.DataBean.VideosBean("1080P"), new OriginDownloadData.DataBean.VideosBean("720P"),
            new OriginDownloadData.DataBean.VideosBean("480P"), new OriginDownloadData.DataBean.VideosBean("360P"),
            new OriginDownloadData.DataBean.AudiosBean("320K"), new OriginDownloadData.DataBean.AudiosBean("128K"));
    /**
     * Created in init_dialog, so it is null until that has run.
     */
    private BaseQuickAdapter<Object> adapter;

    public SelectQualityDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_quality_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Any item that is not a VideosBean is cast to AudiosBean. A new item type added to
        // QUALITIES would throw ClassCastException here.
        adapter = new BaseQuickAdapter<Object>(R.layout.item_quality, QUALITIES) {
            @Override
            protected void convert(View itemView, Object item) {
                ((TextView) itemView).setText(item instanceof OriginDownloadData.DataBean.VideosBean
                        ? ((OriginDownloadData.DataBean.VideosBean) item).getFormatNote()
                        : ((OriginDownloadData.DataBean.AudiosBean) item).getFormatNote());
            }
        };
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    /**
     * Needs the adapter from init_dialog. The listener is not checked for null and is called on
     * every pick, after the dialog is dismissed.
     */
    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            dismiss();
            listener.onItemClick(quickAdapter, view, position);
        });
    }

    public void showDialog() {
        // Shows the same six choices every time; nothing marks the current default.
        show();
    }
}
