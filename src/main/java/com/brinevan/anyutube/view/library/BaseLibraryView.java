/*
 * A FrameLayout page that inflates library_page, owns the item list and its LibraryAdapter, and
 * fills the list from the subclass's load. notifyAdapter is the one reload path: it refills the
 * list, redraws, and toggles the empty text. In batch mode a tap toggles selection and tells the
 * listener; otherwise it calls the subclass's open. Batch deletion passes each selected item to
 * delete, then reloads. The parent view and player service are set from outside after
 * construction.
 */
package com.brinevan.anyutube.view.library;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.dialog.NoneMediaDialog;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.music.player.PlayerServicePlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the library: a list read from DataBaseManager. A tap opens the item, or in batch mode
 * selects it.
 */
public abstract class BaseLibraryView extends FrameLayout {
    protected Activity mActivity;
    protected LibraryLayoutViewNeo parentView;
    protected PlayerServicePlus playerService;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place, never
     * replaced.
     */
    protected final List<BaseMultiEntity> list = new ArrayList<>();
    protected final LibraryAdapter adapter = new LibraryAdapter(list);
    private final View mTvEmpty;
    private OnItemSelectListener listener;
    private boolean batch;

    public BaseLibraryView(Activity activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater.from(activity).inflate(R.layout.library_page, this);
        mTvEmpty = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // position indexes list directly, which holds because the adapter was built over this
            // same list.
            BaseMultiEntity item = list.get(position);
            if (batch) {
                item.setSelected(!item.isSelected());
                adapter.notifyItemChanged(position);
                if (listener != null) {
                    listener.onItemSelect();
                }
            } else {
                open(item);
            }
        });
        // Runs inside this constructor, so a subclass's load executes before that subclass's own
        // field initialisers. It may use only what this constructor has set, such as mActivity.
        notifyAdapter();
    }

    /** The page's items, read anew. */
    protected abstract List<? extends BaseMultiEntity> load();

    protected abstract void open(BaseMultiEntity item);

    protected abstract void delete(BaseMultiEntity item, boolean deleteDisk);

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setParentView(LibraryLayoutViewNeo parentView) {
        this.parentView = parentView;
    }

    /** Pages look the same on the home screen and elsewhere. */
    public void setHome(boolean home) {
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    public void removePlaylistener() {
        playerService = null;
    }

    public void updatePlaylistCache() {
        notifyAdapter();
    }

    public void notifyAdapter() {
        list.clear();
        list.addAll(load());
        adapter.notifyDataSetChanged();
        mTvEmpty.setVisibility(list.isEmpty() ? VISIBLE : GONE);
    }

    public List<BaseMultiEntity> getList() {
        return list;
    }

    /**
     * Scans the list it is given and returns a new list, which is empty when nothing is selected.
     */
    public List<BaseMultiEntity> getSelectList(List<BaseMultiEntity> items) {
        List<BaseMultiEntity> selected = new ArrayList<>();
        for (BaseMultiEntity item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void openBatchSelectMode(boolean flag) {
        batch = flag;
        // Selection flags are left as they are, so items picked before leaving batch mode stay
        // marked on their entities.
        adapter.setBatch(flag);
    }

    public void allSelect(boolean flag) {
        for (BaseMultiEntity item : list) {
            item.setSelected(flag);
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteSelectData(boolean deleteDisk) {
        // Iterates a separate list of the selected items, so delete works while list stays
        // unchanged until the reload after the loop.
        for (BaseMultiEntity item : getSelectList(list)) {
            delete(item, deleteDisk);
        }
        notifyAdapter();
    }

    /** In batch mode back closes it; true when back was used here. */
    public boolean backPressed() {
        if (batch) {
            // Dereferenced without a check, so parentView must be set before batch mode is used.
            parentView.closeBatchMode();
            return true;
        }
        return false;
    }

    /** True when the item's file is there; else NoneMediaDialog offers to remove it. */
    protected boolean checkFile(LibraryFileItem item) {
        if (new File(item.getFileAbsolutePath()).exists()) {
            return true;
        }
        NoneMediaDialog dialog = new NoneMediaDialog(mActivity, item.getId());
        // Reloads when the dialog closes, so an item removed through it disappears from the page.
        dialog.setOnDismissListener(d -> notifyAdapter());
        dialog.showDialog(item.getFileName(), mActivity.getString(R.string.none_media_tip));
        return false;
    }

    public interface OnItemSelectListener {
        void onItemSelect();
    }
}
