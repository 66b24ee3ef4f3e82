/*
 * Binds a DBPlaylist to an already built SwipeItemLayout, showing the title, the video count in
 * the third text view and a thumbnail. The secondary text and the count badge are hidden with GONE
 * in the constructor, and bind does not show them again.
 */
package com.brasario.swipe;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.db.models.DBPlaylist;
import com.brasario.util.ImageLoader;
import com.brasario.views.widgets.FixedWidthAspectRatioImageView;

public class PlaylistViewHolder extends SwipeViewHolder<DBPlaylist> {
    FixedWidthAspectRatioImageView thumbnail;
    TextView titleView;
    TextView secondaryView;
    TextView thirdView;
    View viewCountBackground;

    public PlaylistViewHolder(SwipeItemLayout swipeItemLayout) {
        super(swipeItemLayout);

        thumbnail = swipeItemLayout.findViewById(R.id.imageview);

        // Applied to the title and secondary text only. thirdView keeps the face set in the
        // layout.
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        titleView = swipeItemLayout.findViewById(R.id.title_textview);
        secondaryView = swipeItemLayout.findViewById(R.id.secondary_textview);

        titleView.setTypeface(typeface);
        secondaryView.setTypeface(typeface);

        viewCountBackground = swipeItemLayout.findViewById(R.id.viewcount_textview_background);
        thirdView = swipeItemLayout.findViewById(R.id.third_textview);

        secondaryView.setVisibility(View.GONE);
        viewCountBackground.setVisibility(View.GONE);
    }

    @Override
    public void bind(DBPlaylist playlist) {
        if (playlist != null) {
            titleView.setText(playlist.getTitle());
            // The video count goes into thirdView as given.
            thirdView.setText(playlist.getVideoCount());

            // Unlike the null branch, this load also passes default_thumbnail to ImageLoader.
            ImageLoader.load(thumbnail, playlist.getThumbnailUrl(), R.drawable.default_thumbnail).show();
        } else {
            titleView.setText(null);
            thirdView.setText(null);

            ImageLoader.load(thumbnail, null).show();
        }
    }

}
