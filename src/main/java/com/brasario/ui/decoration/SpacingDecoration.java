/*
 * An item decoration that adds space below the last adapter item only. The spacing is given in dp
 * and converted to pixels each time offsets are computed.
 */
package com.brasario.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasario.util.DeviceUtils;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // With 5 items, only position 4 gets bottom = dpToPx(spacing). Every other position keeps
        // the offsets super set.
        if(((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() == parent.getAdapter().getItemCount() - 1)
            outRect.bottom = DeviceUtils.dpToPx(spacing);
    }
}
