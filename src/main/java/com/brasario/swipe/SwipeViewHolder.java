/*
 * Turns touches on a row's content view into taps, long presses and left swipes that open the
 * row's action buttons. onTouch runs a three-state machine: a down moves None to Possible and
 * starts a delayed highlight and a long-press timer; a leftward move past the edge slop switches
 * to Swipe and drags the content; up or cancel snaps the row open or closed, or reports a click,
 * then returns to None. The holder must sit inside a RecyclerView whose layout manager is a
 * GridLayoutManager, in an Activity context, because closeOthers and cancelTouch cast to those
 * types.
 */
package com.brasario.swipe;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brasario.R;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SwipeViewHolder<T> extends RecyclerView.ViewHolder implements View.OnTouchListener {

    /**
     * None between gestures, Possible after a down that may still become a tap or long press,
     * Swipe once the row is being dragged.
     */
    private enum SwipeState { None, Possible, Swipe }

    public interface ActionListener {
        void onAction(SwipeViewHolder holder);
    }

    public interface LongPressFilter {
        boolean onLongPress(SwipeViewHolder holder);
    }

    public interface ItemClickListener {
        void onItemClick(SwipeViewHolder holder);
    }

    /**
     * Color, icon and callback for one action button; the constructor is private, so instances
     * come only from the factory methods.
     */
    public static class SwipeAction {

        @ColorInt int color;
        Drawable icon;
        ActionListener callback;

        private SwipeAction(@ColorInt int color, Drawable icon, ActionListener callback) {
            this.color = color;
            this.icon = icon;
            this.callback = callback;
        }

        /**
         * Only the delete action takes its color from the theme; the other factories use the color
         * the caller passes.
         */
        public static SwipeAction createDelete(final ActionListener callback) {
            return new SwipeAction(ResourceUtils.getColor(R.color.theme), ResourceUtils.getDrawable(R.drawable.sa_delete), callback);
        }

        public static SwipeAction createAdd(final ActionListener callback, @ColorInt int color) {
            return new SwipeAction(color, ResourceUtils.getDrawable(R.drawable.sa_add), callback);
        }

        public static SwipeAction createDownload(final ActionListener callback, @ColorInt int color) {
            return new SwipeAction(color, ResourceUtils.getDrawable(R.drawable.sa_download), callback);
        }

        public static SwipeAction createSettings(final ActionListener callback, @ColorInt int color) {
            return new SwipeAction(color, ResourceUtils.getDrawable(R.drawable.sa_settings), callback);
        }

        public static SwipeAction createMore(final ActionListener callback, @ColorInt int color) {
            return new SwipeAction(color, ResourceUtils.getDrawable(R.drawable.sa_more), callback);
        }
    }

    private List<SwipeAction> actions = new ArrayList<>();
    private SwipeState state = SwipeState.None;
    private long downTime;
    /**
     * Raw screen position of the gesture start and the current offset from it; both are reset when
     * a swipe starts and after it ends.
     */
    private float downRawY, downRawX, deltaX, deltaY;
    /**
     * False by default, so rows do not swipe until this is enabled.
     */
    private boolean swipeEnabled;
    private Timer longPressTimer;
    private LongPressFilter longPressFilter;
    private ItemClickListener itemClickListener;

    public SwipeViewHolder(Context context, @LayoutRes int layout) {
        super(new SwipeItemLayout(context, layout));
        // Only the content view listens, so once it slides left, touches in the uncovered strip
        // fall through to the action buttons beneath it.
        getContentView().setOnTouchListener(this);
    }

    protected SwipeViewHolder(SwipeItemLayout itemView) {
        super(itemView);
        getContentView().setOnTouchListener(this);
    }

    /**
     * Walks up the parent chain from view, returning null when no RecyclerView ancestor exists.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else if (view != null) {
            return findRecyclerView((View) view.getParent());
        }

        return null;
    }

    private void cancelTouch() {
        // Synthesizes an ACTION_CANCEL at the current finger position and sends it through the
        // Activity to end the gesture, which requires the item's context to be an Activity.
        MotionEvent cancel = MotionEvent.obtain(downTime, new Date().getTime(), MotionEvent.ACTION_CANCEL, downRawX + deltaX, downRawY + deltaY, 0);
        ((Activity) itemView.getContext()).dispatchTouchEvent(cancel);
    }

    private void showSelectionDelayed() {
        // Waiting 50 ms means a press that becomes a swipe or is released within that time never
        // flashes the highlight, since alpha is set to 1 only while state is still Possible.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getSelectionView().setAlpha(state == SwipeState.Possible ? 1f : 0f);
            }
        }, 50);
    }

    private void startLongPressTimer() {
        cancelLongPressTimer();
        longPressTimer = new Timer();
        // The Timer fires on a background thread, so the check is posted to the main looper where
        // state and the views are used; a long press counts only if no swipe or release happened
        // and the filter returns true.
        longPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == SwipeState.Possible && longPressFilter != null && longPressFilter.onLongPress(SwipeViewHolder.this)) {
                            cancelTouch();
                        }
                    }
                });
            }
        }, ViewConfiguration.get(itemView.getContext()).getLongPressTimeout());
    }

    private void cancelLongPressTimer() {
        if (longPressTimer != null) {
            // Cancelling the Timer discards its pending long-press task.
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    private View getContentView() {
        return getSwipeLayout().getContent();
    }

    private View getSelectionView() {
        return getSwipeLayout().getSelectionBackgroundView();
    }

    public void setLongPressFilter(LongPressFilter longPressFilter) {
        this.longPressFilter = longPressFilter;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract void bind(@Nullable T object);

    /**
     * The stored list drives the actions.size() checks in onTouch; since addActions appends, a
     * second call adds more buttons instead of replacing them.
     */
    public void setActions(List<SwipeAction> actions) {
        this.actions = actions;
        getSwipeLayout().addActions(actions, this);
    }

    public void setOpen(boolean open, boolean animated) {
        getSwipeLayout().setOpen(open, animated);
    }

    /**
     * @return ItemView container
     */
    public SwipeItemLayout getSwipeLayout() {
        return (SwipeItemLayout) itemView;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * @return open status of the holder.
     */
    public boolean isOpen() {
        return getSwipeLayout().isOpen();
    }

    /**
     * Closes the visible holders within the recycler view.
     */
    public void closeOthers() {
        RecyclerView recyclerView = findRecyclerView(itemView);
        // The cast fails for any layout manager other than a GridLayoutManager, and a null
        // recyclerView would throw here.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        if (layoutManager != null) {
            // Every visible position is closed with an animation, this holder included; holders
            // outside the visible range are not touched here.
            for (int i = layoutManager.findFirstVisibleItemPosition(), last = layoutManager.findLastVisibleItemPosition(); i <= last; i++) {

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof SwipeViewHolder) {
                    ((SwipeViewHolder) holder).setOpen(false, true);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // cancel touch and close holder if open and terminate handler for this touch
                if (getSwipeLayout().isOpen()) {
                    cancelTouch();
                    setOpen(false, true);
                    break;
                }

                if (state == SwipeState.None) {
                    // A new gesture first closes any other visible open row.
                    closeOthers();
                    state = SwipeState.Possible;
                    downTime = new Date().getTime();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    deltaX = deltaY = 0;

                    showSelectionDelayed();
                    startLongPressTimer();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (state == SwipeState.Swipe) {
                    // Opens only if the drag passed half the 24% action strip; e.g. width 1000
                    // gives a 240-pixel strip and a 120-pixel threshold, so deltaX -130 opens and
                    // -100 snaps back.
                    if (actions.size() > 0 && -deltaX > ((float) v.getWidth() * 0.24f) / 2) {
                        closeOthers();
                        setOpen(true, true);
                    } else {
                        setOpen(false, true);
                    }

                    cancelLongPressTimer();
                    downRawX = downRawY = deltaX = deltaY = 0;
                    downTime = 0;
                } else if (state == SwipeState.Possible) {
                    cancelLongPressTimer();
                    // A tap or abandoned press fades the highlight out over 400 ms rather than
                    // hiding it at once.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(getSelectionView(), "alpha", 0f);
                    animation.setDuration(400);
                    animation.start();
                }

                boolean touchUp = event.getAction() == MotionEvent.ACTION_UP;
                // A click needs ACTION_UP within the view's bounds, with state still Possible, so
                // no swipe and no long-press cancel.
                if (touchUp && event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight() && state == SwipeState.Possible) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(this);
                    }
                }

                // Release and cancel both end the gesture, so the next down can start a new one.
                state = SwipeState.None;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Raw screen coordinates do not shift as setX moves the content under the finger,
                // so the offset stays relative to the gesture start.
                deltaX = event.getRawX() - downRawX;
                deltaY = event.getRawY() - downRawY;

                if (state == SwipeState.Possible && swipeEnabled && actions.size() > 0) {
                    int edge = ViewConfiguration.get(itemView.getContext()).getScaledEdgeSlop();
                    // Swipe starts once the horizontal offset, passed through
                    // DeviceUtils.convertDistance, reaches minus the scaled edge slop.
                    if (DeviceUtils.convertDistance((int) deltaX) <= -edge) {
                        // Re-anchoring at the current point makes the drag start from 0, so the
                        // content does not jump by the slop distance.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        deltaX = deltaY = 0;
                        getSelectionView().setAlpha(0f);
                        state = SwipeState.Swipe;
                        cancelLongPressTimer();
                        // Stops the RecyclerView from intercepting the rest of this gesture, so
                        // its scrolling cannot take over the horizontal drag.
                        findRecyclerView(v).requestDisallowInterceptTouchEvent(true);
                    }
                } else if (state == SwipeState.Swipe) {
                    // Clamped to 0, so the content follows only leftward drags; e.g. deltaX -50
                    // gives x -50, while +30 gives 0.
                    getContentView().setX(Math.min(0, deltaX));
                }
                break;
            }
        }

        // Consuming every event, including the down, keeps this view receiving the rest of the
        // gesture.
        return true;
    }
}
