/*
 * Keeps the signed-in user's OAuth token and YouTube channel in memory and in shared preferences,
 * and drives sign-in, token refresh and sign-out. The single instance restores both from
 * preferences when the class is first used. A saved token without a usable channel signs the user
 * out; otherwise the channel is reloaded. exchangeForOAuthToken swaps an authorization code for a
 * token on a background call, stores it, then loads the channel, whose success runs any action
 * queued by executeOnLogin. waitOnAccessToken hands out an access token, first refreshing it under
 * a lock when it is expired or forced.
 */
package com.brasario.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.model.Channel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brasario.activities.FragmentStackActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.db.models.appconfig.DBAPIKey;
import com.brasario.util.DialogHelper;
import com.brasario.util.EventTracker;
import com.brasario.feed.OAuthSignInScreen;
import com.brasario.models.api.OAuthToken;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.youtube.ChannelLoader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserAuthManager {

    /**
     * Broadcast action names sent through the application context; receivers match on these
     * strings, so renaming one breaks them.
     */
    public static final String OAuthTokenLoadedEventIntent = "OAuthTokenLoadedEventIntent";
    /**
     * Boolean extra carried by the UserChannelLoadedEventIntent broadcast, true when no channel
     * was held before the load finished.
     */
    public static final String OAuthTokenLoadedEventIntentKeyNewLogin = "OAuthTokenLoadedEventIntentKeyNewLogin";
    public static final String OAuthTokenNotLoadedEventIntent = "OAuthTokenNotLoadedEventIntent";
    public static final String OAuthTokenRemovedEventIntent = "OAuthTokenRemovedEventIntent";
    public static final String UserChannelLoadedEventIntent = "UserChannelLoadedEventIntent";
    public static final String UserChannelLoadingEventIntent = "UserChannelLoadingEventIntent";

    /**
     * Preference keys for the persisted channel JSON and token JSON; changing them drops what
     * earlier runs saved.
     */
    private static final String SharedPreferenceKeyChannel = "com.tube.network.UserAuthManager.channel";
    private static final String SharedPreferenceKeyOAuth = "com.tube.network.UserAuthManager.oauth";
    /**
     * Sent as redirect_uri in the code exchange, so it must match the one used when the
     * authorization code was issued.
     */
    private static final String RedirectUrl = "http://127.0.0.1";
    /**
     * Default token endpoint; both token requests use the "url_token" preference instead when it
     * is set.
     */
    private static final String TokenExchangeUrl = "https://www.googleapis.com/oauth2/v4/token";
    private static final String UserAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_1 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12B410 Safari/600.1.4";

    /**
     * Created when the class is first touched, so the application instance and its preferences
     * must already exist by then.
     */
    private static final UserAuthManager ourInstance = new UserAuthManager();

    /**
     * Last channel loaded for the signed-in user; null when signed out or not yet loaded.
     */
    private Channel channel;
    /**
     * Once it has passed through parseOauthToken, its expires_in holds an absolute time in epoch
     * seconds rather than a lifetime.
     */
    private OAuthToken oauthToken;
    /**
     * Action queued by executeOnLogin; it runs once and is cleared after the next successful
     * channel load.
     */
    private Runnable runnableOnLogin;

    public UserAuthManager() {
        oauthToken = parseOauthToken(BaseApplication.getInstance().getSharedPreferences().getString(SharedPreferenceKeyOAuth, null));

        // Decode User Channel
        //////////////////////
        String channelString = BaseApplication.getInstance().getSharedPreferences().getString(SharedPreferenceKeyChannel, null);

        // A channel that fails to parse stays null, which the check below treats as a broken
        // sign-in.
        if (channelString != null) {
            try {
                JacksonFactory factory = new JacksonFactory();
                channel = factory.createJsonParser(channelString).parse(Channel.class);

            } catch (Exception e) {
                // do nothing
            }
        }
        //////////////////////
        if (isSignIn()) {
            // A token with no channel or no snippet is cleared through signOut; a complete one is
            // kept and refreshed through loadUserChannel.
            if (channel == null || channel.getSnippet() == null) {
                signOut();
            } else {
                loadUserChannel();
            }
        }
    }

    public static UserAuthManager getInstance() {
        return ourInstance;
    }

    private boolean isAccessTokenValid() {
        // Keeps a 10-second margin: with an expiry of E seconds, the token counts as invalid from
        // E - 10 on, so a request does not start with a token about to lapse. It is also false
        // when signed out.
        return isSignIn() && (System.currentTimeMillis() / 1000L) < (oauthToken.getExpiresIn() - 10);
    }

    private OAuthToken parseOauthToken(String json) {
        OAuthToken token = null;

        // A null string gives a null token, which means signed out.
        if (json != null) {
            JsonParser parser = new JsonParser();
            JsonObject mainObject = parser.parse(json).getAsJsonObject();
            try {
                // A missing or non-numeric expires_in throws here and is left as it was by the
                // catch below.
                long expiresInSeconds = mainObject.getAsJsonPrimitive("expires_in").getAsInt();
                // Values under 10000000 are taken as a lifetime, so 3600 read at time now becomes
                // now + 3600. Larger values, such as one already converted and saved, are kept, so
                // re-parsing stored JSON does not shift the expiry.
                if (expiresInSeconds < 10000000) {
                    // Small values are relative; turn them into an absolute expiry time in seconds
                    long currentTime = System.currentTimeMillis() / 1000L;
                    expiresInSeconds = expiresInSeconds + currentTime;
                }
                mainObject.add("expires_in", new JsonPrimitive(expiresInSeconds));
            } catch (Exception e) {
                // do nothing
            }
            token = new Gson().fromJson(mainObject, OAuthToken.class);
        }

        return token;
    }

    /**
     * Uses the stored refresh token to get a new access token, blocking on the POST, and merges
     * the reply into the current token. It needs a signed-in state, since a null token makes the
     * getRefreshToken call fail.
     */
    private void refreshOAuthToken() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // One lookup, so the client id and its secret come from the same key.
        DBAPIKey apiKey = ApiKeyCache.getInstance().getSelectedOrRandom();

        FormBody formBody = new FormBody.Builder()
                .add("client_id", apiKey.getClientId())
                .add("client_secret", apiKey.getClientSecret())
                .add("refresh_token", getOAuthToken().getRefreshToken())
                .add("grant_type", "refresh_token")
                .build();

        Request request = new Request.Builder()
                .url(BaseApplication.getInstance().getSharedPreferences().getString("url_token", UserAuthManager.TokenExchangeUrl))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("User-Agent", UserAgent)
                .method("POST", formBody)
                .build();

        // Synchronous call, unlike the enqueued code exchange; waitOnAccessToken relies on the
        // token being updated before this returns.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            OAuthToken token = parseOauthToken(response.body().string());
            updateOAuthToken(token);

        } else {
            // A non-2xx reply leaves the stored token unchanged and surfaces as an exception
            // carrying the HTTP status message.
            throw new Exception("Unable to refresh access token. " + response.message());
        }
    }


    /**
     * Written with commit, so the preference is on disk when this returns; the stored text is what
     * the constructor parses back on the next launch. A null token is stored as null, which
     * removes the key.
     */
    private void saveOAuthToken() {
        if (oauthToken != null) {
            BaseApplication.getInstance().getSharedPreferences().edit().putString(SharedPreferenceKeyOAuth, oauthToken.toString()).commit();
        } else {
            BaseApplication.getInstance().getSharedPreferences().edit().putString(SharedPreferenceKeyOAuth, null).commit();
        }
    }

    /**
     * Same pattern for the channel, whose toString gives the JSON that JacksonFactory reads back
     * in the constructor.
     */
    private void saveUserChannel() {
        if (channel != null) {
            try {
                BaseApplication.getInstance().getSharedPreferences().edit().putString(SharedPreferenceKeyChannel, channel.toString()).commit();
            } catch (Exception e) {
                // do nothing
            }
        } else {
            BaseApplication.getInstance().getSharedPreferences().edit().putString(SharedPreferenceKeyChannel, null).commit();
        }
    }

    /**
     * Assigns and persists in one step, so memory and preferences stay in step; the token has a
     * matching setter below.
     */
    private void setChannel(Channel channel) {
        this.channel = channel;
        saveUserChannel();
    }

    private void setOAuthToken(OAuthToken oauthToken) {
        this.oauthToken = oauthToken;
        saveOAuthToken();
    }

    /**
     * Changes the current token object in place rather than replacing it, so a non-null token must
     * already be held; used after a refresh.
     */
    private void updateOAuthToken(OAuthToken token) {
        this.oauthToken.update(token.getRefreshToken(), token.getAccessToken(), token.getExpiresIn(), token.getTokenType());
        saveOAuthToken();
    }

    /**
     * Trades an authorization code for a token without blocking. The outcome is reported by
     * broadcasting OAuthTokenLoadedEventIntent or OAuthTokenNotLoadedEventIntent, and the
     * callbacks run on an OkHttp worker thread.
     */
    public void exchangeForOAuthToken(String code) {
        OkHttpClient client = new OkHttpClient();
        DBAPIKey apiKey = ApiKeyCache.getInstance().getSelectedOrRandom();

        FormBody formBody = new FormBody.Builder()
                .add("code", code)
                .add("client_id", apiKey.getClientId())
                .add("client_secret", apiKey.getClientSecret())
                .add("redirect_uri", RedirectUrl)
                .add("grant_type", "authorization_code")
                .build();

        Request request = new Request.Builder()
                .url(BaseApplication.getInstance().getSharedPreferences().getString("url_token", UserAuthManager.TokenExchangeUrl))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("User-Agent", UserAgent)
                .method("POST", formBody)
                .build();

        client.newCall(request)
                .enqueue(new Callback() {
                    // Network failures report the exception message under the "error" extra.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Intent intent = new Intent(OAuthTokenNotLoadedEventIntent);
                        intent.putExtra("error", e.getLocalizedMessage());
                        BaseApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            OAuthToken oauthToken = parseOauthToken(responseString);
                            // The token is stored before the broadcast, so receivers already see
                            // isSignIn true; the channel load follows and later sends its own
                            // broadcasts.
                            setOAuthToken(oauthToken);
                            BaseApplication.getInstance().sendBroadcast(new Intent(OAuthTokenLoadedEventIntent));
                            EventTracker.sendEvent(EventTracker.EventCategory.login, "User logged in");
                            loadUserChannel();
                        } else {
                            // HTTP error replies use the same action and "error" extra as network
                            // failures, carrying the status message.
                            Intent intent = new Intent(OAuthTokenNotLoadedEventIntent);
                            intent.putExtra("error", response.message());
                            BaseApplication.getInstance().sendBroadcast(intent);
                        }

                    }
                });
    }

    public void executeOnLogin(Activity context, Runnable runnable) {
        executeOnLogin(context, null, runnable);
    }

    /**
     * Runs the action at once when a token exists. Otherwise it shows the login dialog with a
     * callback that queues the action for the next successful channel load; a later call
     * overwrites an action still queued.
     */
    public void executeOnLogin(Activity context, String message, final Runnable runnable) {
        if (isSignIn()) {
            runnable.run();
        } else {
            DialogHelper.showLoginDialog(context, message, new Runnable() {
                @Override
                public void run() {
                    UserAuthManager.this.runnableOnLogin = runnable;
                }
            });
        }
    }

    public String getAccessToken() {
        return oauthToken != null ? oauthToken.getAccessToken() : null;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channel != null ? channel.getId() : null;
    }

    public OAuthToken getOAuthToken() {
        return oauthToken;
    }

    /**
     * Checks only that a token exists, not that it is unexpired; waitOnAccessToken handles expiry.
     */
    public boolean isSignIn() {
        return getOAuthToken() != null;
    }

    public void loadUserChannel() {

        ChannelLoader channelLoader = new ChannelLoader(true);
        channelLoader.setListener(new NetworkClientListener<Channel>() {
            @Override
            public void onSuccess(NetworkResponse<Channel> networkResponse) {
                // True when no channel was held yet, as right after a fresh code exchange; the
                // startup reload only runs with a channel present, so it reports false.
                boolean newLogin = UserAuthManager.this.channel == null;
                setChannel(networkResponse.getData());
                Intent intent = new Intent(UserChannelLoadedEventIntent);
                intent.putExtra(OAuthTokenLoadedEventIntentKeyNewLogin, newLogin);
                BaseApplication.getInstance().sendBroadcast(intent);

                // The queued action runs after the channel is stored and announced, then is
                // cleared so it runs once.
                if (runnableOnLogin != null) {
                    runnableOnLogin.run();
                    runnableOnLogin = null;
                }
            }

            @Override
            public void onError(Error error) {
                // Load failures are only logged: no broadcast follows the loading one, and the
                // queued action stays queued.
                Log.e("UserAuthManager", "Unable  to load channel info");
            }
        });

        // Sent before the reload so listeners can show progress.
        BaseApplication.getInstance().sendBroadcast(new Intent(UserChannelLoadingEventIntent));
        channelLoader.reload();
    }

    public void signIn(Context context) {
        // Only a FragmentStackActivity can show the sign-in screen; any other context does
        // nothing.
        if (context instanceof FragmentStackActivity) {
            FragmentStackActivity activity = (FragmentStackActivity) context;
            OAuthSignInScreen signInScreen = new OAuthSignInScreen(context);
            activity.push(signInScreen);
        }
    }

    public void signOut() {
        // Clears channel then token in preferences, deselects the API keys and removes all WebView
        // cookies before announcing the removal.
        setChannel(null);
        setOAuthToken(null);
        ApiKeyCache.getInstance().deselectAll();
        CookieManager.getInstance().removeAllCookie();
        BaseApplication.getInstance().sendBroadcast(new Intent(OAuthTokenRemovedEventIntent));
        EventTracker.sendEvent(EventTracker.EventCategory.login, "Logged Out");
    }

    public String waitOnAccessToken() throws Exception {
        return waitOnAccessToken(false);
    }

    /**
     * Locked on this instance, so concurrent callers wait for one refresh instead of each posting
     * their own. Any refresh failure, including being signed out, is rethrown as
     * AccessTokenRefreshException; the call blocks on the network when a refresh is needed.
     */
    public String waitOnAccessToken(boolean forceLoad) throws AccessTokenRefreshException {
        synchronized (this) {
            if (!isAccessTokenValid() || forceLoad) {
                try {
                    refreshOAuthToken();
                } catch (Exception e) {
                    throw new AccessTokenRefreshException(e.getLocalizedMessage(), e);
                }
            }

            // A reply without an access token still counts as failure.
            String token = getOAuthToken().getAccessToken();
            if (token == null) {
                throw new AccessTokenRefreshException("Unable to refresh access token");
            }
            return getAccessToken();
        }
    }

    /**
     * Checked exception for callers of waitOnAccessToken, keeping the underlying cause when there
     * is one.
     */
    public static class AccessTokenRefreshException extends Exception {
        public AccessTokenRefreshException(String message) {
            super(message);
        }

        public AccessTokenRefreshException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
