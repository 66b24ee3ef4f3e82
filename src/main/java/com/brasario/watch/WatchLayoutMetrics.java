/*
 * Computes where the player, its panels and its seek bar sit and how visible each part is for one
 * watch mode, from the given view's measured size and the screen orientation. The constructor
 * fills the public fields in a fixed sequence: player frame, info panel, secondary panel, alphas,
 * seek bar. The fields are plain pixel and alpha values for other code to apply. On tablets in
 * landscape the player takes a 0.72 share of the width with the info panel beside it; elsewhere
 * the panels sit below a full-width player.
 */
package com.brasario.watch;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.view.ViewGroup;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.util.DeviceUtils;
import com.brasario.watch.WatchManager.WatchMode;

/**
 * Player frame, clipping, alphas and seek bar geometry for one mode. They are computed once from the
 * measured size at construction and do not follow later size changes.
 */
public class WatchLayoutMetrics {
    /**
     * Player frame in pixels: left, top, width, height.
     */
    public float left;
    public float top;
    public float width;
    public float height;

    public float contentWidth;
    public float contentHeight;

    public float clipX;
    public float clipY;
    public float offsetX;
    public float offsetY;
    public float smallHeight;
    public float smallWidth;

    public float visibleAlpha;
    public float minimizedAlpha;
    public float controlsAlpha;
    public float overlayAlpha;
    public float embeddedAlpha;

    public float seekBarX;
    public float seekBarY;
    public float seekBarWidth;
    public float seekBarHeight;

    /**
     * An int 0 or 1, unlike the float alphas.
     */
    public int seekBarAlpha;

    private int orientation;
    private int viewWidth;
    private int viewHeight;
    private WatchMode mode;

    public WatchLayoutMetrics(ViewGroup view, WatchMode mode) {
        this.mode = mode;

        // Measured sizes are 0 before the view is measured, which makes every derived value 0 as
        // well.
        viewWidth = view.getMeasuredWidth();
        viewHeight = view.getMeasuredHeight();

        Resources resources = view.getContext().getResources();
        orientation = resources.getConfiguration().orientation;

        // Order matters: clipping, offsets and seek bar bounds read width, height and top from
        // computeBounds.
        this.computeBounds();
        this.computeClipping();
        this.computeOffsets();
        this.computeAlphas();
        this.computeSeekBarBounds();
    }

    public static float getScale() {
        // Tablets give the player 72% of the width in landscape; phones use the full width.
        return DeviceUtils.isTablet() ? 0.72f : 1.0f;
    }

    private float getDimen(@DimenRes int id) {
        // Reads dimensions through the application context rather than the view's.
        return BaseApplication.getInstance().getBaseContext().getResources().getDimension(id);
    }

    // Player frame for the current mode, kept at a 16:9 ratio except when maximized.
    private void computeBounds() {
        switch (mode) {
            case Idle:
                left = 0;
                // Idle places the frame's top at the view's bottom edge, below the visible area.
                top = viewHeight;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet()) {
                    // A 1280px-wide landscape tablet gets a 921.6 by 518.4 frame.
                    width = viewWidth * getScale();
                } else {
                    width = viewWidth;
                }
                height = width * (9.0f / 16.0f);
                break;
            case Embedded:
                left = top = 0;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet()) {
                    width = viewWidth * getScale();
                } else {
                    width = viewWidth;
                }
                height = width * (9.0f / 16.0f);
                break;
            case Minimized:
                if (isTablet()) {
                    // 40% of the shorter side: on 800x1280 the frame is 320 by 180, inset 15dp
                    // from the right and sitting 15dp above the tab bar.
                    width = Math.min(viewWidth, viewHeight) * 0.4f;
                    height = width * (9.0f / 16.0f);
                    left = viewWidth - width - DeviceUtils.dpToPx(15);
                    top = viewHeight - height - getDimen(R.dimen.tabBarHeightPortrait) - DeviceUtils.dpToPx(15);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // A 720px-wide portrait phone gets 324 by 182.25.
                    width = viewWidth * 0.45f;
                    height = width * (9.0f / 16.0f);
                    left = viewWidth - width - DeviceUtils.dpToPx(10);
                    top = viewHeight - height - getDimen(R.dimen.tabBarHeightPortrait) - DeviceUtils.dpToPx(10);
                } else {
                    width = viewWidth * 0.3f;
                    height = width * (9.0f / 16.0f);
                    // In phone landscape the tab bar is beside the content, so its width is taken
                    // from the left and nothing from the top.
                    left = viewWidth - width - getDimen(R.dimen.tabBarWidthHorizontal) - DeviceUtils.dpToPx(10);
                    top = viewHeight - height - DeviceUtils.dpToPx(10);
                }
                break;
            case Maximized:
                width = viewWidth;
                // Maximized fills the whole view and ignores the 16:9 ratio.
                height = viewHeight;
                top = left = 0;
                break;
        }
    }

    // Info panel bounds: clipX/clipY its position, contentWidth/contentHeight its size.
    private void computeClipping() {
        if (isTablet() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The extra pixel covers the one-pixel overlap: on 1280px, 359.4 plus clipX 920.6
            // makes exactly 1280.
            contentWidth = viewWidth * (1.0f - getScale()) + 1;
            contentHeight = viewHeight;
            // Embedded, the panel starts one pixel inside the player's right edge.
            clipX = mode == WatchMode.Embedded ? width - 1 : viewWidth;
            clipY = 0;
        } else {
            contentWidth = viewWidth;
            // The height left below a full-width 16:9 player: 1280 minus 405 gives 875 on a
            // 720x1280 view.
            contentHeight = viewHeight - viewWidth * (9.0f / 16.0f);
            clipX = 0;
            // Embedded, the panel starts at the player's bottom; in other modes it starts at the
            // view's bottom edge, outside the visible area.
            clipY = mode == WatchMode.Embedded ? height : viewHeight;
        }
    }

    // Secondary panel bounds: offsetX/offsetY its position, smallWidth/smallHeight its size.
    private void computeOffsets() {
        // On a 1280px-wide tablet this is 921.6.
        smallWidth = viewWidth * getScale();
        // Uses the scaled width. On phones the scale is 1, so this matches contentHeight.
        smallHeight = viewHeight - smallWidth * (9.0f / 16.0f);
        offsetX = 0;
        if (isTablet() && orientation == Configuration.ORIENTATION_LANDSCAPE && mode == WatchMode.Embedded) {
            // Only in embedded tablet landscape does this panel start at the player's bottom.
            offsetY = height;
        } else {
            offsetY = viewHeight;
        }
    }

    private void computeAlphas() {
        // Controls and overlay share one rule: visible only when embedded or maximized.
        controlsAlpha = mode == WatchMode.Embedded || mode == WatchMode.Maximized ? 1.0f : 0.0f;
        visibleAlpha = mode != WatchMode.Idle ? 1.0f : 0.0f;
        minimizedAlpha = mode == WatchMode.Minimized ? 1.0f : 0.0f;
        overlayAlpha = mode == WatchMode.Embedded || mode == WatchMode.Maximized ? 1.0f : 0.0f;
        embeddedAlpha = mode == WatchMode.Embedded ? 1.0f : 0.0f;
    }

    private void computeSeekBarBounds() {
        switch (mode) {
            case Idle:
                seekBarX = seekBarY = 0;
                seekBarWidth = seekBarHeight = 0;
                // seekBarAlpha is 0 or 1: 1 only in embedded and maximized modes.
                seekBarAlpha = 0;
                break;
            case Embedded:
                seekBarX = 0;
                // The 40dp bar starts 21dp above the player's bottom edge, so 19dp of it hangs
                // below the player.
                seekBarY = top + height - DeviceUtils.dpToPx(21);
                seekBarWidth = width;
                seekBarHeight = DeviceUtils.dpToPx(40);
                seekBarAlpha = 1;
                break;
            case Minimized:
                seekBarX = left;
                seekBarY = top + height - DeviceUtils.dpToPx(21);
                seekBarWidth = width;
                seekBarHeight = DeviceUtils.dpToPx(40);
                seekBarAlpha = 0;
                break;
            case Maximized:
                // Insets are 64dp or 50dp on the left; the widths below leave 111dp on tablets and
                // 93dp on phones to the right of the bar.
                seekBarX = DeviceUtils.dpToPx(isTablet() ? 64 : 50);
                seekBarHeight = DeviceUtils.dpToPx(40);
                // The 40dp seek bar strip ends 1dp above the bottom of the full frame.
                seekBarY = height - seekBarHeight - DeviceUtils.dpToPx(1);
                seekBarWidth = width - DeviceUtils.dpToPx(isTablet() ? 175 : 143);
                seekBarAlpha = 1;
                break;
        }
    }

    private boolean isTablet() {
        return DeviceUtils.isTablet();
    }
}
