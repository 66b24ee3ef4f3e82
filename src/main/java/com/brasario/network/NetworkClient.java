package com.brasario.network;

import com.brasario.models.web.NetworkResponse;
import com.brasario.util.TaskRunner;

/**
 * Base of the clients that load pages of T in the background. Subclasses start their work when
 * reload() or loadMore() returns true and report through handleSuccess or handleError, from any
 * thread; the listener hears on the main thread. The response to a reload comes marked as
 * reloaded, so lists replace their items instead of appending.
 */
public abstract class NetworkClient<T> {
    private NetworkClientListener<T> listener;
    private volatile boolean loading;
    private volatile boolean reloading;
    private volatile boolean hasNext;
    private volatile String nextUrl;

    /**
     * Starts a load of the first page; always true.
     */
    public boolean reload() {
        loading = true;
        reloading = true;
        return true;
    }

    /**
     * Starts a load of the next page; false while a load runs or when there is no next page.
     */
    public boolean loadMore() {
        if (loading || !hasNext()) {
            return false;
        }
        loading = true;
        reloading = false;
        return true;
    }

    public boolean hasNext() {
        return hasNext;
    }

    protected void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isLoading() {
        return loading;
    }

    public NetworkClientListener<T> getListener() {
        return listener;
    }

    public void setListener(NetworkClientListener<T> listener) {
        this.listener = listener;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    /**
     * The web clients page by URL: an empty or null one means there is no next page.
     */
    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
        setHasNext(nextUrl != null && nextUrl.length() > 0);
    }

    protected void handleSuccess(final NetworkResponse<T> response) {
        if (reloading && response != null) {
            response.setReloaded(true);
        }
        runInForeground(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (getListener() != null) {
                    getListener().onSuccess(response);
                }
            }
        });
    }

    protected void handleError(final Error error) {
        runInForeground(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (getListener() != null) {
                    getListener().onError(error);
                }
            }
        });
    }

    protected void runInBackground(Runnable runnable) {
        TaskRunner.runInBackground(runnable);
    }

    protected void runInForeground(Runnable runnable) {
        TaskRunner.runOnMainThread(runnable);
    }
}
