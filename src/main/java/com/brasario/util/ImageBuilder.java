/*
 * Loads a drawable resource as a mutable ARGB_8888 bitmap copy and lets callers chain scale and
 * tint steps before wrapping the result in a BitmapDrawable. Each step replaces or draws into the
 * one held bitmap, so steps apply in call order.
 */
package com.brasario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.brasario.application.BaseApplication;

public class ImageBuilder {

    private final Context context;
    private Bitmap bitmap;

    public ImageBuilder(Context context, @DrawableRes int resourceId) {
        this.context = context;
        // The resource must resolve to a BitmapDrawable for this cast to succeed.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourceUtils.getDrawable(context, resourceId);
        // Copying gives a mutable bitmap that tint can draw into without touching the resource's
        // own bitmap.
        this.bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    public static ImageBuilder fromResource(@DrawableRes int resourceId) {
        return new ImageBuilder(BaseApplication.getInstance().getBaseContext(), resourceId);
    }

    public static ImageBuilder fromContextResource(Context context, @DrawableRes int resourceId) {
        return new ImageBuilder(context, resourceId);
    }

    public BitmapDrawable toDrawable() {
        return new BitmapDrawable(this.context.getResources(), this.bitmap);
    }

    public ImageBuilder scale(int width, int height) {
        // Width and height are in dp and converted to pixels; the true flag filters the result for
        // smoother scaling.
        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, DeviceUtils.dpToPx(width), DeviceUtils.dpToPx(height), true);
        return this;
    }

    public ImageBuilder tint(@ColorRes int colorResource) {
        Paint paint = new Paint();
        // SRC_IN keeps the bitmap's alpha and replaces its color with the tint, so transparent
        // areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor(this.context, colorResource), PorterDuff.Mode.SRC_IN));
        Canvas canvas = new Canvas(this.bitmap);
        // Draws the bitmap onto itself through the filter, which tints it in place.
        canvas.drawBitmap(this.bitmap, 0, 0, paint);
        return this;
    }
}
