/*
 * Tests UserAuthManager's sign-in end to end. A consent code is fetched over HTTP the way the
 * sign-in WebView would get it, then exchanged for a token. Outcomes are observed through
 * broadcasts: setUp registers one receiver that appends each action, with any error extra, to the
 * broadcasts list, and the tests wait on that list. Covered are loading the user's channel and
 * subscriptions, subscribing and unsubscribing, one token refresh after a rejected access token,
 * sign-out when the refresh also fails, and the announcement of an unknown code.
 */
package com.brasario.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasario.AppHost;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.youtube.ChannelLoader;
import com.brasario.network.youtube.SubscriptionManager;
import com.google.api.services.youtube.model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sign-in, token refresh and subscriptions against the sign-in and video API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserAuthManagerTest {
    /**
     * Each entry is the broadcast action, or "action: error" when the intent carries an "error"
     * extra; JUnit builds a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app config brings the API keys, as at the app's start.
        AppHost.loadConfig();
        // Three actions come from UserAuthManager constants; the three subscription actions are
        // literal strings, so they must match exactly what is broadcast or the waits below never
        // end.
        IntentFilter filter = new IntentFilter(UserAuthManager.UserChannelLoadedEventIntent);
        filter.addAction(UserAuthManager.OAuthTokenNotLoadedEventIntent);
        filter.addAction(UserAuthManager.OAuthTokenRemovedEventIntent);
        filter.addAction("SubscriptionsLoadedEventIntent");
        filter.addAction("SubscriptionsAddedEventIntent");
        filter.addAction("SubscriptionsRemovedEventIntent");
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Appends rather than replaces, so a test can check for one action among all that
                // were sent during sign-in.
                broadcasts.add(intent.getAction() + (intent.hasExtra("error") ? ": " + intent.getStringExtra("error") : ""));
            }
        }, filter);
    }

    /** The consent page, as the sign-in screen's WebView opens it, answers with a code at the redirect address. */
    public static String consentCode(String email) throws Exception {
        // The consent address is the stored "url_consent" setting plus the client id of the
        // selected, or else a random, API key; the redirect target is the loopback address, so the
        // code comes back in a redirect header.
        String consent = BaseApplication.getInstance().getSharedPreferences().getString("url_consent", null)
                + "?client_id=" + ApiKeyCache.getInstance().getSelectedOrRandom().getClientId()
                + "&redirect_uri=http%3A%2F%2F127.0.0.1&access_type=offline&response_type=code&scope=youtube";
        // Redirects are turned off so the approve response's Location header can be read instead
        // of being followed to the loopback address.
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String page;
        try (Response response = http.newCall(new Request.Builder().url(consent).build()).execute()) {
            page = response.body().string();
        }
        // The address appears percent-encoded in the page's link, so "@" becomes "%40" before
        // matching; the capture stops at the closing quote of href.
        Matcher link = Pattern.compile("href=\"(approve\\?email=" + email.replace("@", "%40") + "[^\"]*)\"").matcher(page);
        // On no match the whole page is the failure message, showing which accounts it offered.
        assertTrue(page, link.find());
        // The link is relative, so it is joined to the consent address up to its last slash, and
        // the HTML entity "&amp;" is decoded; a link "approve?a=1&amp;b=2" becomes that directory
        // plus "approve?a=1&b=2".
        String approve = consent.substring(0, consent.lastIndexOf('/') + 1) + link.group(1).replace("&amp;", "&");
        try (Response response = http.newCall(new Request.Builder().url(approve).build()).execute()) {
            String location = response.header("Location");
            return location.substring(location.indexOf("127.0.0.1/?code=") + "127.0.0.1/?code=".length());
        }
    }

    private void signIn() throws Exception {
        UserAuthManager.getInstance().exchangeForOAuthToken(consentCode("ann@example.com"));
        // The channel-loaded broadcast is the last step of sign-in that the tests wait for.
        AppHost.waitFor("the user's channel", 10000, () -> broadcasts.contains(UserAuthManager.UserChannelLoadedEventIntent));
    }

    @Test
    public void signInExchangesTheCodeAndLoadsChannelAndSubscriptions() throws Exception {
        signIn();
        UserAuthManager auth = UserAuthManager.getInstance();
        assertTrue(auth.isSignIn());
        assertEquals("Ann Cooks", auth.getChannel().getSnippet().getTitle());

        SubscriptionManager subscriptions = SubscriptionManager.getInstance();
        // Subscriptions load on their own after sign-in, so readiness is polled through isLoaded
        // rather than waited for as a broadcast.
        AppHost.waitFor("the subscriptions", 10000, subscriptions::isLoaded);
        assertTrue(subscriptions.isSubscribed("UCbobRides"));
        assertFalse(subscriptions.isSubscribed("UCdanCodes"));

        subscriptions.subscribe("UCdanCodes");
        // Subscribing runs asynchronously; the added broadcast must arrive before isSubscribed
        // reflects the change.
        AppHost.waitFor("the subscription", 10000, () -> broadcasts.contains("SubscriptionsAddedEventIntent"));
        assertTrue(subscriptions.isSubscribed("UCdanCodes"));
        subscriptions.unsubscribe("UCdanCodes");
        AppHost.waitFor("the unsubscription", 10000, () -> broadcasts.contains("SubscriptionsRemovedEventIntent"));
        assertFalse(subscriptions.isSubscribed("UCdanCodes"));
    }

    @Test
    public void aRejectedTokenIsRefreshedOnceAndAFailedRefreshSignsOut() throws Exception {
        signIn();
        UserAuthManager auth = UserAuthManager.getInstance();
        // Kept to check that the refresh issues a new access token but leaves the refresh token as
        // it was.
        String refresh = auth.getOAuthToken().getRefreshToken();
        // The server no longer knows the access token, though it has not expired here.
        auth.getOAuthToken().update(null, "revoked", System.currentTimeMillis() / 1000 + 3600, "Bearer");

        // Built with the boolean constructor, which here loads the signed-in user's own channel, a
        // request that carries the access token.
        ChannelLoader mine = new ChannelLoader(true);
        final List<Object> results = new ArrayList<>();
        // Success records the channel title and failure records the Error itself, so the list
        // shows both the order and the kind of each outcome.
        mine.setListener(new NetworkClientListener<Channel>() {
            @Override
            public void onSuccess(NetworkResponse<Channel> response) {
                results.add(response.getData().getSnippet().getTitle());
            }

            @Override
            public void onError(Error error) {
                results.add(error);
            }
        });
        mine.reload();
        // Exactly one result that is the title means the rejected token was refreshed and the
        // request retried, instead of the error reaching the listener.
        AppHost.waitFor("the channel", 10000, () -> results.size() == 1);
        assertEquals("Ann Cooks", results.get(0));
        assertNotEquals("revoked", auth.getAccessToken());
        assertEquals(refresh, auth.getOAuthToken().getRefreshToken());

        // The first argument, left null before, is now set to a value the server does not know, so
        // the refresh itself is expected to fail.
        auth.getOAuthToken().update("unknown", "revoked", System.currentTimeMillis() / 1000 + 3600, "Bearer");
        ChannelLoader again = new ChannelLoader(true);
        // Reusing the first listener makes the second outcome land at index 1 of the same results
        // list.
        again.setListener(mine.getListener());
        again.reload();
        AppHost.waitFor("the error", 10000, () -> results.size() == 2);
        assertTrue(results.get(1) instanceof Error);
        // A failed refresh ends the session: the manager is signed out and the token-removed
        // broadcast was sent.
        assertFalse(auth.isSignIn());
        assertTrue(broadcasts.contains(UserAuthManager.OAuthTokenRemovedEventIntent));
    }

    @Test
    public void aRejectedCodeIsAnnounced() throws Exception {
        // A code the server does not know; the only broadcast expected is the failure.
        UserAuthManager.getInstance().exchangeForOAuthToken("4/not-a-code");
        AppHost.waitFor("the failure", 10000, () -> !broadcasts.isEmpty());
        // Compared with startsWith because the entry may end with ": " and the error extra.
        assertTrue(broadcasts.get(0), broadcasts.get(0).startsWith(UserAuthManager.OAuthTokenNotLoadedEventIntent));
    }
}
