/*
 * Binds a grid to a RecordManager: the items are the store's records, and the store's insert,
 * remove, change and reload callbacks become adapter animations or refreshes. Each callback is
 * then passed on to an optional OnRecordChangeListener. Deleting by swipe is enabled, and a swipe
 * removes the record through the store.
 */
package com.brasario.adapter;

import android.support.v7.widget.RecyclerView;

import com.orm.SugarRecord;
import com.brasario.db.access.RecordManager;

import java.util.List;

public abstract class RecordListAdapter<T extends SugarRecord> extends GridAdapter<T> implements RecordManager.Listener {
    private OnRecordChangeListener listener;
    private final RecordManager<T> store;

    public RecordListAdapter(RecordManager<T> manager) {
        store = manager;
        // Registered here and again on each attach (the store keeps one entry), removed on detach.
        store.addListener(this);
        setDeleteActionEnabled(true);
    }

    public void setListener(OnRecordChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRecordChangeListener {
        void onItemInserted(int position);

        void onItemRemoved(int position);

        void onDataChanged();

        void onItemChanged(int position);
    }

    @Override
    public void onItemInserted(int position) {
        this.animateInsertion(position);
        if (listener != null)
            listener.onItemInserted(position);
    }

    @Override
    public void onItemRemoved(int position) {
        animateRemoval(position);
        if (listener != null)
            listener.onItemRemoved(position);
    }

    @Override
    public void onItemChanged(int position) {
        refreshItem(position);
        if (listener != null)
            listener.onItemChanged(position);
    }

    @Override
    public List<T> getItems() {
        return store.getRecords();
    }

    @Override
    protected void onItemSwiped(final int position) {
        // Positions outside the data, such as NO_POSITION (-1) or a row index past the data, are
        // ignored. The adapter list is not touched here; only the store is asked to remove the
        // record.
        if (position >= 0 && position < getDataSize()) {
            T item = getItemAt(position);
            store.remove(item);
        }
    }

    public OnRecordChangeListener getListener() {
        return listener;
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
        // The scroll to the top only happens when there is data to show.
        if (getDataSize() > 0) {
            getRecyclerView().scrollToPosition(0);
        }
        if (listener != null)
            listener.onDataChanged();
    }

    public RecordManager<T> getStore() {
        return store;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        store.addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (store != null) {
            store.removeListener(this);
        }
        // Clearing the listener on detach means a reattached adapter needs setListener again.
        listener = null;
    }
}
