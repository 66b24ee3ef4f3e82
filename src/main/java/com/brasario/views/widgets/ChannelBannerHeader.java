/*
 * Shows a channel's banner, round thumbnail, title and video and subscriber counts above a
 * three-tab TabLayout, and colours the tab labels by a blend factor. Views are bound in
 * onFinishInflate, so setChannel and setColorPercentage need inflation to have finished. The
 * header is the image request listener for the banner only and forwards success or failure to its
 * Listener. colorPercentage is shared state: setColorPercentage stores it and repaints every
 * label, and the tab callbacks reuse it to recolour just the tab that changed.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.api.services.youtube.model.Channel;
import com.brasario.R;
import com.brasario.util.ColorUtils;
import com.brasario.util.ImageLoader;
import com.brasario.util.ResourceUtils;
import com.brasario.util.ThumbnailUtils;

public class ChannelBannerHeader extends RelativeLayout implements TabLayout.OnTabSelectedListener, RequestListener {

    public interface Listener {
        void onReady();
        void onFailed();
    }

    private View backgroundView;
    private ImageView bannerView;
    private ImageView thumbnailView;
    private TextView titleTextView;
    private TextView separatorTextView;
    private TextView videosTextView;
    private TextView followersTextView;
    private TabLayout tabLayout;
    /**
     * Indexed by tab position: 0 activities, 1 videos, 2 playlists. Tab positions must stay within
     * 0 to 2.
     */
    private TextView[] tabTextViews = new TextView[3];
    private View bottomBlackLayer;

    private Listener listener;

    /**
     * Blend factor passed to ColorUtils.blend by setColorPercentage and by both tab selection
     * callbacks; it starts at 0.
     */
    private float colorPercentage = 0f;

    public ChannelBannerHeader(Context context) {
        super(context);
    }

    public ChannelBannerHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelBannerHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        backgroundView = findViewById(R.id.background_view);
        bannerView = findViewById(R.id.imageview);
        thumbnailView = findViewById(R.id.thumbnail_view);
        separatorTextView = findViewById(R.id.seperator_textview);
        titleTextView = findViewById(R.id.title_textview);
        videosTextView = findViewById(R.id.videos_textview);
        followersTextView = findViewById(R.id.followers_textview);
        tabLayout = findViewById(R.id.tab_layout);
        bottomBlackLayer = findViewById(R.id.black_layer_bottom);
        tabTextViews[0] = findViewById(R.id.tab_activities_textview);
        tabTextViews[1] = findViewById(R.id.tab_videos_textview);
        tabTextViews[2] = findViewById(R.id.tab_playlists_textview);


        tabLayout.addOnTabSelectedListener(this);

        // Paints the initial label colours with factor 0, after the tab listener has been
        // attached.
        setColorPercentage(0f);
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public ImageView getBannerView() {
        return bannerView;
    }

    public TextView getFollowersTextView() {
        return followersTextView;
    }

    public Listener getListener() {
        return listener;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getVideosTextView() {
        return videosTextView;
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // When the banner fails to load, the default banner drawable is shown before the listener
        // is told. Returning false leaves the image library's own failure handling in place.
        bannerView.setImageResource(R.drawable.channel_banner_default);

        if (listener != null) {
            listener.onFailed();
        }

        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        if (listener != null) {
            listener.onReady();
        }

        return false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A selected label blends white toward the theme colour and an unselected label blends
        // lightWhite toward toolBarIconTint. These are the same colours setColorPercentage uses,
        // so labels match however they were last painted.
        tabTextViews[tab.getPosition()].setTextColor(ColorUtils.blend(Color.WHITE, ResourceUtils.getAppColor(R.color.theme), colorPercentage));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabTextViews[tab.getPosition()].setTextColor(ColorUtils.blend(ResourceUtils.getAppColor(R.color.lightWhite), ResourceUtils.getAppColor(R.color.toolBarIconTint), colorPercentage));
    }

    public void setChannel(Channel channel) {
        // The snippet, statistics and branding image are read directly, so the channel must carry
        // all of them; the counts are unboxed through longValue before formatting.
        titleTextView.setText(channel.getSnippet().getTitle());
        videosTextView.setText(ThumbnailUtils.formatVideoCount(Long.valueOf(channel.getStatistics().getVideoCount().longValue())));
        followersTextView.setText(ThumbnailUtils.formatSubscriberCount(Long.valueOf(channel.getStatistics().getSubscriberCount().longValue())));

        // With a banner URL the banner loads from it, otherwise from the default drawable. Both
        // paths register this as listener, so onReady or onFailed fires either way. The thumbnail
        // request below has no listener and never triggers them.
        if (channel.getBrandingSettings().getImage().getBannerTvMediumImageUrl() != null) {
            ImageLoader.fromUrl(bannerView, channel.getBrandingSettings().getImage().getBannerTvMediumImageUrl())
            .setListener(this)
            .load();
        } else {
            ImageLoader.fromResource(bannerView, R.drawable.channel_banner_default)
            .setListener(this)
            .load();
        }

        ImageLoader.fromUrl(thumbnailView, ThumbnailUtils.getThumbnailUrl(channel.getSnippet().getThumbnails()))
                .setShape(ImageLoader.ImageShape.Cirlcle)
                .load();
    }

    public void setColorPercentage(float colorPercentage) {
        this.colorPercentage = colorPercentage;

        int unselectedColor = ColorUtils.blend(ResourceUtils.getAppColor(R.color.lightWhite), ResourceUtils.getAppColor(R.color.toolBarIconTint), this.colorPercentage);
        int selectedColor = ColorUtils.blend(Color.WHITE, ResourceUtils.getAppColor(R.color.theme), this.colorPercentage);

        for (int i = 0; i < tabTextViews.length; i++) {
            // Each label is coloured by comparing its index with the selected position; when no
            // tab is selected the position is -1, and every label gets the unselected colour.
            tabTextViews[i].setTextColor(i == tabLayout.getSelectedTabPosition() ? selectedColor : unselectedColor);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Applies one alpha to the thumbnail, the info texts and the bottom black layer, but not to
     * the banner, background or tabs; the double is cast to float.
     */
    public void setTextViewsAlpha(double alpha) {
        thumbnailView.setAlpha((float) alpha);
        titleTextView.setAlpha((float) alpha);
        videosTextView.setAlpha((float) alpha);
        followersTextView.setAlpha((float) alpha);
        separatorTextView.setAlpha((float) alpha);
        bottomBlackLayer.setAlpha((float) alpha);
    }
}
