/*
 * Names the bar a banner shows in, and the constants are the known bar names.
 */
package com.brinevan.anyutube.entity;

/**
 * Where a banner shows: its bar name.
 */
public class BroadcastRectBean {
    public static final String BAR_ADS_AND_PRO = "ads_and_pro";
    public static final String BAR_LIBRARY = "library";
    public static final String BAR_ME = "me";
    public static final String BAR_EXIT = "exit";
    public static final String BAR_RANDOM_COUPON = "random_coupon";

    private String bar;

    public String getBar() {
        return bar;
    }

    /**
     * Compares starting from the constant, so a null bar gives false instead of throwing.
     */
    public static boolean isAdsAndProDialog(String bar) {
        return BAR_ADS_AND_PRO.equals(bar);
    }
}
