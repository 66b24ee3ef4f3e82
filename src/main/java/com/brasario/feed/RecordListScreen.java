/*
 * Base for screens that list stored records. setUp builds the adapter with buildAdapter and
 * registers this screen as its change listener. Each reported change then shows or hides the empty
 * text from getEmptyText according to the adapter size. onExit removes the listener only when it
 * still points at this screen.
 */
package com.brasario.feed;

import android.content.Context;

import com.orm.SugarRecord;
import com.brasario.adapter.GridAdapter;
import com.brasario.adapter.RecordListAdapter;
import com.brasario.util.TaskRunner;

public abstract class RecordListScreen<T extends SugarRecord> extends SwipeRefreshScreen implements RecordListAdapter.OnRecordChangeListener
{
    public RecordListScreen(Context context) {super(context);}

    @Override
    public void onItemInserted(int index)
    {
        showInfoText(null);
    }

    @Override
    protected final GridAdapter setUp() {
        RecordListAdapter adapter = buildAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onItemRemoved(int index)
    {
        // The empty check runs 300 ms after the removal and reads the adapter size at that later
        // moment.
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if(getItemAdapter().getDataSize()==0)
                    showInfoText(getEmptyText());
            }
        }, 300);
    }

    @Override
    public void onItemChanged(int index) { }

    /**
     * A bulk change decides both ways: rows present hide the text, and no rows show the empty
     * text.
     */
    @Override
    public void onDataChanged()
    {
        showInfoText(getItemAdapter().getDataSize() > 0 ? null : getEmptyText());
    }

    public abstract RecordListAdapter buildAdapter();

    public abstract String getEmptyText();

    @Override
    protected void onEnter()
    {
        super.onEnter();
        showInfoText(getItemAdapter().getDataSize() > 0 ? null : getEmptyText());
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Clears the listener only if it is still this screen, leaving any other listener on the
        // adapter in place.
        if(getItemAdapter() != null && getItemAdapter().getListener() == this)
            getItemAdapter().setListener(null);
    }

    public RecordListAdapter getItemAdapter() {
        return (RecordListAdapter) super.getAdapter();
    }

    @Override
    public GridAdapter getAdapter() {
        return getItemAdapter();
    }
}
