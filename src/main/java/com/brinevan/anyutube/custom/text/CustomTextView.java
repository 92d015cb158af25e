/*
 * Adds nothing to AppCompatTextView beyond its constructor; GradientTextView builds on it.
 */
package com.brinevan.anyutube.custom.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
