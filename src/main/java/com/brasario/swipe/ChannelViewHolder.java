/*
 * Binds a Channel to a swipe row. The title, video count and a pluralized subscriber line go into
 * three light sans-serif text views, and the thumbnail loads as a circle. The views are found once
 * in the constructor and reused on every bind. A null channel clears all three texts and passes a
 * null URL to the image loader.
 */
package com.brasario.swipe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.models.common.Channel;
import com.brasario.util.ImageLoader;

public class ChannelViewHolder extends SwipeViewHolder<Channel> {
    private final TextView videoCountView;
    private final TextView subscriberCountView;

    private final ImageView thumbnail;
    private final TextView titleView;

    public ChannelViewHolder(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);

        // The one light face is shared by all three text views.
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // Looked up on itemView after the parent constructor has built the row.
        thumbnail = itemView.findViewById(R.id.imageview);

        titleView = itemView.findViewById(R.id.title_textview);
        titleView.setTypeface(typeface);

        videoCountView = itemView.findViewById(R.id.video_count_textview);
        videoCountView.setTypeface(typeface);

        subscriberCountView = itemView.findViewById(R.id.subscriber_count_textview);
        subscriberCountView.setTypeface(typeface);



    }

    @Override
    public void bind(@Nullable Channel channel) {
        // Only a non-null channel fills the row. The else branch empties every view.
        if (channel != null) {
            titleView.setText(channel.getChannelTitle());

            videoCountView.setText(channel.getVideoCount());

            String count = channel.getSubscriberCount();
            // Only the exact strings "0" and "1" use the singular follower_count format, so "2" or
            // "1,000" use followers_count. A null count shows no text.
            if (count == null) {
                subscriberCountView.setText(null);
            } else if (count.equals("0") || count.equals("1")) {
                subscriberCountView.setText(itemView.getContext().getString(R.string.follower_count, count));
            } else {
                subscriberCountView.setText(itemView.getContext().getString(R.string.followers_count, count));
            }

            // Channel thumbnails use the circle shape. Playlist thumbnails elsewhere load without
            // one.
            ImageLoader.load(thumbnail, channel.getThumbnailUrl()).shape(ImageLoader.ImageShape.Cirlcle).show();
        } else {
            titleView.setText(null);

            videoCountView.setText(null);

            subscriberCountView.setText(null);

            ImageLoader.load(thumbnail, null).show();
        }
    }
}
