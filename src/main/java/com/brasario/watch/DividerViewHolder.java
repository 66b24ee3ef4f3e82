/*
 * Builds recycler item holders whose item view is a container holding an inflated layout plus four
 * one-pixel line views, one for each edge. The container lays the content out as a RelativeLayout,
 * then places each line over it by hand in onLayout. The holder's setters only switch a line's
 * visibility, so a line keeps its place whether it is shown or hidden.
 */
package com.brasario.watch;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.util.DeviceUtils;

/**
 * Wraps the inflated layout in a container that draws 1-px lines along its edges. On phones, the
 * lines set by setLeftDividerHidden and setRightDividerHidden start hidden.
 */
public class DividerViewHolder extends RecyclerView.ViewHolder {
    public DividerViewHolder(Context context, @LayoutRes int layoutRes) {
        // The holder's itemView is always a DividerContainer, which the cast in getContainer
        // relies on.
        super(new DividerContainer(context, layoutRes));

        // Only the side lines start hidden on phones; the top and bottom lines stay visible, and
        // callers can show the sides again with the setters.
        if (!DeviceUtils.isTablet()) {
            setLeftDividerHidden(true);
            setRightDividerHidden(true);
        }
    }

    /**
     * leftDivider is laid out as the left edge line. INVISIBLE keeps layout unchanged.
     */
    public void setLeftDividerHidden(boolean isHidden) {
        getContainer().leftDivider.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * topDivider is laid out as the top edge line.
     */
    public void setTopDividerHidden(boolean isHidden) {
        getContainer().topDivider.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Works like the left setter, for the line on the right edge.
     */
    public void setRightDividerHidden(boolean isHidden) {
        getContainer().rightDivider.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    private DividerContainer getContainer() {
        return (DividerContainer) itemView;
    }

    private static class DividerContainer extends RelativeLayout {
        private View leftDivider;
        private View topDivider;
        private View rightDivider;
        private View bottomDivider;

        public DividerContainer(Context context, @LayoutRes int layoutRes) {
            super(context);

            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflated with a null parent, so the layout's own root params are not applied; the
            // next line sets them instead.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The content is added first, so the line views added after it draw on top of it.
            this.addView(view);

            leftDivider = new View(getContext());
            topDivider = new View(getContext());
            rightDivider = new View(getContext());
            bottomDivider = new View(getContext());

            leftDivider.setBackgroundResource(R.color.divider_line);
            topDivider.setBackgroundResource(R.color.divider_line);
            rightDivider.setBackgroundResource(R.color.divider_line);
            bottomDivider.setBackgroundResource(R.color.divider_line);

            this.addView(leftDivider);
            this.addView(topDivider);
            this.addView(rightDivider);
            this.addView(bottomDivider);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            // Coordinates are relative to this container, so widths come from r - l and heights
            // from b - t. Example: a 300 by 80 item puts the right line at x 299 to 300 and the
            // bottom line at y 79 to 80.
            leftDivider.layout(0, 0, 1, b - t);
            topDivider.layout(0, 0, r - l, 1);
            rightDivider.layout(r - l - 1, 0, r - l, b - t);
            bottomDivider.layout(0, b - t - 1, r - l, b - t);
        }
    }
}
