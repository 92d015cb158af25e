/*
 * Binds every library row through the single item_library layout: the file name always, a progress
 * line only for download tasks, and a selection check box whose visibility follows the batch flag.
 * setBatch redraws all rows, so the boxes appear or vanish together. Selected state is read from
 * each entity, not kept in the adapter.
 */
package com.brinevan.anyutube.view.library;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Rows of a library page: the name, a task's progress, and a check box in batch mode.
 */
public class LibraryAdapter extends BaseQuickAdapter<BaseMultiEntity> {
    private boolean batch;

    public LibraryAdapter(List<BaseMultiEntity> data) {
        super(R.layout.item_library, data);
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(View itemView, BaseMultiEntity item) {
        ((TextView) itemView.findViewById(R.id.tv_name)).setText(item.getFileName());
        TextView info = itemView.findViewById(R.id.tv_info);
        if (item instanceof DownloadTaskItem) {
            DownloadTaskItem task = (DownloadTaskItem) item;
            // Multiplies before dividing, so fractions below one percent are not lost to integer
            // division. A total of zero or less shows 0. Example: 512 of 2048 bytes gives 51200 /
            // 2048 = 25.
            int percent = task.getTotal() > 0 ? (int) (task.getDownloaded() * 100 / task.getTotal()) : 0;
            info.setText(itemView.getResources().getString(task.getState() == DownloadTaskItem.STATE_RUNNING
                    ? R.string.task_running : R.string.task_paused, percent));
        }
        // Rows are recycled, so visibility is set on every bind; otherwise a reused task row would
        // leave its info line showing for a plain file.
        info.setVisibility(item instanceof DownloadTaskItem ? View.VISIBLE : View.GONE);
        CheckBox select = itemView.findViewById(R.id.cb_select);
        select.setVisibility(batch ? View.VISIBLE : View.GONE);
        select.setChecked(item.isSelected());
    }
}
