/*
 * Binds a Playlist to a swipe row showing the title, the channel name, a pluralized video count
 * and a thumbnail. The views are found once on the swipe layout in the constructor. A null
 * playlist clears the three texts, hides the count badge with INVISIBLE and passes a null URL to
 * the image loader.
 */
package com.brasario.swipe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.models.common.Playlist;
import com.brasario.util.ImageLoader;

public class PlaylistItemViewHolder extends SwipeViewHolder<Playlist> {
    private final TextView secondaryView;
    private final TextView thirdView;
    private final View viewCountBackground;

    private final ImageView thumbnail;
    private final TextView titleView;

    public PlaylistItemViewHolder(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        // One light face shared by the title, secondary and third text views.
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        thumbnail = getSwipeLayout().findViewById(R.id.imageview);
        
        titleView = getSwipeLayout().findViewById(R.id.title_textview);
        titleView.setTypeface(typeface);

        secondaryView = getSwipeLayout().findViewById(R.id.secondary_textview);
        secondaryView.setTypeface(typeface);

        thirdView = getSwipeLayout().findViewById(R.id.third_textview);
        thirdView.setTypeface(typeface);

        viewCountBackground = getSwipeLayout().findViewById(R.id.viewcount_textview_background);
    }

    @Override
    public void bind(@Nullable Playlist playlist) {
        if (playlist != null) {
            titleView.setText(playlist.getTitle());

            thirdView.setText(playlist.getChannelTitle());

            // Set visible on every non-null bind, which undoes the INVISIBLE an earlier null bind
            // may have left on this holder.
            viewCountBackground.setVisibility(View.VISIBLE);
            String count = playlist.getVideoCount();
            // A null count clears secondaryView, so a recycled row shows no earlier count.
            if(count != null) {
                // Only the exact strings "0" or "1" take number_video_count. "2" or "12" take
                // number_videos_count.
                if (count.equals("0") || count.equals("1")) {
                    secondaryView.setText(itemView.getContext().getString(R.string.number_video_count, count));
                } else {
                    secondaryView.setText(itemView.getContext().getString(R.string.number_videos_count, count));
                }
            } else {
                secondaryView.setText(null);
            }

            // Loaded with no shape, unlike channel thumbnails.
            ImageLoader.load(thumbnail, playlist.getThumbnailUrl()).show();
        } else {
            titleView.setText(null);

            secondaryView.setText(null);

            thirdView.setText(null);

            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            viewCountBackground.setVisibility(View.INVISIBLE);

            ImageLoader.load(thumbnail, null).show();
        }
    }
}
