/*
 * Keeps one in-memory list of the signed-in user's channel subscriptions and announces each change
 * by broadcast. A SubscriptionLoader fetches every page, and loading restarts whenever
 * UserAuthManager broadcasts that the user channel has loaded. The token-removed broadcast
 * detaches the loader and empties the list. subscribe and unsubscribe run insert and delete
 * clients and change the list only on success. isSubscribed answers false until all pages of a
 * load have arrived.
 */
package com.brasario.network.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.api.services.youtube.model.Subscription;
import com.brasario.application.BaseApplication;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManager implements NetworkClientListener<List<Subscription>> {
    /**
     * Built at class initialization, so the constructor registers receivers and may start loading
     * on first use of the class, which needs BaseApplication's instance to exist.
     */
    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Reset to false when a load starts. It becomes true only after the last page arrives, and
     * stays false after a load error.
     */
    private boolean loaded;

    /**
     * The loader currently paging. Its listener is set to null whenever it is replaced or dropped,
     * so pages from a loader that was replaced are no longer delivered here.
     */
    private SubscriptionLoader subscriptionListClient;

    private BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSubscriptions();
        }
    };

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dropping the loader also stops pending page requests, since the delayed runnable
            // checks for null.
            if (subscriptionListClient != null) {
                subscriptionListClient.setListener(null);
                subscriptionListClient = null;
            }
            // A new list is assigned rather than the old one cleared, so callers holding the old
            // list keep its contents.
            subscriptions = new ArrayList<>();
        }
    };

    private SubscriptionManager() {
        BaseApplication.getInstance().registerReceiver(loadedReceiver, new IntentFilter(UserAuthManager.UserChannelLoadedEventIntent));
        BaseApplication.getInstance().registerReceiver(clearReceiver, new IntentFilter(UserAuthManager.OAuthTokenRemovedEventIntent));
        // A channel load announced before this first use is not heard, so a signed-in user's
        // subscriptions load here.
        loadSubscriptions();
    }

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks each subscription's resource channel id against channelId; a null channelId never
     * matches.
     */
    public boolean isSubscribed(String channelId) {
        if (!isLoaded()) {
            return false;
        }

        for (Subscription sub : getSubscriptions()) {
            if (sub.getSnippet().getResourceId().getChannelId().equals(channelId)) {
                return true;
            }
        }

        return false;
    }

    public void loadSubscriptions() {
        // When no user is signed in, nothing happens and loaded keeps its value.
        if (UserAuthManager.getInstance().isSignIn()) {
            if (subscriptionListClient != null) {
                subscriptionListClient.setListener(null);
            }

            // The loading broadcast goes out before loaded is reset and the new loader starts.
            BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsLoadingEventIntent"));

            loaded = false;

            subscriptionListClient = new SubscriptionLoader();
            subscriptionListClient.setListener(this);
            subscriptionListClient.reload();
        }
    }

    public void subscribe(String channelId) {
        // The new subscription is added at the front of the list, unless isSubscribed already
        // finds its channel. Before loading has finished isSubscribed is false, so the entry is
        // added without that check.
        SubscriptionInserter inserter = new SubscriptionInserter(channelId);
        inserter.setListener(new NetworkClientListener<Subscription>() {
            @Override
            public void onSuccess(NetworkResponse<Subscription> response) {
                Subscription sub = response.getData();

                if (!isSubscribed(sub.getSnippet().getResourceId().getChannelId())) {
                    subscriptions.add(0, sub);
                }

                BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsAddedEventIntent"));
            }

            @Override
            public void onError(Error error) {
                BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsNotAddedEventIntent"));
            }
        });

        inserter.reload();
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void unsubscribe(String channelId) {
        // Only the first subscription for the channel is deleted. If none matches, no request is
        // made and no broadcast is sent.
        for (final Subscription sub : subscriptions) {
            if (sub.getSnippet().getResourceId().getChannelId().equals(channelId)) {
                SubscriptionDeleteClient deleteClient = new SubscriptionDeleteClient(sub.getId());
                deleteClient.setListener(new NetworkClientListener<Void>() {
                    @Override
                    public void onSuccess(NetworkResponse<Void> response) {
                        // Removes the object captured when the request was made. If the list has
                        // been replaced meanwhile, the new list is searched instead.
                        subscriptions.remove(sub);
                        BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsRemovedEventIntent"));
                    }

                    @Override
                    public void onError(Error error) {
                        BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsNotRemovedEventIntent"));
                    }
                });
                deleteClient.reload();
                break;
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onError(Error error) {
        // A failed page sends the same loaded broadcast as a full load but leaves loaded false,
        // and paging stops.
        BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsLoadedEventIntent"));
    }

    @Override
    public void onSuccess(NetworkResponse<List<Subscription>> response) {
        // A reloaded response starts a new list from its data; any other page is appended. For
        // pages of 50 and 30 entries, the list ends with 80.
        if (response.isReloaded()) {
            subscriptions = response.getData();
        }
        else {
            subscriptions.addAll(response.getData());
        }

        // keep paging until every subscription page has been fetched
        if(subscriptionListClient.hasNext()) {
            // The next page is requested after 100 ms on the calling thread's looper, unless a
            // sign-out has dropped the loader meanwhile. loaded is set only once no page is left.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (subscriptionListClient != null) {
                        subscriptionListClient.loadMore();
                    }
                }
            }, 100);
        }
        else {
            loaded = true;
            BaseApplication.getInstance().sendBroadcast(new Intent("SubscriptionsLoadedEventIntent"));
        }
    }
}
