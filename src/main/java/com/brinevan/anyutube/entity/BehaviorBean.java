/*
 * Holds what a banner tap does: a click type, a url and a data string. Each static check compares
 * a raw click type with one of the five codes and needs no instance.
 */
package com.brinevan.anyutube.entity;

/**
 * What a banner tap does: the click type, the url, and the data (a JSON text with data1/data2).
 */
public class BehaviorBean {
    /**
     * The values clickType may take; any other value matches none of the checks.
     */
    public static final int CLICK_BROWSE = 1;
    public static final int CLICK_EXPLORER = 2;
    public static final int CLICK_BOX_DIALOG = 3;
    public static final int CLICK_SHARE = 4;
    public static final int CLICK_UNITY = 5;

    private int clickType;
    private String url;
    /**
     * Kept as raw text; nothing here parses it.
     */
    private String data;

    public int getClickType() {
        return clickType;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public static boolean isBrowse(int clickType) {
        return clickType == CLICK_BROWSE;
    }

    public static boolean isExplorer(int clickType) {
        return clickType == CLICK_EXPLORER;
    }

    public static boolean isBoxDialog(int clickType) {
        return clickType == CLICK_BOX_DIALOG;
    }

    public static boolean isShare(int clickType) {
        return clickType == CLICK_SHARE;
    }

    public static boolean isUnity(int clickType) {
        return clickType == CLICK_UNITY;
    }
}
