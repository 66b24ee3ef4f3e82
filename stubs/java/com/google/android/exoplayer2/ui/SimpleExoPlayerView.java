/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** The view a player shows in; nothing is drawn (no decoding), it stays black. */
public class SimpleExoPlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private SimpleExoPlayer player;
    private boolean useController = true;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        contentFrame = new AspectRatioFrameLayout(context, null);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }
}
