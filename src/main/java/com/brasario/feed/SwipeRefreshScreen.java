/*
 * Base for grid-style list screens. createView places a RecyclerView inside a SwipeRefreshLayout
 * and stacks an info text above it in a RelativeLayout; the text carries empty and error messages.
 * Subclasses provide the adapter through setUp and turn on pull-to-refresh with isRefreshEnabled.
 * Selection mode is stored in a field, so it can be set before or after the view exists. The ad
 * banner's height pads the list bottom and widens the info text's bottom margin, and any vertical
 * scroll closes open swipe menus on the visible rows.
 */
package com.brasario.feed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.brasario.R;
import com.brasario.adapter.GridAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.dialog.LoadingDialog;
import com.brasario.util.DeviceUtils;
import com.brasario.util.StringUtils;

public abstract class SwipeRefreshScreen<T> extends BaseView implements SwipeRefreshLayout.OnRefreshListener
{
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private TextView infoText;
    private GapDecoration decoration;
    private int bottomPadding;

    /**
     * Current loading dialog, or null; showLoadingDialog replaces any previous one.
     */
    LoadingDialog loadingDialog;

    /**
     * Kept even when there is no view; createView applies it again to the new adapter.
     */
    private boolean selectionMode;

    protected abstract GridAdapter setUp();

    public SwipeRefreshScreen(Context context) {
        super(context);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public GridLayoutManager getLayoutManager() {
        // Null before createView; the cast requires the list's layout manager to be a
        // GridLayoutManager.
        return recyclerView != null ? (GridLayoutManager) recyclerView.getLayoutManager() : null;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Without an adapter the value is only stored, and createView applies it later.
     */
    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
        if(getAdapter() != null)
            getAdapter().setDeleteActionEnabled(selectionMode);
    }

    public TextView getInfoText() {
        return infoText;
    }

    protected boolean isRefreshEnabled() { return false; }

    /**
     * Example: with a banner height of 50, bottomPadding is 50 and the bottom margin becomes
     * dp(10) + 50 while the other three margins stay dp(10); requestLayout makes the change take
     * effect.
     */
    protected void layoutInfoText()
    {
        if(infoText != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) infoText.getLayoutParams();
            params.topMargin = DeviceUtils.dp(10);
            params.leftMargin = DeviceUtils.dp(10);
            params.rightMargin = DeviceUtils.dp(10);
            params.bottomMargin = DeviceUtils.dp(10) + bottomPadding;
            infoText.requestLayout();
        }
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Detaching the adapter requires createView to have run, since recyclerView is null before
        // that.
        recyclerView.setAdapter(null);
    }

    public GridAdapter<T> getAdapter() {
        return recyclerView != null ? (GridAdapter) recyclerView.getAdapter() : null;
    }

    @Override
    public void onRefresh() { }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    protected View createView()
    {
        this.recyclerView = new RecyclerView(getContext());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setUp runs before the swipe layout is created, so getSwipeLayout returns null during the
        // first setUp call.
        this.recyclerView.setAdapter(setUp());
        if(selectionMode)
            setSelectionMode(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only a vertical scroll closes the swipe menus; purely horizontal movement leaves
                // them open.
                if(dy != 0) {
                    closeSwipeMenus();
                }
            }
        });

        this.decoration = new GapDecoration();
        this.recyclerView.addItemDecoration(decoration);

        this.recyclerView.setClipToPadding(false);
        applyBottomPadding();

        this.swipeLayout = new SwipeRefreshLayout(getContext());
        this.swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.swipeLayout.addView(this.recyclerView);
        this.swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off unless a subclass returns true from isRefreshEnabled.
        this.swipeLayout.setEnabled(isRefreshEnabled());

        this.infoText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.feed_info_textview, null);
        // The text is added after the swipe layout, so it draws on top of the list.
        this.infoText.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.infoText.setVisibility(View.GONE);

        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.addView(this.swipeLayout);
        rootView.addView(this.infoText);

        layoutInfoText();
        return rootView;
    }

    @Override
    public void onLayoutAdBanner(AdView adView)
    {
        super.onLayoutAdBanner(adView);
        this.bottomPadding = getBaseActivity().getAdBannerHeight(null);
        layoutInfoText();
        applyBottomPadding();
    }

    /**
     * Null hides the text. The list turns invisible only when the adapter is empty and the text is
     * null or empty. Example: an empty adapter with null text hides the list, while an empty
     * adapter with "No Results" keeps it visible beneath the message. The adapter must exist when
     * this is called.
     */
    protected void showInfoText(String text)
    {
        infoText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        infoText.setText(text);
        if(getAdapter().getDataSize() == 0 && !StringUtils.isNotEmpty(text))
            recyclerView.setVisibility(View.INVISIBLE);
        else recyclerView.setVisibility(View.VISIBLE);
    }

    private void applyBottomPadding()
    {
        if(recyclerView != null)
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
    }

    protected class GapDecoration extends RecyclerView.ItemDecoration
    {
    }

    // closes any swipe menus that are open on the visible rows
    public void closeSwipeMenus()
    {
        // Walks the visible positions from first to last. A first position of -1 means no rows are
        // visible, so the loop is skipped. The cast requires every visible holder to be a
        // SwipeViewHolder.
        if(getLayoutManager() != null) {
            int firstVisPos = getLayoutManager().findFirstVisibleItemPosition();
            int lastVisPos = getLayoutManager().findLastVisibleItemPosition();

            if(firstVisPos >= 0 && firstVisPos <= lastVisPos)
                for(int i=firstVisPos; i<=lastVisPos; i++) {
                    SwipeViewHolder holder = (SwipeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    holder.setOpen(false, true);
                }
        }
    }

    public void showLoadingDialog()
    {
        // Any dialog already showing from this screen is dismissed first, so the field tracks only
        // one dialog.
        hideLoadingDialog();

        loadingDialog = new LoadingDialog();
        loadingDialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    public void hideLoadingDialog()
    {
        if(loadingDialog != null) {
            // Cleared after dismissing, so a second call does nothing.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
