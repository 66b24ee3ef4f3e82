/*
 * Fills a swipeable video row from a Video: title, view count text, channel title and duration
 * text, plus a thumbnail loaded through ImageLoader. The views are looked up once in the
 * constructors, so the layout must contain every id that initViews reads. bind with null clears
 * the texts, and the duration background is shown only when duration text is present.
 */
package com.brasario.swipe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasario.R;
import com.brasario.models.common.Video;
import com.brasario.util.ImageLoader;

public class VideoViewHolder<T extends Video> extends SwipeViewHolder<T> {

    private TextView titleView;
    private ImageView thumbnail;
    private TextView secondaryView;
    private TextView thirdView;
    private TextView durationView;
    private View durationBackground;
    /**
     * Read by bind when it picks the disk cache strategy, so it must be set before bind to affect
     * that load; false by default, meaning no disk caching.
     */
    private boolean cacheSource;

    public VideoViewHolder(Context context, @LayoutRes int layout) {
        super(context, layout);
        initViews();
    }

    public VideoViewHolder(SwipeItemLayout view) {
        super(view);
        initViews();
    }

    private void initViews() {
        // One typeface is shared by all four text views.
        Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        thumbnail = itemView.findViewById(R.id.imageview);

        // findViewById returns null for an id the layout lacks, and the setTypeface call would
        // then throw.
        titleView = itemView.findViewById(R.id.title_textview);
        titleView.setTypeface(lightTypeface);

        secondaryView = itemView.findViewById(R.id.secondary_textview);
        secondaryView.setTypeface(lightTypeface);

        thirdView = itemView.findViewById(R.id.third_textview);
        thirdView.setTypeface(lightTypeface);

        durationView = itemView.findViewById(R.id.duration_textview);
        durationView.setTypeface(lightTypeface);

        durationBackground = itemView.findViewById(R.id.duration_textview_background);
    }

    @Override
    public void bind(@Nullable T video) {
        if (video != null) {
            titleView.setText(video.getTitle());
            secondaryView.setText(video.getViewCountText());
            thirdView.setText(video.getChannelTitle());
            durationView.setText(video.getDurationText());

            durationBackground.setVisibility(View.VISIBLE);

            // SOURCE keeps the original downloaded image in Glide's disk cache; NONE skips the
            // disk cache entirely.
            DiskCacheStrategy strategy = cacheSource ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.NONE;
            ImageLoader.load(thumbnail, video.getThumbnailUrl(), R.drawable.default_thumbnail).diskCacheStrategy(strategy).start();
        } else {
            titleView.setText(null);
            secondaryView.setText(null);
            thirdView.setText(null);
            durationView.setText(null);
            durationBackground.setVisibility(View.INVISIBLE);

            ImageLoader.load(thumbnail, null).start();
        }

        // Settles the final visibility for both branches: GONE when the duration text is empty,
        // which includes the null case because TextView stores null text as empty.
        durationBackground.setVisibility(durationView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setCacheSource(boolean cacheSource) {
        this.cacheSource = cacheSource;
    }

    public TextView getSecondaryView() {
        return secondaryView;
    }

    public View getDurationBackground() {
        return durationBackground;
    }
}
