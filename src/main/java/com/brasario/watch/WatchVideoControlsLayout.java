/*
 * An overlay of player controls drawn above the video. After inflation it looks up its buttons and
 * text views and scales several icons according to whether the device is a tablet. On each layout
 * change it shows the title and subtitle in landscape and hides them otherwise. The fields are
 * package-private, so code in this package reads them directly.
 */
package com.brasario.watch;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;

public class WatchVideoControlsLayout extends RelativeLayout {

    ImageButton minimizeButton;
    TextView titleTextView;
    ImageButton settingButton;
    ImageButton lockButton;
    ImageButton shareButton;
    TextView subtitleTextView;
    ImageButton playButton;
    ImageButton rewindButton;
    ImageButton forwardButton;
    ImageButton fullscreenButton;
    TextView timeElapsedTextView;
    TextView timeRemainingTextView;

    public WatchVideoControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchVideoControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        minimizeButton = findViewById(R.id.minimize_button);
        titleTextView = findViewById(R.id.title_textview);
        settingButton = findViewById(R.id.setting_button);
        lockButton = findViewById(R.id.lock_button);
        shareButton = findViewById(R.id.share_button);
        subtitleTextView = findViewById(R.id.subtitle_textview);
        playButton = findViewById(R.id.play_button);
        rewindButton = findViewById(R.id.rewind_button);
        forwardButton = findViewById(R.id.forward_button);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        timeElapsedTextView = findViewById(R.id.time_elapsed_textview);
        timeRemainingTextView = findViewById(R.id.time_remaining_textview);

        // Icons come in three size tiers, each larger on tablets: the seek icons are 20 (30 on
        // tablets), the minimize arrow 24 (36), and the settings, lock and share icons 18 (24).
        // The play, fullscreen and text views keep their inflated look.
        final int seekIconSize = DeviceUtils.isTablet() ? 30 : 20;
        rewindButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.rewind)
                .scale(seekIconSize, seekIconSize).toDrawable());
        forwardButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.forward)
                .scale(seekIconSize, seekIconSize).toDrawable());

        final int topIconSize = DeviceUtils.isTablet() ? 36 : 24;
        minimizeButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.player_down_arrow)
                .scale(topIconSize, topIconSize).toDrawable());

        final int buttonIconSize = DeviceUtils.isTablet() ? 24 : 18;
        settingButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.mp_settings)
                .scale(buttonIconSize, buttonIconSize).toDrawable());
        lockButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.mp_lock)
                .scale(buttonIconSize, buttonIconSize).toDrawable());
        shareButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.mp_share)
                .scale(buttonIconSize, buttonIconSize).toDrawable());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Visibility is recomputed only when the bounds change, which happens with the resize
        // after a rotation. INVISIBLE rather than GONE keeps the title's space in the
        // RelativeLayout, so siblings placed against it do not shift.
        if (changed) {
            titleTextView.setVisibility(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? View.VISIBLE : INVISIBLE);
            // The subtitle copies the title's visibility, so the two always switch together.
            subtitleTextView.setVisibility(titleTextView.getVisibility());
        }
    }
}
