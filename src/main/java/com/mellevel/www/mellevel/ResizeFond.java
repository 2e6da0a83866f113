/*
 * Builds a background drawable that fits the screen's height-to-width ratio from one of fifteen
 * bundled images. The image is chosen by the couleurfond code, and the screen ratio comes from the
 * activity's display metrics. A bitmap taller than the screen ratio is rescaled to that ratio;
 * otherwise its left part is cut to the screen ratio.
 */
package com.mellevel.www.mellevel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.Objects;

public class ResizeFond {
    public static Drawable resize(Activity activity, String couleurfond, Resources res) {

        Bitmap bitmapa, bitmapb;
        DisplayMetrics metrics;
        float height_width_ratio;
        int bitmap_real_width, bitmap_real_height, cropped_real_width, cropped_real_height;

        // An empty code and any code outside "1" to "14" both use fond; couleurfond must not be
        // null because equals is called on it.
        if(couleurfond.equals("")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond);}
        else{bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond);
        }
        if(couleurfond.equals("1")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond1);}
        if(couleurfond.equals("2")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond2);}
        if(couleurfond.equals("3")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond3);}
        if(couleurfond.equals("4")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond4);}
        if(couleurfond.equals("5")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond5);}
        if(couleurfond.equals("6")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond6);}
        if(couleurfond.equals("7")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond7);}
        if(couleurfond.equals("8")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond8);}
        if(couleurfond.equals("9")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond9);}
        if(couleurfond.equals("10")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond10);}
        if(couleurfond.equals("11")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond11);}
        if(couleurfond.equals("12")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond12);}
        if(couleurfond.equals("13")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond13);}
        if(couleurfond.equals("14")){
            bitmapa = BitmapFactory.decodeResource(res,R.drawable.fond14);
        }

        metrics = new DisplayMetrics();
        // The activity must not be null; its default display supplies the pixel size that sets the
        // target ratio.
        Objects.requireNonNull(activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For a 1080 x 1920 portrait screen, the ratio is 1920 / 1080, about 1.778.
        height_width_ratio = (float) metrics.heightPixels / (float) metrics.widthPixels;


        bitmap_real_width = bitmapa.getWidth();
        bitmap_real_height = bitmapa.getHeight();

        // scale down a too tall image, otherwise crop its width to the screen ratio
        if ((float) bitmap_real_height / (float) bitmap_real_width >height_width_ratio) {
            // For a 1000 x 2000 bitmap (ratio 2 > 1.778), the result keeps width 1000 and gets
            // height round(1000 x 1.778) = 1778, a rescale rather than a crop.
            bitmapb = Bitmap.createScaledBitmap(bitmapa, bitmap_real_width, Math.round((float) bitmap_real_width * height_width_ratio), false);
            // The original is recycled because only the scaled copy is kept.
            bitmapa.recycle();
        } else {
            // For a 2000 x 1500 bitmap (ratio 0.75), the width becomes round(1500 x 1080 / 1920) =
            // 844. Because h/w ≤ H/W gives h·W/H ≤ w, the crop width does not exceed the bitmap's
            // width.
            cropped_real_width = Math.round((float) bitmap_real_height * (float) metrics.widthPixels / (float) metrics.heightPixels);
            cropped_real_height = bitmap_real_height;
            bitmapb = Bitmap.createBitmap(bitmapa, 0, 0, cropped_real_width, cropped_real_height);
        }

        // The resources are passed so that the drawable takes their display density.
        return new BitmapDrawable(res, bitmapb);
    }
}
