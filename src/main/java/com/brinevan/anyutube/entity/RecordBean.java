package com.brinevan.anyutube.entity;

/**
 * One row of RecordsDao: a name with an image url (or any text kept there) and two extra values,
 * grouped by type.
 */
public class RecordBean {
    private int id;
    private String name;
    private String img_url;

    public RecordBean(int id, String name, String img_url) {
        this.id = id;
        this.name = name;
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }
}
