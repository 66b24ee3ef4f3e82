/*
 * List row holder offering a load-more button that is swapped for a progress bar while loading,
 * and a way to hide the row's content. Its views are looked up once, in the constructor, from
 * itemView; callers attach click handling through getLoadMoreButton.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.util.ImageBuilder;
import com.brasario.watch.DividerViewHolder;

public class LoadMoreViewHolder extends DividerViewHolder {

    private RelativeLayout container;
    private ImageButton loadMoreButton;
    private ProgressBar progressBar;

    public LoadMoreViewHolder(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        // The row shows only the load-more control, so the top divider is hidden.
        setTopDividerHidden(true);

        container = itemView.findViewById(R.id.relative_layout);
        loadMoreButton = itemView.findViewById(R.id.load_more_button);
        progressBar = itemView.findViewById(R.id.progress_bar);

        // The expand-arrow drawable is scaled to 12 by 6 through ImageBuilder before it is set on
        // the button.
        loadMoreButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.sm_expand_arrow).scale(12, 6).toDrawable());
    }

    public ImageButton getLoadMoreButton() {
        return loadMoreButton;
    }

    public void setLoading(boolean loading) {
        // Exactly one of the two is shown: loading true shows the progress bar and sets the button
        // GONE, and false does the reverse.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadMoreButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    // Hides the container when the flag is true
    public void setContainerHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so the hidden container takes no space in the row.
        container.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
