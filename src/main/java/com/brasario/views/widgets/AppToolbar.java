/*
 * Extends the support Toolbar so that an inflated ToolbarLayout with left, center and right slots
 * takes its whole width. The constructor builds a side-menu button, a back button and a centered
 * title TextView, but places only the title. The enable methods and setLeftView, setCenterView and
 * setRightView then fill or empty slots. setTitle is redirected to that TextView instead of the
 * Toolbar's own title view.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.views.layouts.ToolbarLayout;
import com.brasario.views.widgets.buttons.BaseImageButton;

public class AppToolbar extends Toolbar {

    private final BaseImageButton sideMenuButton;
    private final BaseImageButton backButton;
    private final TextView titleTextView;
    private ToolbarLayout contentLayout;


    public AppToolbar(Context context) {
        super(context);
        // Removes the default start and end insets so the content layout can reach both edges.
        setContentInsetsAbsolute(0,0);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params set next apply; they fill the toolbar in
        // both directions.
        contentLayout = (ToolbarLayout) inflater.inflate(R.layout.toolbar_layout, null);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentLayout);

        // The side-menu image is scaled by device type and tinted twice with toolBarIconTint, once
        // in the drawable through ImageBuilder and once by the button's color filter. Its 48x40dp
        // size is wider than the 40x40dp back button.
        sideMenuButton = new BaseImageButton(getContext(), ImageBuilder.fromContextResource(getContext(), R.drawable.side_menu).scale(DeviceUtils.isTablet()?25:20, DeviceUtils.isTablet()?20:16).tint(R.color.toolBarIconTint).toDrawable(), ResourceUtils.getColor(R.color.toolBarIconTint));
        sideMenuButton.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dp(48), DeviceUtils.dp(40)));

        backButton = new BaseImageButton(getContext(), ResourceUtils.getDrawable(R.drawable.back_button_material), ResourceUtils.getColor(R.color.toolBarIconTint));
        backButton.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dp(40), DeviceUtils.dp(40)));

        titleTextView = new TextView(getContext());
        // The title is centered on a single line, 19sp on tablets and 16sp on phones; it holds the
        // center slot until setCenterView replaces it.
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(ResourceUtils.getColor(getContext(), R.color.toolBarTitle));
        titleTextView.setLines(1);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.isTablet()?19:16);

        contentLayout.setCenterView(titleTextView);
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getSideMenuButton() {
        return sideMenuButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Puts the back button in the left slot, or empties it when disabled; the same slot
     * setSideMenuButtonEnabled and setLeftView use.
     */
    public void setBackButtonEnabled(boolean enabled) {
        contentLayout.setLeftView(enabled ? backButton : null);
    }

    public void setCenterView(View view) {
        contentLayout.setCenterView(view);
    }

    public void setLeftView(View view) {
        contentLayout.setLeftView(view);
    }

    public void setRightView(View view) {
        contentLayout.setRightView(view);
    }

    /**
     * Shares the left slot with the back button, so enabling one replaces the other. Disabling
     * either one empties the slot, even when the other button was the one showing.
     */
    public void setSideMenuButtonEnabled(boolean enabled) {
        contentLayout.setLeftView(enabled ? sideMenuButton : null);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }
}
