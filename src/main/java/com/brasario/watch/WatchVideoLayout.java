/*
 * The watch screen's video area, which holds the player view, a thumbnail, a border image, a
 * progress bar and the controls overlay. loadThumbnail hands the listener a bitmap: either the one
 * the video already carries, or one downloaded off the UI thread. The download tries a
 * max-resolution image first and falls back to the video's own thumbnail URL. The fade methods
 * animate the thumbnail's alpha over 500 ms. Child views are bound in onFinishInflate, so the
 * other methods work only after inflation.
 */
package com.brasario.watch;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.util.TaskRunner;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class WatchVideoLayout extends RelativeLayout {

    ImageView thumbnailView;
    ImageView borderView;
    ProgressBar progressBar;

    WatchVideoControlsLayout controlsLayout;
    SimpleExoPlayerView playerView;

    private WatchVideoLayoutListener listener;

    public WatchVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when the thumbnail is already fully opaque. Otherwise it always starts from 0,
     * so a partly visible thumbnail jumps to transparent before fading in.
     */
    public void fadeInThumbnail() {
        if (thumbnailView.getAlpha() != 1.0f) {
            final ObjectAnimator animation = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0f, 1f);
            animation.setDuration(500);
            animation.start();
        }
    }

    /**
     * A thumbnail already attached to the video is delivered at once, on the calling thread. A
     * downloaded one arrives later, on the UI thread. This method never sets the image view
     * itself; the listener decides what to show.
     */
    public void loadThumbnail(final WatchVideo video) {
        if (video.getThumbnail() != null) {
            if (listener != null) {
                listener.onThumbnailLoaded(video.getThumbnail());
            }
        } else {
            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The base comes from the url_thumbnails preference, with a built-in default,
                    // and the video id path is appended to it. The stored base therefore needs a
                    // trailing slash.
                    final String maxResFileUrl =
                            BaseApplication.getInstance().getSharedPreferences()
                                    .getString("url_thumbnails", "https://i.ytimg.com/") + "vi/" + video.getVideoId() + "/maxresdefault.jpg";
                    // The download is sized to the thumbnail view's current size, and get blocks
                    // this background thread until the file is ready or the load fails.
                    final FutureTarget<File> futureTarget =
                            Glide.with(getContext())
                                    .load(maxResFileUrl)
                                    .downloadOnly(thumbnailView.getWidth(), thumbnailView.getHeight());
                    final File maxResFile;

                    try {
                        maxResFile = futureTarget.get();
                    } catch (InterruptedException e) {
                        return;
                    } catch (ExecutionException e) {
                        // Fall back to the video's own thumbnail URL
                        final FutureTarget<File> fallbackTarget =
                                Glide.with(getContext())
                                        .load(video.getThumbnailUrl())
                                        .downloadOnly(thumbnailView.getWidth(), thumbnailView.getHeight());

                        // Stays null if the fallback download fails for any reason, and the load
                        // then ends without notifying the listener.
                        File fallbackFile = null;

                        try {
                            fallbackFile = fallbackTarget.get();
                        } catch (Exception ignored) {
                            // ignored
                        }

                        if (fallbackFile != null) {

                            try {
                                // decodeFile returns null for a file it cannot read as an image,
                                // and nothing is delivered in that case.
                                final Bitmap bitmap = BitmapFactory.decodeFile(fallbackFile.getPath());

                                if (bitmap != null) {
                                    // The listener is read when this runs on the UI thread, so a
                                    // listener set or cleared during the download is the one used.
                                    TaskRunner.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onThumbnailLoaded(bitmap);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                                // ignored
                            }
                        }

                        return;
                    }

                    if (maxResFile == null) {
                        return;
                    }

                    try {
                        // Same decode-and-post path as the fallback branch, applied here to the
                        // max-resolution file.
                        final Bitmap bitmap = BitmapFactory.decodeFile(maxResFile.getPath());

                        if (bitmap != null) {
                            TaskRunner.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onThumbnailLoaded(bitmap);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        }
    }

    public void fadeOutThumbnail() {
        // Only an end value is given, so the fade starts from the thumbnail's current alpha.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0f);
        animation.setDuration(500);
        animation.start();
    }

    public ImageView getBorderView() {
        return borderView;
    }

    public WatchVideoControlsLayout getControlsLayout() {
        return controlsLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playerView = findViewById(R.id.player_view);
        thumbnailView = findViewById(R.id.imageview);
        borderView = findViewById(R.id.border);
        // The border starts invisible. applyProgressLayout in WatchResizer later sets its alpha
        // from the layout metrics.
        borderView.setAlpha(0f);
        progressBar = findViewById(R.id.progress_bar);

        controlsLayout = findViewById(R.id.controls_layout);

        // Turns off the player view's built-in controller, so it shows no controls of its own.
        playerView.setUseController(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setListener(WatchVideoLayoutListener listener) {
        this.listener = listener;
    }

    public interface WatchVideoLayoutListener {
        void onThumbnailLoaded(Bitmap bitmap);
    }
}
