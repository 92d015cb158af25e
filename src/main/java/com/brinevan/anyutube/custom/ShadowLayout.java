/*
 * Gives the layout an elevation of 4 dp, scaled to pixels by screen density; at density 3 that is
 * 12 px.
 */
package com.brinevan.anyutube.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A card that casts a shadow.
 */
public class ShadowLayout extends RelativeLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setElevation(getResources().getDisplayMetrics().density * 4);
    }
}
