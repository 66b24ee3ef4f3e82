/*
 * A playlist header bar for the watch screen. Once its XML children are inflated, it looks up the
 * shuffle, repeat, title, index and expand-icon views, gives the shuffle button a 22 by 22 scaled
 * icon and sets both text views to a light sans-serif face. It then hands the views out through
 * getters, for other code to fill in and wire up.
 */
package com.brasario.watch;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.util.ImageBuilder;

public class WatchPlaylistHeader extends LinearLayout {

    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private TextView titleTextView;
    private TextView indexTextView;
    private ImageView expandIcon;

    public WatchPlaylistHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchPlaylistHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the children to exist already: findViewById returns null for an id missing from the
     * inflated layout, and the icon and typeface lines below would then throw. It is public, so
     * calling it again looks the views up anew and re-applies the styling.
     */
    public void initViews() {
        shuffleButton = findViewById(R.id.shuffle_button);
        repeatButton = findViewById(R.id.repeat_button);
        titleTextView = findViewById(R.id.title_textview);
        indexTextView = findViewById(R.id.index_textview);
        expandIcon = findViewById(R.id.expand_icon);

        shuffleButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.watch_shuffle)
                .scale(22, 22)
                .toDrawable());

        // One Typeface object is built and shared by both text views.
        final Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        titleTextView.setTypeface(typeface);
        indexTextView.setTypeface(typeface);
    }

    public ImageView getExpandIcon() {
        return expandIcon;
    }

    public TextView getIndexTextView() {
        return indexTextView;
    }

    public ImageButton getRepeatButton() {
        return repeatButton;
    }

    public ImageButton getShuffleButton() {
        return shuffleButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation has attached the children by this point, so this is the earliest moment the
        // ids can be found. The getters return null until this has run.
        initViews();
    }
}
