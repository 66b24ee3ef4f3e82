/*
 * Base for screens built from a sectioned list. Subclasses supply sections through setUp, and
 * createView wraps them in a SectionedListAdapter with this screen as click listener, a linear
 * layout manager and a spacing decoration. The list's bottom padding follows the ad banner height,
 * refreshed each time the banner is laid out. Clipping to padding is off, so rows can scroll into
 * that area.
 */
package com.brasario.feed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.brasario.R;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.ui.decoration.SpacingDecoration;

public abstract class RecyclerScreen<T> extends BaseView implements SectionedListAdapter.OnSectionItemClickListener
{
    private RecyclerView recyclerView;
    private SpacingDecoration decoration;
    private int bottomPadding;

    public RecyclerScreen(Context context) {
        super(context);
    }

    /**
     * Supplies the sections the adapter shows; it can be called more than once while one view is
     * created.
     */
    protected abstract SectionedAdapter.Section<T>[] setUp();

    /**
     * Default spacing passed to SpacingDecoration is 40; subclasses override this to change it.
     */
    protected SpacingDecoration createDecoration() {
        return new SpacingDecoration(40);
    }

    protected SectionedListAdapter createAdapter(SectionedAdapter.Section<T>[] sections) {
        return new SectionedListAdapter<>(setUp());
    }

    public void onScrolled(int dx, int dy) { }

    /**
     * Hook called in createView once the RecyclerView is built, before it is added
     */
    protected void configureRecyclerView() { }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Detaching the adapter here requires createView to have run, since recyclerView is null
     * before that.
     */
    @Override
    protected void onExit()
    {
        super.onExit();
        recyclerView.setAdapter(null);
    }

    public SectionedListAdapter<T> getSectionAdapter() {
        // Null before createView; the cast depends on createView having installed a
        // SectionedListAdapter.
        return recyclerView != null ? (SectionedListAdapter) recyclerView.getAdapter() : null;
    }

    @Override
    protected View createView()
    {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.recyclerView = new RecyclerView(getContext());
        this.recyclerView.setBackgroundResource(R.color.formBackground);
        this.recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        SectionedListAdapter adapter = createAdapter(setUp());
        adapter.setListener(this);

        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        this.decoration = createDecoration();
        this.recyclerView.addItemDecoration(decoration);

        // With clipping off, rows scroll into the bottom padding instead of stopping where it
        // begins.
        this.recyclerView.setClipToPadding(false);
        applyBottomPadding();
        configureRecyclerView();

        rootView.addView(this.recyclerView);
        return rootView;
    }

    /**
     * Replaces only the bottom padding and keeps the other three. Before the view exists it does
     * nothing, and createView calls it later so a banner height stored earlier still takes effect.
     */
    private void applyBottomPadding()
    {
        if(recyclerView != null)
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
    }

    @Override
    public void onLayoutAdBanner(AdView adView)
    {
        super.onLayoutAdBanner(adView);
        // The height is read from the activity on every banner layout, so the padding follows
        // changes in the banner.
        this.bottomPadding = getBaseActivity().getAdBannerHeight(null);
        applyBottomPadding();
    }
}
