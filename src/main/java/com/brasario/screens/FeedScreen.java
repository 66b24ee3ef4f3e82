/*
 * Shows a video grid for one user feed type, read from the fragment arguments under
 * "userFeedType", through a FeedView that loads with a UserFeedsWebClient. When a response
 * arrives, each SubscriptionWebVideo that lacks a channel title gets one, taken from videos
 * already listed or from the user's subscriptions, before the base view receives the data. A
 * LOGIN_REQUIRED error opens the web login activity, and a successful return from it reloads the
 * feed. The loadAll flag, set from outside, decides whether the adapter hides video details.
 */
package com.brasario.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.api.services.youtube.model.Subscription;
import com.brasario.R;
import com.brasario.activities.WebLoginActivity;
import com.brasario.adapter.GridAdapter;
import com.brasario.adapter.VideoAdapter;
import com.brasario.feed.BaseView;
import com.brasario.feed.SearchResultsView;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.SubscriptionWebVideo;
import com.brasario.network.NetworkClient;
import com.brasario.network.youtube.SubscriptionManager;
import com.brasario.network.web.UserFeedsWebClient;
import com.brasario.util.StringUtils;

import java.util.List;

public class FeedScreen extends BaseTabFragment {
    /**
     * The adapter reads this through shouldHideDetails each time it asks, rather than copying it
     * when the adapter is built.
     */
    private boolean loadAll;

    public class FeedView extends SearchResultsView {
        private boolean loginRequested;

        public FeedView(Context context) {
            super(context);
        }

        @Override
        protected NetworkClient createClient() {
            return createWebClient();
        }

        @Override
        protected GridAdapter setUp() {
            // An anonymous adapter subclass, so the hide-details decision follows the enclosing
            // screen's loadAll flag.
            return new VideoAdapter() {
                @Override
                protected boolean shouldHideDetails() {
                    return FeedScreen.this.loadAll;
                }
            };
        }

        /**
         * Each call reads the feed type again from the fragment arguments.
         */
        protected UserFeedsWebClient createWebClient() {
            return new UserFeedsWebClient(FeedScreen.this.getFeedType());
        }

        @Override
        public void onError(Error error) {
            // Compares the message text exactly. The login activity is launched at most once per
            // FeedView; later LOGIN_REQUIRED errors only show the localized message.
            if ("LOGIN_REQUIRED".equals(error.getMessage())) {
                // The base handler receives the localized text, not the raw code.
                error = new Error(FeedScreen.this.getString(R.string.web_login_required));
                if (!this.loginRequested) {
                    this.loginRequested = true;
                    // Request code 106 links this launch to the reload in onActivityResult.
                    FeedScreen.this.startActivityForResult(new Intent(FeedScreen.this.getBaseActivity(), WebLoginActivity.class), 106);
                }
            }
            super.onError(error);
        }

        @Override
        public void onSuccess(NetworkResponse response) {
            // The response data must be a list of SubscriptionWebVideo, because it is cast without
            // a check. Titles are filled before super.onSuccess, so the items the base view gets
            // already carry them.
            for (SubscriptionWebVideo video : (List<SubscriptionWebVideo>) response.getData()) {
                FeedScreen.this.fillChannelTitle(video);
            }
            super.onSuccess(response);
        }
    }

    @Override
    protected BaseView createController() {
        FeedView view = new FeedView(getContext());
        // Marks the view as showing video items.
        view.setContentType(FeedView.ContentKind.Video);
        return view;
    }

    /**
     * Only a video with a non-empty title and an empty channel title is changed. The first pass
     * copies the channel title of the first listed SubscriptionWebVideo whose thumbnail id equals
     * this one, even if that title is itself empty.
     */
    public void fillChannelTitle(SubscriptionWebVideo video) {
        String channelTitle;
        if (StringUtils.isEmpty(video.getChannelTitle()) && !StringUtils.isEmpty(video.getTitle())) {
            for (Object item : getViewController().getItems()) {
                if (item instanceof SubscriptionWebVideo) {
                    String thumbnailId = ((SubscriptionWebVideo) item).getChannelThumbnailId();
                    channelTitle = ((SubscriptionWebVideo) item).getChannelTitle();
                    if (thumbnailId != null && thumbnailId.equals(video.getChannelThumbnailId())) {
                        video.setChannelTitle(channelTitle);
                        return;
                    }
                }
            }
            // fall back to the user's subscriptions, matched by thumbnail URL
            for (Subscription subscription : SubscriptionManager.getInstance().getSubscriptions()) {
                String thumbnailUrl = subscription.getSnippet().getThumbnails().getDefault().getUrl();
                // indexOf > 0 rejects both a missing id (-1) and an id found at position 0. For
                // example, the id "abc" counts when the URL holds "/abc/" after its first
                // character, but not when the URL begins with "abc".
                if (video.getChannelThumbnailId() != null && thumbnailUrl.indexOf(video.getChannelThumbnailId()) > 0) {
                    video.setChannelTitle(subscription.getSnippet().getTitle());
                    return;
                }
            }
        }
    }

    public void setLoadAll(boolean loadAll) {
        this.loadAll = loadAll;
    }

    public UserFeedsWebClient.Type getFeedType() {
        // Returns null if no such argument was stored. The cast fails if the value stored there is
        // some other type.
        return (UserFeedsWebClient.Type) getArguments().getSerializable("userFeedType");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106: returning from the web login started in onError
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            // A cancelled login does not reload the feed.
            getViewController().reload();
        }
    }
}
