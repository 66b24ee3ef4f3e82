/*
 * Keeps a selected flag for a row and mirrors it on a background view: VISIBLE when selected, GONE
 * otherwise.
 */
package com.brasario.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder {
    private View selectionBackground;
    private boolean selected;

    public SelectableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Must be called before setSelected, which dereferences this view.
     */
    public void setSelectionBackground(View selectionBackground) {
        this.selectionBackground = selectionBackground;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        selectionBackground.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public boolean isSelected() {
        return selected;
    }
}
