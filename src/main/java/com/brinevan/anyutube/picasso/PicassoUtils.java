package com.brinevan.anyutube.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a picture into an image view, with a placeholder while loading and on error.
 */
public class PicassoUtils {
    public static void loadImage(Context context, String url, ImageView view, int placeholder, int error) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(error);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholder).error(error).into(view);
    }
}
