/*
 * Keeps a grid adapter's items in its own list and reports a cell count rounded up to whole rows,
 * with an optional extra row when padToSpan is set. Single adds and removals go through the
 * insertion and removal animations. Bulk replaces and appends do a full refresh.
 */
package com.brasario.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends GridAdapter<T> implements View.OnClickListener {
    private List<T> items = new ArrayList<T>();
    private boolean padToSpan;

    @Override
    public final void animateInsertion(int index) {
        super.animateInsertion(index);
    }

    /**
     * Appends when index equals the size, otherwise inserts and shifts later items; List.add
     * rejects an index past the size.
     */
    public void addItem(T item, int index) {
        if (index == items.size()) {
            getItems().add(item);
        } else {
            getItems().add(index, item);
        }
        super.animateInsertion(index);
    }

    public void setItems(List<T> items) {
        // The given list is held by reference, not copied, so later adds and removals change the
        // caller's list; null becomes an empty list.
        this.items = (items == null) ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items, boolean padToSpan) {
        this.padToSpan = padToSpan;
        setItems(items);
    }

    public void setPadToSpan(boolean pad) {
        this.padToSpan = pad;
        notifyDataSetChanged();
    }

    public void addItems(List items, boolean padToSpan) {
        this.padToSpan = padToSpan;
        if (items != null)
            getItems().addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void animateRemoval(int index) {
        getItems().remove(index);
        super.animateRemoval(index);
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    /**
     * getItemCount pads only to full rows, never to the list's height, so no height padding is
     * kept: the insertion and removal notifications would otherwise assume cells that are not there.
     */
    @Override
    protected boolean updatePaddedCount() {
        return false;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (getDataSize() > 0) {
            int column = getColumnCount();
            // Example with 3 columns and 7 items: without padding 7 rounds up to 9, with padding
            // 10 rounds up to 12. One column never rounds, and no data gives 0 even with padding
            // on.
            count = getDataSize() + (padToSpan ? column : 0);
            // round up to a full row
            if (column > 1 && count % column > 0)
                count += column - count % column;
        }
        return count;
    }
}
