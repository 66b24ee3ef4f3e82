/*
 * Builds a swipeable list row from three layers: an inner layout holding the inflated content and
 * a selection overlay, colored action buttons inserted beneath the content in that same inner
 * layout, and 1-pixel divider lines on the outer layout. Opening slides the content left by 24% of
 * the row's width, uncovering the strip where each button's icon is laid out. onLayout lets
 * RelativeLayout place the children first, then overrides positions: the overlay fills the row,
 * the side dividers hug the edges and the buttons split the height evenly. Buttons exist only
 * after addActions, and isOpen reports the flag setOpen last recorded.
 */
package com.brasario.swipe;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout holding the RecyclerView item content and animating it on swipe to open the actions.
 */
public class SwipeItemLayout extends RelativeLayout {

    /**
     * Inner layer holding the content, the selection overlay and the action buttons; the divider
     * lines are added to the outer layout after it, so they draw on top of all of these.
     */
    private final RelativeLayout actionLayout;
    private final View topDividerLine;
    private final View bottomDividerLine;
    private final View leftDividerLine;
    private final View rightDividerLine;
    private final ViewGroup content;
    private final View selectionBackground;
    /**
     * Kept in creation order, which is the top-to-bottom order onLayout stacks them in.
     */
    private List<View> actionButtons = new ArrayList<>();
    /**
     * Set before any animation starts, so it can differ from the content's actual x while an
     * animation or a drag is in progress.
     */
    private boolean open;

    /**
     * Full-row view filled with the action's color, with the icon button confined to its
     * right-hand part.
     */
    static class ActionButton extends ViewGroup {

        private ImageButton button;

        public ActionButton(Context context, final SwipeViewHolder.SwipeAction action) {
            super(context);

            setBackgroundColor(action.color);

            this.button = new ImageButton(getContext());
            this.button.setScaleType(ImageView.ScaleType.CENTER);
            // Removing the default button background lets the action color show through behind the
            // white-tinted icon.
            this.button.setBackground(null);
            this.button.setColorFilter(Color.WHITE);
            if (action.icon != null) {
                this.button.setImageDrawable(action.icon);
            }

            addView(this.button);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Places the icon in the rightmost 24% of the width, the same strip setOpen uncovers;
            // e.g. width 400 puts the button from x 304 to 400.
            button.layout((int) ((float) (right - left) * 0.76f), 0, right - left, bottom - top);
        }
    }

    public SwipeItemLayout(Context context, @LayoutRes int layout) {
        this(context, layout, new ArrayList<SwipeViewHolder.SwipeAction>());
    }

    public SwipeItemLayout(Context context, @LayoutRes final int layout, final List<SwipeViewHolder.SwipeAction> actions) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actionLayout = new RelativeLayout(getContext());
        actionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(actionLayout);

        // Inflated without a parent, so layout params are set explicitly next; the layout's root
        // must be a ViewGroup for the cast to succeed.
        content = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionLayout.addView(content);

        selectionBackground = new View(getContext());
        selectionBackground.setBackgroundResource(R.color.formSelectionBackground);
        // Starts fully transparent; the holder raises its alpha to show a pressed highlight above
        // the content.
        selectionBackground.setAlpha(0f);
        actionLayout.addView(selectionBackground);

        topDividerLine = new View(context);
        LayoutParams topDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        topDividerParams.addRule(ALIGN_PARENT_TOP);
        topDividerLine.setLayoutParams(topDividerParams);
        topDividerLine.setBackgroundResource(R.color.divider_line);
        addView(topDividerLine);

        bottomDividerLine = new View(context);
        LayoutParams bottomDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomDividerParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomDividerLine.setLayoutParams(bottomDividerParams);
        bottomDividerLine.setBackgroundResource(R.color.divider_line);
        addView(bottomDividerLine);

        // These get no layout params or rules; onLayout positions them directly as 1-pixel wide
        // columns at the left and right edges.
        leftDividerLine = new View(getContext());
        rightDividerLine = new View(getContext());
        leftDividerLine.setBackgroundResource(R.color.divider_line);
        rightDividerLine.setBackgroundResource(R.color.divider_line);
        addView(leftDividerLine);
        addView(rightDividerLine);

        // Only the bottom divider starts visible; the getters let callers toggle the others.
        topDividerLine.setVisibility(View.INVISIBLE);
        leftDividerLine.setVisibility(View.INVISIBLE);
        rightDividerLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call appends buttons to those already present rather than replacing them.
     */
    void addActions(List<SwipeViewHolder.SwipeAction> actions, final SwipeViewHolder holder) {
        for (final SwipeViewHolder.SwipeAction action : actions) {
            ActionButton button = new ActionButton(getContext(), action);
            // The listener sits on the inner ImageButton, so only taps in the icon strip run the
            // callback, which receives the holder.
            button.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.callback != null) {
                        action.callback.onAction(holder);
                    }
                }
            });
            actionButtons.add(button);
            // Index 0 puts each new button at the bottom of the drawing order, beneath the content
            // and earlier buttons, so the content covers them until it slides.
            actionLayout.addView(button, 0);
        }

        if (actions.size() > 0) {
            // An opaque content background keeps the buttons underneath from showing through while
            // the row is closed.
            content.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Opens or closes the holder item. Called externally by holder.
     *
     * @param open holder status
     */
    void setOpen(boolean open, boolean animated) {
        this.open = open;
        // E.g. a 1000-pixel row moves the content to x -240 when opening and back to 0 when
        // closing.
        final float contentX = open ? -this.getMeasuredWidth() * 0.24f : 0;
        if (animated) {
            // With a single target value the animator starts from the content's current x, so a
            // partly dragged row continues from where it was released.
            ObjectAnimator animation = ObjectAnimator.ofFloat(getContent(), "x", contentX);
            animation.setDuration(200);
            animation.start();
        } else {
            getContent().setX(contentX);
        }
    }

    /**
     * @return open status.
     */
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public View getBottomDividerLine() {
        return bottomDividerLine;
    }

    public ViewGroup getContent() {
        return content;
    }

    public View getLeftDividerLine() {
        return leftDividerLine;
    }

    public View getRightDividerLine() {
        return rightDividerLine;
    }

    public View getSelectionBackgroundView() {
        return selectionBackground;
    }

    public View getTopDividerLine() {
        return topDividerLine;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after super.onLayout so these explicit positions replace whatever RelativeLayout
        // assigned.
        selectionBackground.layout(0, 0, right - left, bottom - top);

        leftDividerLine.layout(0, 0, 1, bottom - top);
        rightDividerLine.layout(right - left - 1, 0, right - left, bottom - top);

        if (actionButtons.size() > 0) {
            // Integer division: height 100 with 3 buttons gives 33 pixels each, starting at 0, 33
            // and 66, leaving the last pixel row uncovered.
            int buttonHeight = (bottom - top) / actionButtons.size();
            for (int i = 0; i < actionButtons.size(); i++) {
                actionButtons.get(i).layout(0, buttonHeight * i, right - left, buttonHeight * (i + 1));
            }
        }
    }
}
