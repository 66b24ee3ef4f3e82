/*
 * Stacks a centered icon over a centered borderless button whose width is the portrait tab-bar
 * height, and shows selection only by tinting the icon.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;

public class TabButton extends RelativeLayout {
    private final Button button;
    private final ImageView icon;
    @DrawableRes
    private final int iconRes;

    public TabButton(Context context, @DrawableRes int icon) {
        super(context);

        button = new Button(context, null, 0, R.style.Button_Borderless);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.tabBarHeightPortrait), RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setLayoutParams(buttonLayoutParams);
        addView(button);

        // The icon is added after the button so it draws on top; it is 28dp square on tablets and
        // 21dp on phones.
        this.icon = new ImageView(context);

        int iconSize = DeviceUtils.isTablet() ? 28 : 21;

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dp(iconSize), DeviceUtils.dp(iconSize));
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.icon.setImageDrawable(ResourceUtils.getDrawable(context, icon));
        this.icon.setLayoutParams(iconLayoutParams);
        addView(this.icon);

        this.iconRes = icon;

        // Applies the unselected tint at construction.
        setSelected(false);
    }

    public Button getButton() {
        return button;
    }

    /**
     * Only recolors the icon, white when selected and tabIcon otherwise; super.setSelected is not
     * called, so the view's own selected state stays as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        int colorId = selected?R.color.white: R.color.tabIcon;
        icon.setColorFilter(ResourceUtils.getColor(colorId));
    }
}
