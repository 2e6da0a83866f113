/*
 * Glide bitmap transformation that crops each image into a circle of the requested output size;
 * the list adapters apply it to avatars. Its cache key is one fixed byte array, so every instance
 * counts as the same transformation.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

// Recadre l'image en cercle
public class CircleTransform extends BitmapTransformation {
    private static final byte[] ID = "com.mellevel.www.mellevel.CircleTransform".getBytes();

    public CircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Feeding the fixed ID into the digest keeps Glide's cached circular results apart from
        // untransformed copies of the same source.
        messageDigest.update(ID);
    }
}
