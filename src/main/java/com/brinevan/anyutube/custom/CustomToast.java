/*
 * Shows a short toast using a custom layout that holds the text and an optional icon.
 */
package com.brinevan.anyutube.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.anyutube.R;

/**
 * A short toast with the text and, unless iconRes is 0, an icon.
 */
public class CustomToast {
    public static void showToast(Context context, String text, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.tv_toast)).setText(text);
        ImageView icon = view.findViewById(R.id.iv_toast);
        // An iconRes of 0 means no icon: the image view is hidden rather than left empty.
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }
        // The view is inflated with the given context, but the toast itself is created on that
        // context's application context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
