/*
 * Shows a paged list of items fetched by a network client, inside the swipe-to-refresh list
 * screen. The content kind decides which adapter setUp builds. reload creates a fresh client
 * through createClient, registers this screen as its listener and asks it to reload. Results come
 * back through onSuccess: a reloaded response replaces the list, and any other response is
 * appended as a further page. Scrolling near the end calls loadMore on that same client, and
 * setClient unhooks the old client so only the current one can deliver results.
 */
package com.brasario.feed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brasario.adapter.BaseListAdapter;
import com.brasario.adapter.ChannelListAdapter;
import com.brasario.adapter.EmptyListAdapter;
import com.brasario.adapter.GridAdapter;
import com.brasario.adapter.PlaylistAdapter;
import com.brasario.adapter.VideoAdapter;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;
import com.brasario.network.NetworkClientListener;

import java.util.ArrayList;
import java.util.List;

/**
 * NC is the client type whose results are lists of T; the screen acts both as the list view and as
 * that client's listener.
 */
public abstract class NetworkListScreen<NC extends NetworkClient<List<T>>, T> extends SwipeRefreshScreen<T> implements NetworkClientListener<List<T>>
{
    /**
     * Holds the list last handed to setItems; appendItems passes new pages to the adapter only and
     * does not reassign this field.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Current client; null before the first reload, after onExit, and whenever createClient
     * returns null.
     */
    private NC client;
    /**
     * Stays null until setContentType is called, and in that case setUp falls back to an empty
     * adapter.
     */
    private ContentKind contentType;
    /**
     * Optional observer of list contents; every call on it is guarded against null.
     */
    private DataListener listener;

    /**
     * Lets outside code follow the list: onItemsSet reports a full replacement, which may be null
     * when the list is cleared, and onItemsAppended reports each extra page.
     */
    public interface DataListener
    {
        void onItemsSet(List items);
        void onItemsAppended(List items);
    }

    public enum ContentKind { Video, Channel, Playlist, PlaylistVideo, Other };

    public NetworkListScreen(Context context) {
        super(context);
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the kind after the view exists installs a new adapter, so rows shown so far are
     * dropped and the delete action is set again from the selection mode. Before createView only
     * the field changes, and the setUp call in createView then uses it.
     */
    public void setContentType(ContentKind contentType)
    {
        this.contentType = contentType;
        if(getRecyclerView() != null) {
            getRecyclerView().setAdapter(setUp());
            getListAdapter().setDeleteActionEnabled(isSelectionMode());
        }
    }

    @Override
    protected GridAdapter setUp()
    {
        BaseListAdapter listAdapter;
        // Video and PlaylistVideo both give a VideoAdapter; Playlist passes the current selection
        // mode to PlaylistAdapter; Other, like a null kind, gives an EmptyListAdapter.
        if(contentType != null)
            switch(contentType)
            {
                case Video:
                    listAdapter = new VideoAdapter<>();
                    break;

                case Channel:
                    listAdapter = new ChannelListAdapter();
                    break;

                case Playlist:
                    listAdapter = new PlaylistAdapter(isSelectionMode());
                    break;

                case PlaylistVideo:
                    listAdapter = new VideoAdapter<>();
                    break;

                default: listAdapter = new EmptyListAdapter(); break;
            }
        else listAdapter = new EmptyListAdapter();
        return listAdapter;
    }

    /**
     * The adapter receives the list together with hasMore() from the current client, read at the
     * moment of the call.
     */
    protected void setItems(List items)
    {
        this.items = items;
        getListAdapter().setItems(items, hasMore());
        if(listener != null) listener.onItemsSet(items);
    }

    private void appendItems(List items)
    {
        getListAdapter().addItems(items, hasMore());
        if(listener != null) listener.onItemsAppended(items);
    }

    /**
     * Adds the object straight to the adapter, scrolls it into view and hides the info text,
     * because the list is no longer empty.
     */
    public void insertItemAt(Object object, int index)
    {
        getListAdapter().addItem(object, index);
        getRecyclerView().scrollToPosition(index);
        showInfoText(null);
    }

    public void removeItemAt(int index)
    {
        if(index >= 0) {
            // A negative index is ignored. The adapter shares this list and removes the item
            // itself before the removal animation runs.
            getListAdapter().animateRemoval(index);
        }
    }

    @Override
    protected boolean isRefreshEnabled() { return true; }

    /**
     * Lists have no title row of their own; the app bar shows the tab title.
     */
    public void setTitleVisible(boolean visible) { }

    @Override
    protected View createView()
    {
        View view = super.createView();
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Example: with 40 items in the adapter and last visible position 33, 40 - 33 = 7
                // < 8, so loadMore runs. This fires on every scroll event near the end, so
                // loadMore can be called many times for the same page.
                if(getListAdapter().getItemCount() - layoutManager.findLastVisibleItemPosition() < 8)
                    loadMore();
            }
        });

        return view;
    }

    @Override
    public void onExit()
    {
        // A response still on its way no longer reaches the released list.
        setClient(null);
        // Cleared while the adapter is still attached; super.onExit detaches it.
        setItems(null);
        super.onExit();
    }

    /**
     * Called on each reload; a null result leaves the screen without a client and turns the
     * refresh spinner off.
     */
    protected abstract NC createClient();

    public void loadMore()
    {
        if(client != null) client.loadMore();
    }

    /**
     * Besides stopping the spinner, this empties the list through setItems(null).
     */
    public void stopRefreshing()
    {
        getSwipeLayout().setRefreshing(false);
        setItems(null);
    }

    public boolean hasMore() { return getClient() != null && getClient().hasNext(); }
    public NC getClient() { return client; }

    /**
     * The previous client's listener is cleared before the switch, so a late response from it no
     * longer reaches this screen; passing null only detaches.
     */
    protected void setClient(NC client)
    {
        if(this.client != null)
            this.client.setListener(null);
        this.client = client;
        if(this.client != null)
            this.client.setListener(this);
    }

    public List<T> getItems() { return items; }

    /**
     * Ends any refresh and leaves both the items field and the adapter empty.
     */
    public void clear() {
        stopRefreshing();
        items = null;
        setItems(items);
    }

    /**
     * Shows the spinner only when refresh is allowed and not already running. It then clears the
     * list and the info text, swaps in a new client and starts it. The scroll to the top runs only
     * if the adapter still reports data after the clear.
     */
    public void reload()
    {
        if(!getSwipeLayout().isRefreshing() && getSwipeLayout().isEnabled())
            getSwipeLayout().setRefreshing(true);
        setItems(null);
        showInfoText(null);
        setClient(createClient());
        if(client == null)
            getSwipeLayout().setRefreshing(false);
        else client.reload();

        if(getRecyclerView() != null && getListAdapter().getDataSize() > 0)
            getRecyclerView().getLayoutManager().scrollToPosition(0);
    }

    /**
     * The cast holds because every branch of setUp returns a BaseListAdapter.
     */
    public BaseListAdapter getListAdapter() { return (BaseListAdapter) super.getAdapter(); }

    @Override
    public GridAdapter getAdapter() {
        return getListAdapter();
    }

    /**
     * With an empty adapter the message becomes the screen's info text. With rows already shown,
     * it is shown as a toast instead and setPadToSpan(false) is called on the adapter.
     */
    @Override
    public void onError(Error e)
    {
        getSwipeLayout().setRefreshing(false);
        if(getListAdapter().getItemCount() == 0)
            showInfoText(e.getLocalizedMessage());
        else {
            getListAdapter().setPadToSpan(false);
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        Log.e("Failed to load feed.", e.getLocalizedMessage());
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onSuccess(NetworkResponse<List<T>> response)
    {
        // A reloaded response replaces the list, or shows "No Results" when it is empty; any other
        // response is appended. In both reload cases the swipe layout's enabled state is finally
        // set from isRefreshEnabled.
        getSwipeLayout().setRefreshing(false);
        if(response.isReloaded()) {
            if(!response.isEmpty()) {
                setItems(response.getData());
                showInfoText(null);
            }
            else {
                setItems(null);
                showInfoText("No Results");
                getSwipeLayout().setEnabled(false);
            }
            getSwipeLayout().setEnabled(isRefreshEnabled());
        }
        else appendItems(response.getData());
    }
}
