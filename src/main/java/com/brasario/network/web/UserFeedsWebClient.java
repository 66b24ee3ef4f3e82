/*
 * Loads a signed-in user's feed through the user_feeds script. The chosen feed kind is sent to the
 * script as a lowercase name, the native HTTP function is built with cookies turned on, and each
 * returned feed element is decoded as a SubscriptionWebVideo whatever the kind.
 */
package com.brasario.network.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brasario.models.web.SubscriptionWebVideo;

import java.io.IOException;
import java.util.List;

public class UserFeedsWebClient<T> extends WebClient<T> {
    public static enum Type {
        Subscriptions,
        Recommended,
        WatchLater,
    }

    public UserFeedsWebClient(Type type) {
        this.type = type;
    }

    private Type type;

    @Override
    protected void createRhinoContext() throws IOException {
        super.createRhinoContext();

        // The name is the constant lowercased, so WatchLater becomes watchlater and Recommended
        // becomes recommended.
        getScope().put("type", getScope(), type.toString().toLowerCase());
    }

    @Override
    protected List<String> javascriptPaths() {
        List<String> list = super.javascriptPaths();
        list.add("user_feeds");
        return list;
    }

    /**
     * Passed to the native HTTP function each time a context is built.
     */
    @Override
    protected boolean shouldUseCookies() {
        return true;
    }

    @Override
    protected List parseJsonArray(JsonArray jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<SubscriptionWebVideo>>() {}.getType());
    }

    @Override
    public boolean reload() {
        return super.reload();
    }

    @Override
    public boolean loadMore() {
        return super.loadMore();
    }
}
