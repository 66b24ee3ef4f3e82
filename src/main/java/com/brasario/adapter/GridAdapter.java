/*
 * Lays out items in a grid whose column count depends on orientation and device size, and pads it
 * with empty cells so every row is full and, once measured, the visible height is filled. Padding
 * cells are bound with a null item and have swiping turned off, and clicks and long presses are
 * checked against getDataSize so padding ignores them. Attaching stores the RecyclerView, computes
 * the padding from measured sizes, installs a GridLayoutManager and registers a receiver that
 * rebuilds that manager on an orientation broadcast; detaching unregisters the receiver and drops
 * the view. animateInsertion and animateRemoval turn a single data change into notifications that
 * keep the padding consistent.
 */
package com.brasario.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.activities.FragmentStackActivity;
import com.brasario.application.BaseApplication;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GridAdapter<T> extends RecyclerView.Adapter implements SwipeViewHolder.LongPressFilter, SwipeViewHolder.ItemClickListener {

    private RecyclerView recyclerView;
    private boolean deleteActionEnabled;

    @LayoutRes
    protected abstract int getItemLayoutRes();

    /**
     * Inflated once from the item layout and reused only to measure a cell's height when the
     * padding is worked out.
     */
    private View measureView;

    /**
     * The minimum number of cells shown: enough whole rows to cover the RecyclerView's measured
     * height. It is 0 until measured and whenever there is a single column.
     */
    private int paddedCount = 0;

    public final SwipeViewHolder createHolder(ViewGroup parent, int viewType) {
        SwipeViewHolder holder = newHolder(parent.getContext(), getItemLayoutRes(), viewType);

        holder.setActions(getSwipeActions());
        holder.setItemClickListener(this);
        holder.setLongPressFilter(this);

        //Only show vertical divider line when more than 1 column
        holder.getSwipeLayout().getRightDividerLine().setVisibility(getColumnCount() > 1 ? View.VISIBLE : View.INVISIBLE);

        return holder;
    }

    protected void onItemClicked(SwipeViewHolder holder) {

    }

    public void bindHolder(SwipeViewHolder holder, final int index) {
        // Holders are recycled, so an open swipe state left over from a previous row is cleared
        // before binding.
        holder.setOpen(false, false);

        // Positions at or past the data size are padding cells, bound with null and not swipeable.
        if (index < getDataSize()) {
            bindItem(holder, getItemAt(index));
            holder.setSwipeEnabled(true);
        } else {
            bindItem(holder, null);
            holder.setSwipeEnabled(false);
        }

        if (hasBottomDivider()) {
            holder.getSwipeLayout().getBottomDividerLine().setVisibility(View.VISIBLE);
        } else {
            holder.getSwipeLayout().getBottomDividerLine().setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The counts balance only when getItems() already contains the new item. Example with 3
     * columns and 4 items after insertion: the count goes from 3 to 6, so 2 padding cells at 3 and
     * 4 are inserted along with the item. With 5 items the count stays at 6, so one padding cell
     * at 4 is removed to make room for the item.
     */
    public void animateInsertion(int index) {
        int startingSize = getItems().size();

        int cols = getColumnCount();
        // While the grid is held at paddedCount cells, the new item replaces the last padding cell
        // and the count is unchanged.
        if (startingSize <= paddedCount) {
            notifyItemRemoved(paddedCount - 1);
        } else {
            //First cell of a new row: the rest of that row becomes padding
            if (startingSize % cols == 1) {
                notifyItemRangeInserted(startingSize - 1, cols - 1);
            } else {
                notifyItemRemoved(startingSize - 1);
            }
        }
        notifyItemInserted(index);
        getRecyclerView().scrollToPosition(index);
    }

    /**
     * The counts balance only when getItems() no longer contains the removed item. Example with 3
     * columns and 3 items left: the count drops from 6 to 3, so the row's 2 padding cells go along
     * with the item. With 2 items left the count stays at 3, so one padding cell is added back.
     */
    public void animateRemoval(final int index) {
        int cols = getColumnCount();
        int startingSize = getItems().size();

        // While the grid is held at paddedCount cells, a padding cell is added for the removed
        // item, so the count stays the same.
        if (startingSize < paddedCount) {
            notifyItemInserted(paddedCount);
        } else {
            //Row was full: drop the padding cells of that row
            if (startingSize % cols == 0) {
                notifyItemRangeRemoved(startingSize + 1, cols - 1);
            } else {
                notifyItemInserted(startingSize + 1);
            }

        }

        notifyItemRemoved(index);
    }


    protected void bindItem(SwipeViewHolder holder, T item) {
        holder.bind(item);
    }

    protected abstract SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType);

    /**
     * The delete action is offered only after setDeleteActionEnabled(true). It reports the holder's
     * adapter position at the moment of the swipe.
     */
    protected List<SwipeViewHolder.SwipeAction> getSwipeActions() {
        if (deleteActionEnabled) {
            return new ArrayList<>(Arrays.asList(SwipeViewHolder.SwipeAction.createDelete(new SwipeViewHolder.ActionListener() {
                @Override
                public void onAction(SwipeViewHolder holder) {
                    onItemSwiped(holder.getAdapterPosition());
                }
            })));
        }

        return new ArrayList<>();
    }

    /**
     * Called by the delete swipe action with the adapter position read when the action fired; it
     * does nothing by default.
     */
    protected void onItemSwiped(int index) {

    }

    public void setDeleteActionEnabled(boolean deleteActionEnabled) {
        this.deleteActionEnabled = deleteActionEnabled;
    }

    protected boolean onItemLongPressed(SwipeViewHolder holder) {
        return false;
    }


    /**
     * Landscape gives 4 columns on a tablet and 3 otherwise; any other orientation gives 3 and 2.
     * Both getItemCount and updateLayoutManager read this value on each call.
     */
    public int getColumnCount() {
        switch (getOrientation()) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return DeviceUtils.isTablet() ? 4 : 3;
            default:
                return DeviceUtils.isTablet() ? 3 : 2;
        }
    }

    public T getItemAt(SwipeViewHolder viewHolder) {
        // A holder without an adapter position (a negative value) yields null rather than an index
        // error.
        int position = viewHolder.getAdapterPosition();

        if (position >= 0) {
            return getItemAt(position);
        }

        return null;
    }

    public abstract List<T> getItems();

    @Override
    public final void onItemClick(SwipeViewHolder holder) {
        // The layout position is compared with the data size so taps on padding cells never reach
        // onItemClicked.
        if (holder.getLayoutPosition() < getDataSize()) {
            onItemClicked(holder);
        }
    }

    public T getItemAt(int index) {
        return getItems().get(index);
    }


    /**
     * Returns true only when the padding actually changes, which lets the layout listener skip a
     * full rebind on most layout passes. Without a RecyclerView nothing changes, and with one
     * column the padding becomes 0.
     */
    protected boolean updatePaddedCount() {
        if (recyclerView != null) {
            int newPaddedCount = 0;
            if (getColumnCount() > 1) {
                int width = recyclerView.getMeasuredWidth();
                int height = recyclerView.getMeasuredHeight();

                int cellWidth = width / getColumnCount();
                if (measureView == null) {
                    measureView = LayoutInflater.from(recyclerView.getContext()).inflate(getItemLayoutRes(), null);
                }

                measureView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                //Measure given the constraints bound by the width
                measureView.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Example: a height of 1000 and a cell height of 300 give 3.33 rows, rounded up to
                // 4, so 12 cells with 3 columns; exactly 3.0 rows gives 9. Before layout the
                // height is 0, which gives 0.
                float numRows = (float) height / (float) measureView.getMeasuredHeight();

                if (numRows != Math.floor(numRows)) {
                    newPaddedCount = (int) (Math.floor(numRows + 1) * getColumnCount());
                } else {
                    newPaddedCount = (int) numRows * getColumnCount();
                }
            }

            if (newPaddedCount != paddedCount) {
                paddedCount = newPaddedCount;
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean onLongPress(SwipeViewHolder holder) {
        // Only data cells that are not already open take a long press; subclasses decide the rest.
        if (holder.getLayoutPosition() < getDataSize() && !holder.isOpen()) {
            return onItemLongPressed(holder);
        }

        return false;
    }

    public void refreshItem(int index) {
        // The holder is rebound directly and no adapter notification is sent, so an index with no
        // current holder is simply skipped.
        SwipeViewHolder holder = (SwipeViewHolder) getRecyclerView().findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.bind(getItemAt(index));
        }
    }

    public int getDataSize() {
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items in 3 columns round up to 6 cells, and the result is never below
        // paddedCount.
        int dataSize = getDataSize();

        int cols = getColumnCount();
        if (dataSize % cols > 0) {
            dataSize = dataSize - dataSize % cols + cols;
        }

        return Math.max(dataSize, paddedCount);
    }

    /**
     * Subclasses return false to hide each cell's bottom divider line.
     */
    protected boolean hasBottomDivider() {
        return true;
    }

    protected void updateLayoutManager() {
        if (recyclerView != null) {
            // A new manager is created so the span count follows getColumnCount after an
            // orientation change.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), getColumnCount()));
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Context getContext() {
        return recyclerView != null ? recyclerView.getContext() : null;
    }

    protected Activity getActivity() {
        // This needs an attached RecyclerView whose context is an Activity;
        // getFragmentStackActivity depends on it.
        return (Activity) recyclerView.getContext();
    }

    protected FragmentStackActivity getFragmentStackActivity() {
        if (getActivity() instanceof FragmentStackActivity) {
            return (FragmentStackActivity) getActivity();
        }
        return null;
    }

    //Falls back to the application's configuration when not attached to a RecyclerView
    protected int getOrientation() {
        if (recyclerView != null) {
            Configuration config = recyclerView.getContext().getResources().getConfiguration();
            return config.orientation;
        } else {
            Configuration config = BaseApplication.getInstance().getResources().getConfiguration();
            return config.orientation;
        }
    }

    /**
     * Registered in onAttachedToRecyclerView and unregistered in onDetachedFromRecyclerView.
     */
    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLayoutManager();
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored first because updatePaddedCount, updateLayoutManager and getOrientation all read
        // this field.
        this.recyclerView = recyclerView;

        this.recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The padding depends on the RecyclerView's measured size, so it is recomputed on
                // every layout change, and the whole grid is rebound when the padded count moves.
                if (updatePaddedCount()) {
                    notifyDataSetChanged();
                }
            }
        });
        // If the view has not been measured yet its height is 0, which gives no padding until the
        // layout listener runs.
        updatePaddedCount();

        recyclerView.getContext().registerReceiver(orientationReceiver, new IntentFilter("BaseActivityOrientationChangedEvent"));

        updateLayoutManager();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SwipeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        recyclerView.getContext().unregisterReceiver(orientationReceiver);
        // Clearing the field makes getContext return null and makes getOrientation fall back to
        // the application's configuration.
        this.recyclerView = null;
    }


}
