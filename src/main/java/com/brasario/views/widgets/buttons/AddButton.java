/*
 * A theme-tinted add-icon button whose image is 22x22 on tablets or 16x16 on phones.
 */
package com.brasario.views.widgets.buttons;

import android.content.Context;
import android.view.ViewGroup;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;

public class AddButton extends SizedImageButton {
    public AddButton(Context context) {
        super(context, ImageBuilder.fromContextResource(context, R.drawable.add)
                .scale(DeviceUtils.isTablet()?22:16, DeviceUtils.isTablet()?22:16).toDrawable());

        // Replaces the size set by SizedImageButton with 48x40dp.
        setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dp(48), DeviceUtils.dp(40)));
    }
}
