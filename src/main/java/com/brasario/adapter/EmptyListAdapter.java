/*
 * Always reports zero items, so RecyclerView never asks it for a layout or a holder, and the zero
 * layout id and null holder are never reached.
 */
package com.brasario.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.brasario.swipe.SwipeViewHolder;

public class EmptyListAdapter extends BaseListAdapter {
    @Override
    protected int getItemLayoutRes() {
        return 0;
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        return null;
    }

    @Override
    protected boolean updatePaddedCount() {
        return false;
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
