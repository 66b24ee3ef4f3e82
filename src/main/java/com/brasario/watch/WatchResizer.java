/*
 * Moves the video player between watch modes, either by a drag or by a scripted animation. A
 * gesture arrives as onTouchDown, then onTouchMove calls, then onTouchUp. The first move past the
 * edge slop fixes the drag as horizontal or vertical, builds dragAnimation toward a target mode
 * and lays views out for it; later moves turn the finger offset into animation progress. On
 * release, the player either finishes toward the target or goes back to the start, depending on
 * distance or fling speed. Each animation started here ends in onAnimationEnd, which sets the
 * manager's mode and then calls reset to clear the gesture for the next touch.
 */
package com.brasario.watch;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.brasario.util.DeviceUtils;
import com.brasario.views.widgets.WatchSeekBar;

public class WatchResizer implements Animation.AnimationListener {

    private WatchManager manager;
    private ResizeListener listener;
    /**
     * None before a touch, Possible after touch down, Horizontal or Vertical once a direction is
     * fixed, and Animating while a transition plays. onTouchMove ignores events in None and
     * Animating.
     */
    private ResizeState state = ResizeState.None;
    /**
     * The animation actually playing on videoLayout; its toState becomes the manager's mode when
     * it ends.
     */
    private WatchTransitionAnimation currentAnimation;
    /**
     * Stepped by hand during a drag and never started itself. Its fromState and toState choose the
     * cancel and success targets on release.
     */
    private WatchTransitionAnimation dragAnimation;
    /**
     * Raw screen coordinates where the gesture began. They are moved to the crossing point once a
     * direction is fixed, so drag offsets start from zero there instead of jumping by the slop.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * The last offsets applied. They let repeated identical offsets skip the transform, and on
     * release they measure how far the drag got.
     */
    private int lastDragY;
    private int lastDragX;
    /**
     * Obtained on each touch down and fed every move, then read on release and recycled in reset.
     * It is null outside a gesture, which onTouchUp checks for.
     */
    VelocityTracker velocityTracker;

    public WatchResizer(WatchManager manager) {
        this.manager = manager;
    }

    /**
     * Which axis counts depends on the target. A drag toward Idle needs a leftward fling (negative
     * X), toward Minimized a downward one, and toward Embedded or Maximized an upward one. In each
     * case the speed must exceed the system's scaled minimum fling velocity, in pixels per second
     * as computed in onTouchUp. Any other target returns false.
     */
    private boolean isFlingPastThreshold(float velocityX, float velocityY) {
        final int minVelocity = ViewConfiguration.get(manager.activity).getScaledMinimumFlingVelocity();

        switch (dragAnimation.toState) {
            case Idle:
                return velocityX < -minVelocity;
            case Minimized:
                return velocityY > minVelocity;
            case Embedded:
            case Maximized:
                return velocityY < -minVelocity;
        }

        return false;
    }

    /**
     * Unlike createAnimationWithoutLayout, this also lays out views for the current-to-destination
     * pair. It is used when a drag starts, so the views are in place before the first hand-driven
     * frame.
     */
    private WatchTransitionAnimation createAnimation(WatchManager.WatchMode destinationMode) {
        final WatchTransitionAnimation animation = new WatchTransitionAnimation(manager, manager.getMode(),
                destinationMode);

        // A 400 ms run with this object as listener, so its end commits the mode in
        // onAnimationEnd.
        animation.setDuration(400);
        animation.setAnimationListener(this);

        applyModeLayout(manager.getMode(), destinationMode);

        return animation;
    }

    private WatchTransitionAnimation createAnimationWithoutLayout(WatchManager.WatchMode destinationMode) {
        final WatchTransitionAnimation animation = new WatchTransitionAnimation(manager, manager.getMode(),
                destinationMode);

        animation.setDuration(400);
        animation.setAnimationListener(this);

        return animation;
    }

    private boolean isTabletLandscape() {
        return DeviceUtils.isTablet() && manager.activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clears all gesture state. The old animation's listener is detached so that animation no
     * longer calls back into this object.
     */
    public void reset() {
        state = ResizeState.None;

        if (currentAnimation != null) {
            currentAnimation.setAnimationListener(null);
        }
        currentAnimation = null;
        dragAnimation = null;
        touchStartY = 0;
        touchStartX = 0;
        lastDragY = 0;
        lastDragX = 0;
        if (velocityTracker != null) {
            // Returns the tracker to the framework pool; it must not be touched afterward, hence
            // the null below.
            velocityTracker.recycle();
        }
        velocityTracker = null;

        dragAnimation = null;
    }

    /**
     * Only the locked axis counts: Horizontal turns dx into progress through normalizeX, and
     * Vertical turns dy into progress through normalizeY. In other states no transform is applied.
     * onMoved fires on every call, even when the offset did not change.
     */
    public void applyDragOffset(int dx, int dy) {
        switch (state) {
            case Horizontal:
                if (lastDragX != dx) {
                    lastDragX = dx;

                    dragAnimation.applyTransformation(dragAnimation.normalizeX(dx), null);
                }

                break;
            case Vertical:
                if (lastDragY != dy) {
                    lastDragY = dy;

                    dragAnimation.applyTransformation(dragAnimation.normalizeY(dy), null);
                }

                break;
        }

        if (listener != null) {
            listener.onMoved();
        }
    }

    /**
     * Records the start point and arms the gesture. A fresh VelocityTracker is obtained on each
     * touch down, and the previous one is recycled only by reset.
     */
    public void onTouchDown(MotionEvent ev) {
        touchStartX = ev.getRawX();
        touchStartY = ev.getRawY();
        state = ResizeState.Possible;

        velocityTracker = VelocityTracker.obtain();

        if (listener != null) {
            listener.onPressed();
        }
    }

    public void setDragListener(ResizeListener listener) {
        this.listener = listener;
    }

    /**
     * A scripted transition that skips the drag. Views are laid out for the mode pair first, then
     * a fresh animation plays from the current mode.
     */
    public void animateToMode(WatchManager.WatchMode toMode) {
        applyModeLayout(manager.getMode(), toMode);

        state = ResizeState.Animating;
        currentAnimation = createAnimationWithoutLayout(toMode);
        manager.videoLayout.startAnimation(currentAnimation);
    }

    /**
     * Prepares views before a transition, using the container's measured size, so it only gives
     * sensible sizes after the container has been measured.
     */
    public void applyModeLayout(WatchManager.WatchMode fromMode, WatchManager.WatchMode toMode) {
        WatchVideoLayout videoLayout = manager.videoLayout;
        RelativeLayout embeddedLayout = manager.embeddedPanel.getRootLayout();
        RelativeLayout playerLayout = manager.container;
        WatchSeekBar seekBar = manager.seekBar;
        final int containerWidth = playerLayout.getMeasuredWidth();
        final int containerHeight = playerLayout.getMeasuredHeight();

        // Coming from Idle, the video is made visible and parked below the top at the container's
        // height. Its height is 0.5625 of the container width: a 1080 px wide container gives 607
        // px. On a tablet in landscape its width is also scaled by WatchLayoutMetrics.getScale().
        if (fromMode == WatchManager.WatchMode.Idle) {
            videoLayout.setVisibility(View.VISIBLE);
            videoLayout.setX(0);
            videoLayout.setY(playerLayout.getHeight());
            videoLayout.getLayoutParams().width = isTabletLandscape() ? (int) (containerWidth * WatchLayoutMetrics.getScale()) : containerWidth;
            videoLayout
                    .getLayoutParams().height =
                    (int) (containerWidth
                            * 0.5625);
            videoLayout.requestLayout();

            seekBar.setX(0);
            // Offset from the video's parked Y. With a 1920 px container and 11 dp equal to 33 px,
            // Y = 1920 + 1920 - 33 = 3807, so the seek bar starts out of view as well.
            seekBar.setY(videoLayout.getY() + containerHeight - DeviceUtils.dpToPx(11));
            seekBar.getLayoutParams().width = containerWidth;
            seekBar.getLayoutParams().height = DeviceUtils.dpToPx(20);
        }

        if (toMode == WatchManager.WatchMode.Embedded) {
            videoLayout.getControlsLayout().setVisibility(View.VISIBLE);

            manager.activity.getMaskView().setVisibility(View.VISIBLE);
            embeddedLayout.setVisibility(View.VISIBLE);

            // On phones, or on tablets not in landscape, the panel fills the space under the
            // video: a 1080 by 1920 container gives 1920 - 607 = 1313 px of height.
            if (!DeviceUtils.isTablet() || manager.activity.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                embeddedLayout.getLayoutParams().width = containerWidth;
                embeddedLayout.getLayoutParams().height =
                        containerHeight - (int) (containerWidth * 0.5625);
                embeddedLayout.setX(videoLayout.getX());
                embeddedLayout.setY(videoLayout.getY() + videoLayout.getHeight());
            } else {
                // On a landscape tablet the panel takes the full height and the width the scaled
                // video leaves. It starts at X equal to the container width, just past the right
                // edge.
                embeddedLayout.getLayoutParams().width =
                        containerWidth - (int) (containerWidth * WatchLayoutMetrics.getScale());
                embeddedLayout.getLayoutParams().height =
                        containerHeight;
                embeddedLayout.setX(containerWidth);
                embeddedLayout.setY(0);
            }

            embeddedLayout.requestLayout();
        }

        // The seek bar is made visible for every transition, whatever the two modes are.
        manager.seekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a fresh animation from the current mode to the drag's target. dragAnimation itself
     * only supplies the target.
     */
    public void animateToSuccess() {
        state = ResizeState.Animating;
        currentAnimation = createAnimationWithoutLayout(dragAnimation.toState);
        manager.videoLayout.startAnimation(currentAnimation);
    }

    /**
     * Places every panel from one WatchLayoutMetrics snapshot built from the container and the
     * current mode. Each view's visibility follows its alpha, so a view at alpha 0 becomes GONE
     * and takes neither touches nor layout space.
     */
    public void applyProgressLayout(int containerWidth, int containerHeight) {
        WatchVideoLayout videoLayout = manager.videoLayout;
        RelativeLayout embeddedLayout = manager.embeddedPanel.getRootLayout();
        WatchVideoControlsLayout controlsLayout = videoLayout.controlsLayout;
        WatchSeekBar seekBar = manager.seekBar;

        final WatchLayoutMetrics metrics = new WatchLayoutMetrics(manager.container,
                manager.getMode());

        // Video Layout
        videoLayout.setX(metrics.left);
        videoLayout.setY(metrics.top);
        videoLayout.getLayoutParams().width = (int) metrics.width;
        videoLayout.getLayoutParams().height = (int) metrics.height;
        videoLayout.setVisibility(metrics.visibleAlpha > 0 ? View.VISIBLE : View.GONE);
        videoLayout.getBorderView().setAlpha(metrics.minimizedAlpha);
        videoLayout.requestLayout();

        // Controls Layout
        controlsLayout.setAlpha(metrics.overlayAlpha);
        controlsLayout.setVisibility(metrics.overlayAlpha > 0 ? View.VISIBLE : View.GONE);

        // Embedded Layout
        embeddedLayout.setX(metrics.clipX);
        embeddedLayout.setY(metrics.clipY);
        embeddedLayout.getLayoutParams().width = (int) metrics.contentWidth;
        embeddedLayout.getLayoutParams().height = (int) metrics.contentHeight;
        embeddedLayout.setAlpha(metrics.embeddedAlpha);
        embeddedLayout.setVisibility(metrics.embeddedAlpha > 0 ? View.VISIBLE : View.GONE);

        // Secondary Embedded Layout
        if (manager.getSecondaryPanel() != null) {
            final View secondaryLayout = manager.getSecondaryPanel().getRootLayout();
            secondaryLayout.setX(metrics.offsetX);
            secondaryLayout.setY(metrics.offsetY);
            secondaryLayout.getLayoutParams().width = (int) metrics.smallWidth;
            secondaryLayout.getLayoutParams().height = (int) metrics.smallHeight;
            secondaryLayout.setAlpha(embeddedLayout.getAlpha());
        }

        // Seek bar
        seekBar.setX(metrics.seekBarX);
        seekBar.setY(metrics.seekBarY);
        seekBar.getLayoutParams().width = (int) metrics.seekBarWidth;
        seekBar.getLayoutParams().height = (int) metrics.seekBarHeight;
        seekBar.setAlpha(metrics.seekBarAlpha);
        seekBar.setVisibility(metrics.seekBarAlpha > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean onTouchMove(MotionEvent ev) {
        if (state == ResizeState.Possible
                || state == ResizeState.Horizontal
                || state == ResizeState.Vertical) {
            // Offsets are taken in raw screen pixels from the start point, so the moving view does
            // not distort them.
            final int dx = (int) (ev.getRawX() - touchStartX);
            final int dy = (int) (ev.getRawY() - touchStartY);

            velocityTracker.addMovement(ev);
            // The direction locks once the offset reaches the scaled edge slop. For example, with
            // a 24 px slop, a 30 px downward drag in Embedded becomes Vertical toward Minimized.
            final int edgeSlop = ViewConfiguration.get(manager.activity).getScaledEdgeSlop();

            switch (state) {
                case Possible:
                    if (state == ResizeState.Possible) {
                        // Allowed drags differ by mode. Embedded allows down to Minimized.
                        // Minimized allows left to Idle, or up to Embedded (to Maximized instead
                        // on a phone in landscape), and left is checked first. Maximized allows
                        // down to Minimized only on tablets. Any other mode declines the gesture.
                        switch (manager.getMode()) {
                            case Embedded:
                                if (manager.activity.getOrientation() == Configuration.ORIENTATION_PORTRAIT && manager.getMode() == WatchManager.WatchMode.Maximized) {
                                    return false;
                                }

                                if (dy >= edgeSlop) {
                                    state = ResizeState.Vertical;
                                    touchStartY = ev.getRawY();

                                    dragAnimation = createAnimation(WatchManager.WatchMode.Minimized);
                                }
                                // Claims the event even when no direction is locked yet. The move
                                // that locks the direction applies no offset; the first offset
                                // applies on the next move.
                                return true;
                            case Minimized:
                                if (dx <= -edgeSlop) {
                                    state = ResizeState.Horizontal;
                                    touchStartX = ev.getRawX();

                                    dragAnimation = createAnimation(WatchManager.WatchMode.Idle);
                                } else if (dy <= -edgeSlop) {
                                    state = ResizeState.Vertical;
                                    touchStartY = ev.getRawY();

                                    dragAnimation = createAnimation(DeviceUtils.isTablet() || manager.activity.getOrientation() != Configuration.ORIENTATION_LANDSCAPE ? WatchManager.WatchMode.Embedded : WatchManager.WatchMode.Maximized);
                                }
                                return true;
                            case Maximized:
                                if (dy >= edgeSlop && DeviceUtils.isTablet()) {
                                    state = ResizeState.Vertical;
                                    touchStartY = ev.getRawY();
                                    dragAnimation = createAnimation(WatchManager.WatchMode.Minimized);
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                    break;
                case Vertical:
                case Horizontal:
                    break;
                default:
                    return false;
            }

            // Reached only in Horizontal or Vertical, where dragAnimation is already set.
            applyDragOffset(dx, dy);
            return true;
        }

        return false;
    }

    /**
     * A drag succeeds if its progress passes 0.3 or a fling toward the target is fast enough. For
     * example, progress of 0.25 with a slow release cancels back to the start. The tracker and
     * state stay until the resulting animation ends and reset runs. A touch that never locked a
     * direction is reset at once and returns None.
     */
    public DragResult onTouchUp(MotionEvent ev) {
        float velocityX = 0, velocityY = 0;

        if (velocityTracker != null) {
            // A units value of 1000 gives velocities in pixels per second, which matches the fling
            // minimum.
            velocityTracker.computeCurrentVelocity(1000);

            velocityX = velocityTracker.getXVelocity();
            velocityY = velocityTracker.getYVelocity();
        }

        DragResult result;

        switch (state) {
            case Vertical:
                if (dragAnimation.normalizeY(lastDragY) > 0.3 || isFlingPastThreshold(velocityX, velocityY)) {
                    animateToSuccess();
                    result = DragResult.Success;
                } else {
                    animateToCancel();

                    result = DragResult.Cancelled;
                }

                break;
            case Horizontal:
                if (dragAnimation.normalizeX(lastDragX) > 0.3 || isFlingPastThreshold(velocityX, velocityY)) {
                    animateToSuccess();
                    result = DragResult.Success;
                } else {
                    animateToCancel();
                    result = DragResult.Cancelled;
                }

                break;
            default:
                reset();

                result = DragResult.None;
                break;
        }

        return result;
    }

    /**
     * Animates from the current mode back to the drag's start state. onAnimationEnd then sets that
     * start mode again.
     */
    public void animateToCancel() {
        state = ResizeState.Animating;
        currentAnimation = createAnimationWithoutLayout(dragAnimation.fromState);

        manager.videoLayout.startAnimation(currentAnimation);
    }

    /**
     * Re-applies the metrics layout at the container's measured size.
     */
    public void relayoutToMeasured() {
        final RelativeLayout parent = manager.container;
        applyProgressLayout(parent.getMeasuredWidth(), parent.getMeasuredHeight());
    }

    public ResizeState getDragState() {
        return state;
    }

    public WatchTransitionAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads currentAnimation before reset clears it, so this order matters. Drag endings and
        // scripted transitions both commit their destination here.
        manager.setMode(currentAnimation.toState);

        reset();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Fires for every animation started with this object as listener, whether a drag ending or
        // a scripted change.
        if (listener != null) {
            listener.onTransitionStarted();
        }
    }

    /**
     * onPressed fires on touch down, onMoved on every applyDragOffset call, and
     * onTransitionStarted when a transition animation begins.
     */
    public interface ResizeListener {
        void onPressed();
        void onMoved();
        void onTransitionStarted();
    }

    /**
     * Success and Cancelled both mean an animation was started. None means the touch ended without
     * a locked direction.
     */
    public enum DragResult {
        None,
        Cancelled,
        Success
    }

    public enum ResizeState {
        None,
        Possible,
        Horizontal,
        Vertical,
        Animating
    }

}
