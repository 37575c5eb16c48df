/*
 * Decodes a drawable resource in two passes. A bounds-only pass reads the image size, a
 * power-of-two sample size is then chosen against the screen size, and the full decode is set on
 * the view.
 */
package com.mivorio.dev456237.app427487;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** Puts a radio's background picture into its ImageView, decoded no larger than the screen needs. */
public final class ImageLoader {
    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int drawableResId) {
        // A null view or a resource id of 0 means there is no picture, so nothing is decoded.
        if (view == null || drawableResId == 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableResId, options);
        DisplayMetrics screen = resources.getDisplayMetrics();
        options.inSampleSize = 1;
        // The sample size doubles while the halved image still covers the screen in both
        // dimensions. For example, 4320x7680 on a 1080x1920 screen gives 2, then 4; at 8 the width
        // 540 is too small, so the result is 4.
        while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try {
            view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableResId, options));
        } catch (OutOfMemoryError e) {
            // If memory runs out, the view is left empty rather than crashing.
            view.setImageDrawable(null);
        }
    }
}
