/*
 * Loads images into ImageViews with Glide using one shared option set: center-crop to fill the
 * view, no memory cache, and disk caching of only the transformed result.
 */
package com.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideMgr {

    /**
     * When ctx is an Activity, Glide ties the request to that Activity's lifecycle.
     */
    public static void loadUrlImg(Context ctx, String url, ImageView imgView) {
        Glide.with(ctx)
                .load(url)
                .apply(normalGlideOptions)
                .into(imgView);
    }
    public static void loadNormalDrawableImg(Context ctx, Drawable drawable, ImageView imgView) {
        Glide.with(ctx)
                .load(drawable)
                .apply(normalGlideOptions)
                .into(imgView);
    }

    // centerCrop 居中全屏显示
    public static RequestOptions normalGlideOptions = new RequestOptions()
            .centerCrop()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
}
