package com.brinevan.anyutube.entity;

/**
 * An item of a library list (a downloaded file or a download task), selectable in batch mode.
 */
public abstract class BaseMultiEntity {
    private boolean selected;

    public abstract int getId();

    public abstract String getFileName();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
