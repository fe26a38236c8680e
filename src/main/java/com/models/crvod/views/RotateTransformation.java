/*
 * A Glide transformation that rotates only landscape bitmaps by a fixed angle and returns portrait
 * and square bitmaps unchanged. It logs the source size on each call and does not use the
 * requested output size.
 */
package com.models.crvod.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rendara.utils.MLog;

import java.security.MessageDigest;

/**
 * 图片旋转
 */
public class RotateTransformation extends BitmapTransformation {
    public static final String TAG = "RotateTransformation";

    /**
     * The angle in degrees, passed to Matrix.postRotate.
     */
    public float rotateRotationAngle = 0f;

    public RotateTransformation(float rotateRotationAngle) {
        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        MLog.d(TAG, String.format("toTransform bitmap %dx%d", width, height));

        // Only images wider than they are tall are rotated. For example, 1920x1080 at 90 degrees
        // becomes 1080x1920, while 1080x1920 and 500x500 are returned as they are.
        if (width > height) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            // This covers the whole source bitmap, with filtering on to smooth the rotated pixels;
            // the result is a new bitmap rather than one taken from the pool.
            return Bitmap.createBitmap(toTransform, 0, 0, width, height, matrix, true);
        } else {
            return toTransform;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // 不写入磁盘缓存键
    }
}
