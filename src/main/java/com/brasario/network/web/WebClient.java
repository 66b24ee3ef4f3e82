/*
 * Runs scripted network loads. Each reload or loadMore builds a fresh JavaScript context on a
 * background thread, defines native HTTP and HTML-to-JSON functions, evaluates the scripts named
 * by javascriptPaths, calls one named function and parses the JSON string it returns. A successful
 * result holding a feed object goes to parseJsonObject, and a feeds array goes to parseJsonArray
 * along with paging state. A failure or any exception goes to handleError. Subclasses extend
 * createRhinoContext by calling super first and then adding variables, append script names, and
 * override the parse hooks and function names.
 */
package com.brasario.network.web;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.JavascriptManager;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;
import com.brasario.network.web.javascript.WebNativeHtmlToJsonFunction;
import com.brasario.network.web.javascript.WebNativeSendHttpFunction;
import com.brasario.util.TaskRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public abstract class WebClient<T> extends NetworkClient<T> implements WebNativeSendHttpFunction.DebugCallback {

    /**
     * Replaced on every load by createRhinoContext. getContext and getScope return whatever the
     * latest load built.
     */
    private Context context;
    private ScriptableObject scope;
    /**
     * One-shot: cleared after the first response text it receives.
     */
    private TestingListener testingListener;

    private void addNativeJSFunctions(ScriptableObject scope) {
        // DONTENUM keeps the native functions out of property enumeration. shouldUseCookies is
        // read here, on each context build.
        scope.defineProperty("nativeSendHttpRequest", new WebNativeSendHttpFunction(shouldUseCookies(), this), ScriptableObject.DONTENUM);
        scope.defineProperty("nativeHtmlToJson", new WebNativeHtmlToJsonFunction(), ScriptableObject.DONTENUM);
    }

    /**
     * Expects a JSON object with a boolean success field. True passes result on, and false turns
     * message into an error. Any exception, such as non-JSON text or a missing field, also ends in
     * handleError.
     */
    private void handleJavascriptResponse(String responseText) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(responseText).getAsJsonObject();
            boolean success = jsonObject.getAsJsonPrimitive("success").getAsBoolean();
            if (success) {
                handleSuccess(parseJSResult(jsonObject.getAsJsonObject("result")));
            } else {
                handleError(new Error(jsonObject.getAsJsonPrimitive("message").getAsString()));
            }
        } catch (Exception e) {
            handleError(new Error(e));
        }
    }

    /**
     * A feed object takes precedence over a feeds array, and with neither the response carries
     * null. nextUrl is overwritten only when present, so an earlier value stays while hasNext
     * turns false.
     */
    private NetworkResponse parseJSResult(JsonObject jsonObject) throws Exception {
        NetworkResponse networkResponse = null;
        JsonObject feedObject = jsonObject.getAsJsonObject("feed");
        if (feedObject != null) {
            networkResponse = new NetworkResponse(parseJsonObject(feedObject));
        } else {
            JsonArray feedsArray = jsonObject.getAsJsonArray("feeds");
            if (feedsArray != null) {
                JsonPrimitive nextUrlPrimitive = jsonObject.getAsJsonPrimitive("nextUrl");
                if (nextUrlPrimitive != null) {
                    setNextUrl(nextUrlPrimitive.getAsString());
                }
                // A page without a next URL is the last one.
                setHasNext(nextUrlPrimitive != null);
                networkResponse = new NetworkResponse(parseJsonArray(feedsArray));
            } else {
                networkResponse = new NetworkResponse(null);
            }
        }

        return networkResponse;
    }

    protected void createRhinoContext() throws IOException {
        context = Context.enter();
        // Level -1 selects interpreted mode, which avoids generating JVM bytecode that Android
        // cannot load.
        context.setOptimizationLevel(-1);

        scope = context.initStandardObjects();
        addNativeJSFunctions(scope);
        // The site the scripts read.
        scope.put("siteRoot", scope, BaseApplication.getInstance().getSharedPreferences().getString("url_site", "https://www.youtube.com/"));

        // The base names utils and network come first and subclasses append theirs. The bodies are
        // combined and evaluated as one script.
        List<String> javascriptPaths = javascriptPaths();
        String[] javascriptArray = javascriptPaths.toArray(new String[javascriptPaths.size()]);
        context.evaluateString(scope, JavascriptManager.getInstance().combineBodies(javascriptArray), "javascript", 1, null);
    }

    /**
     * Looks up a global function by name and calls it with the scope as this. The script must
     * return a string; otherwise the cast fails and the load reports an error.
     */
    protected final String executeJSFunction(String func, Object... params) {
        Function function = (Function) scope.get(func, scope);
        return (String) function.call(context, scope, scope, params);
    }

    /**
     * Name of the script function that loadMore calls with the next URL. reload calls
     * functionOfReload with no arguments.
     */
    protected String functionOfLoadMore() {
        return "loadMore";
    }

    protected String functionOfReload() {
        return "reload";
    }

    public Context getContext() {
        return context;
    }

    public ScriptableObject getScope() {
        return scope;
    }

    protected List<String> javascriptPaths() {
        List<String> list = new ArrayList<String>();
        list.add("utils");
        list.add("network");
        return list;
    }

    @Override
    public boolean loadMore() {
        // Background work starts only when the base class accepts the request; otherwise false is
        // returned.
        if (super.loadMore()) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fresh context for each page means all scripts are evaluated again
                        // every time.
                        createRhinoContext();
                        String response = executeJSFunction(functionOfLoadMore(), getNextUrl());
                        handleJavascriptResponse(response);
                    } catch (Exception e) {
                        handleError(new Error(e));
                    } finally {
                        Context.exit();
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResponseAvailable(final String responseText) {
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (testingListener != null) {
                    testingListener.onResponseTextReturned(responseText);
                    testingListener = null;
                }
            }
        });
    }

    /**
     * These default hooks return null, so a feed or feeds result yields a null payload unless a
     * subclass overrides them.
     */
    @SuppressWarnings("unchecked")
    protected List parseJsonArray(JsonArray jsonArray) {
        return null;
    }

    protected Object parseJsonObject(JsonObject jsonObject) {
        return null;
    }

    @Override
    public boolean reload() {
        if (super.reload()) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        createRhinoContext();
                        // reload passes no arguments, unlike loadMore.
                        String response = executeJSFunction(functionOfReload());
                        handleJavascriptResponse(response);
                    } catch (Exception e) {
                        Log.i("Rhino", String.valueOf(e.getLocalizedMessage()));
                        handleError(new Error(e));
                    } finally {
                        // Pairs with Context.enter in createRhinoContext on this same background
                        // thread.
                        Context.exit();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void setTestingListener(TestingListener testingListener) {
        this.testingListener = testingListener;
    }

    protected boolean shouldUseCookies() {
        return false;
    }

    public static interface TestingListener {
        public void onResponseTextReturned(String responseText);
    }
}
