package com.brinevan.anyutube.custom.radius;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with rounded corners, filled with a gradient when asked.
 */
public class RadiusRelativeLayout extends RelativeLayout {
    private boolean needGradient;

    public RadiusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedGradient(boolean needGradient) {
        this.needGradient = needGradient;
    }

    /** Fills the layout with the colours, left to right, when setNeedGradient(true) came first. */
    public void setGradientColor(int[] colors) {
        if (needGradient) {
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            background.setCornerRadius(getResources().getDisplayMetrics().density * 8);
            setBackground(background);
        }
    }
}
