/*
 * Common base for every YouTube call. A subclass supplies the request, a hook for the raw response
 * and a mapper to its result type; this class builds the request once, runs it, and routes success
 * or error. loadMore and reload start runRequest, which uses runInBackground to attach an OAuth
 * token when signed in and execute the same request object. It then calls handleResponse, where
 * list subclasses move the page token, before toResult, and hands a NetworkResponse to
 * handleSuccess. A 401 is retried once with reauthentication, and other failures become
 * handleError calls.
 */
package com.brasario.network.youtube;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;
import com.brasario.network.UserAuthManager;

import java.io.IOException;

public abstract class YouTubeClient<RQ extends YouTubeRequest<RS>, RS, D> extends NetworkClient<D> {

    /**
     * Shared by all clients in the process; only the YouTube service object is per instance.
     */
    private static final HttpTransport httpTransport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new JacksonFactory();

    private RQ request;
    private YouTube youtube;
    /**
     * Set on the first 401 and never cleared, so an instance retries with reauthentication at most
     * once in its lifetime.
     */
    private boolean authRetried = false;

    protected abstract D toResult(RS response);

    protected abstract RQ buildRequest() throws IOException;

    protected abstract void handleResponse(RS response);

    /**
     * reauthenticate is passed through to the token request, so the retry after a 401 can ask
     * UserAuthManager for a renewed token.
     */
    private void runRequest(final boolean reauthenticate) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                RS response;

                try {
                    response = fetchResponse(reauthenticate);
                    NetworkResponse<D> networkResponse = processResponse(response);

                    handleSuccess(networkResponse);
                } catch (GoogleJsonResponseException e) {
                    // Check if response is unauthorised and reauthenticate - avoid infinite loop with authRetried flag.
                    if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED && !authRetried) {
                        authRetried = true;
                        // Starts a new background run and returns; this run ends without calling
                        // handleError.
                        runRequest(true);
                    } else {
                        // The error text falls back from the details message to the HTTP status
                        // message to the raw content, taking the first that is non-empty. Example:
                        // details with an empty message and the status message "Forbidden" give
                        // "Forbidden".
                        String errorText = "";

                        if (e.getDetails() != null)
                            errorText = e.getDetails().getMessage();

                        if (errorText == null || errorText.length() == 0)
                            errorText = e.getStatusMessage();

                        if (errorText == null || errorText.length() == 0)
                            errorText = e.getContent();

                        handleError(new Error(errorText));
                    }
                } catch (UserAuthManager.AccessTokenRefreshException e) {
                    // User  will not be able to refresh token, so sign out.
                    UserAuthManager.getInstance().signOut();

                    // Sign-out happens before the error is reported, so error handlers see the
                    // signed-out state.
                    handleError(new Error(e.getLocalizedMessage()));
                } catch (Exception e) {
                    handleError(new Error(e.getLocalizedMessage()));
                }
            }
        });
    }

    private RS fetchResponse(boolean reauthenticate) throws Exception {
        // Detect for sign in
        if (UserAuthManager.getInstance().isSignIn()) {
            // Waits for a token when signed in; when not signed in, the request carries only the
            // API key.
            String token = UserAuthManager.getInstance().waitOnAccessToken(reauthenticate);
            getRequest().setOauthToken(token);
        }

        return getRequest().execute();
    }

    /**
     * handleResponse runs first, so pagination state is already updated even if toResult throws
     * afterwards.
     */
    protected NetworkResponse<D> processResponse(RS response) throws Exception {
        // Subclass specific - setup response, i.e pagination
        handleResponse(response);

        // Map response to results
        D result = toResult(response);
        return new NetworkResponse<>(result);
    }

    /**
     * Runs on the caller's thread, skips processResponse and the 401 retry, and returns the raw
     * response. The loaders above use it for their nested video-details calls.
     */
    public RS execute() throws Exception {
        return fetchResponse(false);
    }

    public YouTube getYouTube() {
        if (youtube == null) {
            // The initializer adds nothing to each HTTP request; authentication rides on the
            // request itself through the key and the OAuth token. The root URL comes from shared
            // preferences under url_api_root and defaults to the public googleapis host.
            youtube = new YouTube.Builder(httpTransport, jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) throws IOException {

                }
            }).setRootUrl(BaseApplication.getInstance().getSharedPreferences().getString("url_api_root", "https://www.googleapis.com/"))
                    .setApplicationName("youtube_app").build();
        }

        return youtube;
    }

    /**
     * Built once per instance and reused for every page, so setters applied in constructors or by
     * pagination persist across loads. The API key is ApiKeyCache's selected or random key at
     * build time. If buildRequest throws, request stays null, this returns null, and the next call
     * tries again.
     */
    public RQ getRequest() {
        if (request == null) {
            try {
                request = buildRequest();
                request.setKey(ApiKeyCache.getInstance().getSelectedOrRandom().getApiKey());
            } catch (Exception e) {

            }
        }

        return request;
    }

    @Override
    public boolean loadMore() {
        // The base class decides whether a load may start, and the request only runs when it
        // agrees.
        boolean startLoad = super.loadMore();
        if (startLoad) {
            runRequest(false);
        }
        return startLoad;
    }

    @Override
    public boolean reload() {
        boolean startReload = super.reload();
        if (startReload) {
            runRequest(false);
        }

        return startReload;
    }
}
