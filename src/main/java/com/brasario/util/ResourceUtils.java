package com.brasario.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.brasario.application.BaseApplication;

/**
 * Resolves colour and drawable resources, through the application unless a context is given.
 */
public class ResourceUtils {
    public static int getColor(@ColorRes int resId) {
        return getColor(BaseApplication.getInstance(), resId);
    }

    public static int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getAppColor(@ColorRes int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return getDrawable(BaseApplication.getInstance(), resId);
    }

    /**
     * 0 (no resource) gives null.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
