package com.brinevan.anyutube.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The present icon on the share row.
 */
public class PresentView extends AppCompatImageView {
    public PresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
