/*
 * A theme-tinted image button fixed at 52x40dp on tablets and 40x40dp on phones, using plain
 * ViewGroup layout params.
 */
package com.brasario.views.widgets.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.brasario.util.DeviceUtils;

public class SizedImageButton extends BaseImageButton {
    public SizedImageButton(Context context, Drawable drawable) {
        super(context, drawable);

        setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dp(DeviceUtils.isTablet()? 52 : 40), DeviceUtils.dp(40)));
    }
}
