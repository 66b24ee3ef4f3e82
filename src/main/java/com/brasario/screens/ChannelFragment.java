/*
 * Shows a channel page as a banner header with three tabs, each backed by a lazily created list
 * controller placed under the header inside one RelativeLayout. onCreateContent builds the header,
 * progress bar, subscribe button and error view. It then either loads the channel by id through
 * ChannelLoader or shows a preset Channel after a delay, and showChannel reveals the header and
 * opens tab 0. A scroll listener shared by all tab lists moves the header up with the active list
 * until it pins below the app bar, and derives scrollFraction, which sets the colours of the
 * toolbar, header and subscribe button.
 */
package com.brasario.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.Channel;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.feed.NetworkListBase;
import com.brasario.feed.NetworkListScreen;
import com.brasario.adapter.GridAdapter;
import com.brasario.adapter.VideoAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.swipe.VideoViewHolder;
import com.brasario.models.api.APIActivityVideo;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.ActivityVideoLoader;
import com.brasario.network.youtube.ChannelLoader;
import com.brasario.network.youtube.PlaylistLoader;
import com.brasario.network.youtube.PlaylistVideoLoader;
import com.brasario.network.youtube.SubscriptionManager;
import com.brasario.dialog.MessageDialog;
import com.brasario.util.ColorUtils;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.util.TaskRunner;
import com.brasario.views.widgets.ChannelBannerHeader;
import com.brasario.views.widgets.buttons.BaseImageButton;

public class ChannelFragment extends BaseContentFragment
        implements TabLayout.OnTabSelectedListener, NetworkClientListener<Channel>, ChannelBannerHeader.Listener
{
    // Refreshes the subscribe button once a subscription change has finished
    private BroadcastReceiver subscriptionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Ending the loading state puts the subscribe button back as the toolbar's right view,
            // unless this is the signed-in user's own channel.
            setLoading(false);

            // Uses the last computed scrollFraction so the new colour matches the current scroll
            // state; a subscribed channel gets the theme colour instead.
            subscribeButton.setColorFilter(getSubscribeIconColor(scrollFraction));
        }
    };


    /**
     * Set through setChannelId, or copied from a preset Channel in onCreateContent; while it is
     * null, loadChannel does nothing.
     */
    private String channelId;
    /**
     * Either preset through setChannel or filled by onSuccess; the uploads tab reads its playlist
     * id from it, so that tab needs it loaded, not just channelId.
     */
    private Channel channel;
    private ChannelBannerHeader header;
    private RelativeLayout container;
    private TextView errorView;
    private ProgressBar progressBar;
    private BaseImageButton subscribeButton;

    /**
     * Becomes true once showChannel or onFailed has made the app bar transparent; until then
     * preferedStatusBarStyleFlag always defers to the superclass.
     */
    private boolean headerTransparent;
    private ChannelLoader channelLoader;
    /**
     * One slot per tab position 0 to 2, filled on first use by getTabController and kept, so
     * switching back to a tab reuses its list and loaded data.
     */
    private ChannelContentViewController[] tabControllers = new ChannelContentViewController[3];
    /**
     * 1 means the header is fully expanded and 0 means it is pinned; it starts at 1 so the first
     * colours match the expanded header.
     */
    private double scrollFraction = 1;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // The header follows the list's scroll offset upward but never rises above
            // headerFinalY, where only its tab strip stays visible under the app bar, overlapped
            // by 4dp. Example: header 600px, tabs 100px, app bar 150px, 4dp = 12px gives
            // headerFinalY = -362; an offset of 200 gives y = -200, and an offset of 500 clamps to
            // -362.
            final int headerOriginalY = 0;
            final int headerScrollOffset = -recyclerView.computeVerticalScrollOffset();
            final int headerFinalY = -header.getHeight() + header.getTabLayout().getHeight() + getBaseAppBarLayout().getHeight() - DeviceUtils.dpToPx(4);

            int y = Math.max(headerFinalY, headerOriginalY + headerScrollOffset);

            updateScrollFraction(recyclerView);

            // Scrolling that leaves the header where it is, such as further scrolling while it is
            // pinned, skips the repositioning and recolouring.
            if (header.getY() != y)
            {
                header.setY(y);
                updateColors(scrollFraction);
            }
        }
    };

    /**
     * Recomputes the same clamped header position, then sets scrollFraction = min(1, (y -
     * headerFinalY) / tab height). With the numbers above, y = -200 gives 162 / 100, clamped to 1;
     * y = -312 gives 0.5; y = -362 gives 0. The fraction therefore changes only over the last tab
     * height of travel before the header pins.
     */
    private void updateScrollFraction(RecyclerView recyclerView)
    {
        if (recyclerView != null)
        {
            final int headerOriginalY = 0;
            final int headerScrollOffset = -recyclerView.computeVerticalScrollOffset();
            final int headerFinalY = -header.getHeight() + header.getTabLayout().getHeight() + getBaseAppBarLayout().getHeight() - DeviceUtils.dpToPx(4);

            int y = Math.max(headerFinalY, headerOriginalY + headerScrollOffset);

            scrollFraction = Math.min(1, (double) (y - headerFinalY) / (double) header.getTabLayout().getHeight());
        }
    }

    /**
     * Every colour interpolates on 1 - scrollFraction: at 1 the header background is transparent
     * and the icons are white; at 0 the background is the opaque toolbar colour and the icons take
     * the toolbar tint. The toolbar title fades in as the header text fades out.
     */
    private void updateColors(double scrollFraction)
    {
        // The status bar style depends on scrollFraction through preferedStatusBarStyleFlag, so it
        // is refreshed along with the colours.
        updateStatusBarStyle();

        int bgColor = ColorUtils.withAlpha(ResourceUtils.getColor(R.color.toolBarBackground), 1 - scrollFraction);
        int tintColor = ColorUtils.blend(Color.WHITE, ResourceUtils.getColor(R.color.toolBarIconTint), 1 - scrollFraction);

        header.getBackgroundView().setBackgroundColor(bgColor);
        header.setTextViewsAlpha(scrollFraction);
        getToolbar().getTitleTextView().setAlpha((float) (1 - scrollFraction));
        getToolbar().getSideMenuButton().setColorFilter(tintColor);
        getToolbar().getBackButton().setColorFilter(tintColor);
        subscribeButton.setColorFilter(getSubscribeIconColor(scrollFraction));
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.blend(Color.WHITE, ResourceUtils.getColor(R.color.theme), 1 - scrollFraction), PorterDuff.Mode.MULTIPLY);

        header.setColorPercentage((float) (1 - scrollFraction));
    }

    /**
     * Shared setup for the three tabs: a full-size list with pull-to-refresh off, the shared
     * scroll listener, and top padding equal to the header height. The constructor starts the
     * first load at once, and the onSuccess and onError overrides end the loading state.
     */
    private abstract class ChannelContentViewController extends NetworkListBase
    {
        public ChannelContentViewController(Context context)
        {
            super(context);

            this.getView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            getSwipeLayout().setEnabled(false);
            getRecyclerView().addOnScrollListener(scrollListener);
            // With clipping off, items start below the banner because of the padding but can still
            // scroll up behind it.
            getRecyclerView().setClipToPadding(false);

            // Uses the header's measured height, which is available because the header is kept
            // INVISIBLE rather than GONE before the channel is shown.
            applyHeaderPadding();

            reload();

            setLoading(true);

        }

        private void applyHeaderPadding()
        {
            getRecyclerView().setPadding(getRecyclerView().getPaddingLeft(), header.getMeasuredHeight(), getRecyclerView().getPaddingRight(), getRecyclerView().getPaddingBottom());
        }

        @Override
        protected void layoutInfoText()
        {
            super.layoutInfoText();
            if (getInfoText() != null)
            {
                ((ViewGroup.MarginLayoutParams) getInfoText().getLayoutParams()).topMargin += header.getMeasuredHeight();
                getInfoText().requestLayout();
            }
        }

        @Override
        protected boolean isRefreshEnabled()
        {
            return false;
        }

        @Override
        public void onError(Error error)
        {
            super.onError(error);

            setLoading(false);
        }

        @Override
        public void onSuccess(NetworkResponse response)
        {
            super.onSuccess(response);

            setLoading(false);

            // A full reload replaces the list content, so the list is scrolled again to line up
            // with the header's current position.
            if (response.isReloaded())
                alignListToHeader(getRecyclerView());
        }
    }

    private class ChannelActivitiesViewController extends ChannelContentViewController
    {
        public ChannelActivitiesViewController(Context context)
        {
            super(context);
            setContentType(NetworkListScreen.ContentKind.Video);
        }

        @Override
        protected NetworkClient createClient()
        {
            // Built from channelId alone, so this tab does not read the loaded Channel.
            return new ActivityVideoLoader(channelId);
        }

        @Override
        protected GridAdapter setUp()
        {
            return new VideoAdapter()
            {
                @Override
                public void bindHolder(SwipeViewHolder holder, int position)
                {
                    super.bindHolder(holder, position);

                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                    // Rows within the loaded data get the activity text; any other position has it
                    // cleared to null. The cast assumes every data item is an APIActivityVideo.
                    videoViewHolder.getSecondaryView().setText(position < getDataSize() ? ((APIActivityVideo) getItemAt(position)).getActivitiesText() : null);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
                {
                    // Sends RecyclerView binding through bindHolder so the override above also
                    // runs for these rows.
                    bindHolder((SwipeViewHolder) holder, position);
                }
            };
        }

    }

    private class ChannelUploadsViewController extends ChannelContentViewController
    {
        public ChannelUploadsViewController(Context context)
        {
            super(context);
            setContentType(NetworkListScreen.ContentKind.Video);
        }

        @Override
        protected NetworkClient createClient()
        {
            // Reads the uploads playlist id from the loaded Channel's content details.
            return new PlaylistVideoLoader(channel.getContentDetails().getRelatedPlaylists().getUploads());
        }
    }

    private class ChannelPlaylistsViewController extends ChannelContentViewController
    {
        public ChannelPlaylistsViewController(Context context)
        {
            super(context);
            setContentType(NetworkListScreen.ContentKind.Playlist);
        }

        @Override
        protected NetworkClient createClient()
        {
            PlaylistLoader playlistLoader = new PlaylistLoader();
            // The playlist request is narrowed to this channel by its id.
            playlistLoader.getRequest().setChannelId(channelId);

            return playlistLoader;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab){}

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        showTabController(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
        // Only the view leaves the container; the controller stays cached in tabControllers for
        // the next selection.
        container.removeView(tabControllers[tab.getPosition()].getView());
    }

    @Override
    protected BarStyle preferedAppBarLayoutStyle()
    {
        return BarStyle.Translucent;
    }

    @Override
    public int preferedStatusBarStyleFlag()
    {
        // Returns 0 only while the header is transparent and more than half expanded; otherwise
        // the superclass value applies.
        if (headerTransparent && scrollFraction > 0.5)
            return 0;

        return super.preferedStatusBarStyleFlag();
    }

    private void showTabController(int position)
    {
        ChannelContentViewController controller = getTabController(position);
        // Inserting at the header's index places the list before the header among the container's
        // children, so the header draws on top of it.
        container.addView(controller.getView(), container.indexOfChild(header));

        alignListToHeader(controller.getRecyclerView());
    }

    private void alignListToHeader(RecyclerView list)
    {
        // Scrolls by -header.getY() minus the current offset, so the offset ends at
        // -header.getY(). Example: with the header at y = -200 and the list at offset 50, this
        // scrolls by 150, to offset 200.
        list.scrollBy(0, -(int) header.getY() - list.computeVerticalScrollOffset());
    }

    /**
     * While loading, the progress bar becomes the toolbar's right view. Afterwards the subscribe
     * button replaces it, except when channelId is null or equals the signed-in user's channel id;
     * in that case the now hidden progress bar stays in place.
     */
    private void setLoading(boolean loading)
    {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

        if (loading)
            getToolbar().setRightView(progressBar);
        else if (channelId != null && !channelId.equals(UserAuthManager.getInstance().getChannelId()))
            getToolbar().setRightView(subscribeButton);
    }

    @ColorInt
    private int getSubscribeIconColor(double scrollFraction)
    {
        // The theme colour only when the user is signed in and subscribed; otherwise the same
        // white-to-tint blend as the other toolbar icons.
        return UserAuthManager.getInstance().isSignIn() && SubscriptionManager.getInstance().isSubscribed(channelId)
                ? ResourceUtils.getColor(R.color.theme)
                : ColorUtils.blend(Color.WHITE, ResourceUtils.getColor(R.color.toolBarIconTint), 1 - scrollFraction);
    }

    /**
     * Creates and registers a position's controller through addViewController on first request
     * only; position must be 0 to 2, the array's size.
     */
    private ChannelContentViewController getTabController(int position)
    {
        if (tabControllers[position] == null)
        {
            switch (position)
            {
                case 0:
                    tabControllers[0] = new ChannelActivitiesViewController(getContext());
                    break;
                case 1:
                    tabControllers[1] = new ChannelUploadsViewController(getContext());
                    break;
                case 2:
                    tabControllers[2] = new ChannelPlaylistsViewController(getContext());
                    break;
            }

            addViewController(tabControllers[position]);
        }

        return tabControllers[position];
    }

    private void loadChannel()
    {
        if (channelId != null)
        {
            // A new loader on each call, with this fragment as listener, so the result arrives in
            // onSuccess or onError.
            channelLoader = new ChannelLoader(channelId);
            channelLoader.setListener(this);
            channelLoader.reload();
        }
    }

    private void showChannel()
    {
        if (channel != null)
        {
            header.setVisibility(View.VISIBLE);
            header.setChannel(channel);

            setLoading(false);

            // The app bar turns transparent with white icons and no divider so the banner shows
            // through behind it.
            getBaseAppBarLayout().setBackgroundColor(Color.TRANSPARENT);
            getBaseAppBarLayout().getToolbar().getSideMenuButton().setColorFilter(Color.WHITE);
            getBaseAppBarLayout().getToolbar().getBackButton().setColorFilter(Color.WHITE);
            getBaseAppBarLayout().getDivider().setVisibility(View.GONE);

            getToolbar().getTitleTextView().setText(channel.getSnippet().getTitle());
            // The title stays hidden until the header collapses; updateColors fades it in as
            // scrollFraction drops.
            getToolbar().getTitleTextView().setAlpha(0f);

            // Applies the expanded-state colours directly instead of reading any list's scroll
            // position.
            updateColors(1);

            // Set before updateStatusBarStyle so the flag logic already sees a transparent header.
            headerTransparent = true;
            updateStatusBarStyle();

            // Opens the first tab; later switches come through the tab layout's selection
            // callbacks.
            showTabController(0);
        }
        else
        {
            // A missing channel is reported through the error view as no results.
            onError(new Error(getString(R.string.no_results)));
        }
    }

    private void toggleSubscription()
    {
        // The runnable runs once the user is signed in. A subscribed channel needs confirmation
        // before unsubscribing, while subscribing starts at once; either way loading stays on
        // until a subscription broadcast arrives.
        UserAuthManager.getInstance().executeOnLogin(getActivity(), getString(R.string.login_require_to_subscribe), new Runnable() {
            @Override
            public void run()
            {
                if (SubscriptionManager.getInstance().isSubscribed(channelId))
                {
                    MessageDialog.createFromStrings(getContext(),
                            getContext().getString(R.string.unsubscribe_what_channel, channel.getSnippet().getTitle()),
                            getContext().getString(R.string.unsubscribe),
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setLoading(true);
                                    SubscriptionManager.getInstance().unsubscribe(channelId);
                                }
                            });
                }
                else
                {
                    setLoading(true);
                    SubscriptionManager.getInstance().subscribe(channelId);
                }
            }
        });
    }

    @Override
    public void onReady()
    {

    }

    @Override
    public void onFailed()
    {
        // The same transparent app bar styling as showChannel, without filling the header or
        // opening a tab.
        getBaseAppBarLayout().setBackgroundColor(Color.TRANSPARENT);
        getBaseAppBarLayout().getToolbar().getSideMenuButton().setColorFilter(Color.WHITE);
        getBaseAppBarLayout().getToolbar().getBackButton().setColorFilter(Color.WHITE);
        getBaseAppBarLayout().getDivider().setVisibility(View.GONE);

        getToolbar().getTitleTextView().setAlpha(0f);

        headerTransparent = true;
        updateStatusBarStyle();
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container)
    {
        this.container = new RelativeLayout(getContext());
        this.container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
            }
        });

        header = (ChannelBannerHeader) inflater.inflate(R.layout.channel_banner_header, null);
        header.setListener(this);
        // INVISIBLE rather than GONE keeps the header measured and laid out, so its height can be
        // used for list padding before the channel is shown.
        header.setVisibility(View.INVISIBLE);
        header.getTabLayout().addOnTabSelectedListener(this);

        this.container.addView(header);

        progressBar = new ProgressBar(getContext());
        progressBar.getIndeterminateDrawable().setColorFilter(ResourceUtils.getColor(R.color.theme), PorterDuff.Mode.MULTIPLY);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dpToPx(48), DeviceUtils.dpToPx(DeviceUtils.isTablet() ? 30 : 24)));
        // Runs before subscribeButton exists; the loading branch of setLoading uses only
        // progressBar.
        setLoading(true);

        int toolbarButtonSize = DeviceUtils.isTablet() ? 36 : 28;

        subscribeButton = new BaseImageButton(getContext(), ImageBuilder.fromResource(R.drawable.sm_subscriptions).scale(toolbarButtonSize, toolbarButtonSize).toDrawable());
        // Sharing the progress bar's layout params gives both views the same size in the toolbar's
        // right slot.
        subscribeButton.setLayoutParams(progressBar.getLayoutParams());
        // Starts with the expanded-state colour, fraction 1.
        subscribeButton.setColorFilter(getSubscribeIconColor(1));
        subscribeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleSubscription();
            }
        });

        errorView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.feed_info_textview, null);
        errorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) errorView.getLayoutParams()).setMargins(DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10));
        errorView.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) errorView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        this.container.addView(errorView);

        // A Channel set through setChannel takes priority over channelId and supplies the id
        // itself.
        if (channel == null)
            loadChannel();
        else
        {
            channelId = channel.getId();

            // A preset channel is shown after a 500 ms delay instead of during content creation.
            TaskRunner.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showChannel();
                }
            }, 500);
        }

        // One receiver listens for all four actions, so both success and failure of a subscription
        // change end loading; the single unregister in onDestroy removes all four registrations.
        BaseApplication.getInstance().registerReceiver(subscriptionReceiver, new IntentFilter("SubscriptionsAddedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionReceiver, new IntentFilter("SubscriptionsNotAddedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionReceiver, new IntentFilter("SubscriptionsRemovedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionReceiver, new IntentFilter("SubscriptionsNotRemovedEventIntent"));

        return this.container;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        BaseApplication.getInstance().unregisterReceiver(subscriptionReceiver);
    }

    @Override
    public void onError(Error error)
    {
        // The error text is centred in the container, and the toolbar title is made visible
        // because no header will show the name.
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error.getLocalizedMessage());

        getToolbar().getTitleTextView().setAlpha(1);

        setLoading(false);
    }

    @Override
    public void onSuccess(NetworkResponse<Channel> response)
    {
        // Null data makes showChannel report no results.
        channel = response.getData();

        showChannel();
    }

    public void setChannel(Channel channel)
    {
        // Must be set before content is created, or onCreateContent loads by channelId instead.
        this.channel = channel;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }
}
