/*
 * Builds a full-width vertical header from three children: a transparent spacer as tall as the
 * system status bar, an AppBarLayout holding an AppToolbar, and a one-pixel divider, all drawn
 * over the toolbar background color. Every child is created once in setupViews, which the
 * constructor calls. The getters return those child views so callers can restyle them, while
 * setTitle and setBackButtonOnClickListener pass straight through to the toolbar.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;

public class AppBarContainer extends LinearLayout {


    private AppBarLayout appBarLayout;
    private AppToolbar toolbar;
    private View divider;
    private View statusBarBackground;


    public AppBarContainer(Context context) {
        super(context);
        setupViews();
    }

    public void setupViews(){

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fallback for when the platform has no status_bar_height dimen; getIdentifier returns 0
        // when the name is not found, and the check below then keeps this value.
        int statusBarHeight = DeviceUtils.dp(20);

        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resId > 0)
        {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        statusBarBackground = new View(getContext());
        statusBarBackground.setBackgroundColor(Color.TRANSPARENT);
        statusBarBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight));
        addView(statusBarBackground);

        int height = (int)getResources().getDimension(R.dimen.appBarHeight);

        appBarLayout = new AppBarLayout(getContext());
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        // The height is the larger of appBarHeight and twice the status bar minus 4dp; for
        // example, a 24dp status bar gives 48 - 4 = 44dp, so the bar never drops below that even
        // if the dimen is smaller.
        appBarLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, statusBarHeight*2 - DeviceUtils.dp(4))));

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
        {
            // Zero elevation and no outline provider stop the AppBarLayout from casting a shadow;
            // the divider added below separates the header instead.
            appBarLayout.setElevation(0.0f);
            appBarLayout.setOutlineProvider(null);
        }

        addView(appBarLayout);

        toolbar = new AppToolbar(getContext());
        toolbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        appBarLayout.addView(toolbar);

        divider = new View(getContext());
        divider.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundResource(R.color.toolbar_divider_line);
        addView(divider);

        setBackgroundColor(ResourceUtils.getColor(R.color.toolBarBackground));
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public View getDivider() {
        return divider;
    }

    public View getStatusBarBackground() {
        return statusBarBackground;
    }

    public AppToolbar getToolbar() {
        return toolbar;
    }

    public void setBackButtonOnClickListener(OnClickListener l) {
        toolbar.getBackButton().setOnClickListener(l);
    }

    public void setTitle(String title) {
        toolbar.getTitleTextView().setText(title);
    }
}
