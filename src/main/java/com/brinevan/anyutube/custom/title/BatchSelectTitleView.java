/*
 * Turns CustomTitleView into the batch-selection bar by inflating its own layout through
 * getLayoutId. Every button reports through onRight, so one TitleListener handles all the codes.
 * The allSelect flag must match the button label, which setAllSelect keeps in step.
 */
package com.brinevan.anyutube.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinevan.anyutube.R;

/**
 * The title bar of batch mode: close (40), the count of selected items, select all (50) or clear
 * (60), and delete (70).
 */
public class BatchSelectTitleView extends CustomTitleView {
    private final TextView mTvAll;
    private final TextView mTvDelete;
    private boolean allSelect;

    public BatchSelectTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvAll = findViewById(R.id.tv_select_all);
        mTvDelete = findViewById(R.id.tv_delete);
        // This replaces the listener the parent set on back. Back now sends onTitleRight(40) and
        // no longer calls onTitleLeft.
        mTvBack.setOnClickListener(v -> onRight(40));
        // allSelect is read at click time, so the code follows the latest setAllSelect call: true
        // sends 60, false sends 50.
        mTvAll.setOnClickListener(v -> onRight(allSelect ? 60 : 50));
        mTvDelete.setOnClickListener(v -> onRight(70));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.batch_select_title;
    }

    /**
     * Resets the bar to no selection: the count text, a greyed-out delete that cannot be clicked,
     * and the select-all label.
     */
    public void initBatchOption() {
        setSelectNumText("0 item");
        setDeleteColor(getResources().getColor(R.color.color_c5c5c5), false);
        setAllSelect(false);
    }

    public void setSelectNumText(String text) {
        setTitle(text);
    }

    public void setDeleteColor(int color, boolean enabled) {
        mTvDelete.setTextColor(color);
        mTvDelete.setEnabled(enabled);
    }

    /** True while items are selected: the button then clears the selection. */
    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
        mTvAll.setText(allSelect ? R.string.clear_select : R.string.select_all);
    }
}
