/*
 * Paints the text with a horizontal gradient from colorPrimary to colorAccent, rebuilt on each
 * size change so it spans the current width.
 */
package com.brinevan.anyutube.custom.text;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.brinevan.anyutube.R;

/**
 * A text view whose text runs from the primary colour to the accent colour.
 */
public class GradientTextView extends CustomTextView {
    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from x 0 to the width w. CLAMP keeps any text beyond either end in
        // that end's colour.
        getPaint().setShader(new LinearGradient(0, 0, w, 0, getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent), Shader.TileMode.CLAMP));
    }
}
