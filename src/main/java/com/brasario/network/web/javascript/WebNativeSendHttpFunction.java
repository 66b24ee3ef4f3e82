package com.brasario.network.web.javascript;

import android.webkit.CookieManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * The scripts' HTTP call: nativeSendHttpRequest(url [, method [, body]]) sends the request on the
 * calling (background) thread and returns {status, text, url}, url being the address after
 * redirects. A body is sent form-encoded. With cookies on, the cookies that the WebView keeps for
 * the address (the web login's) go with the request.
 */
public class WebNativeSendHttpFunction extends BaseFunction {

    public interface DebugCallback {
        void onResponseAvailable(String responseText);
    }

    private static final String UserAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_1 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12B410 Safari/600.1.4";
    private static final OkHttpClient client = new OkHttpClient();

    private final boolean useCookies;
    private final DebugCallback debugCallback;

    public WebNativeSendHttpFunction(boolean useCookies, DebugCallback debugCallback) {
        this.useCookies = useCookies;
        this.debugCallback = debugCallback;
    }

    private static String argument(Object[] args, int index, String fallback) {
        return args.length > index && args[index] != null && !Undefined.isUndefined(args[index]) ? Context.toString(args[index]) : fallback;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        String url = argument(args, 0, null);
        String method = argument(args, 1, "GET");
        String body = argument(args, 2, null);

        Request.Builder builder = new Request.Builder().url(url).header("User-Agent", UserAgent);
        if (useCookies) {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                builder.header("Cookie", cookies);
            }
        }
        if (body != null) {
            builder.method(method, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body));
        } else {
            builder.method(method, null);
        }

        try (Response response = client.newCall(builder.build()).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (debugCallback != null) {
                debugCallback.onResponseAvailable(text);
            }

            Scriptable result = cx.newObject(scope);
            result.put("status", result, response.code());
            result.put("text", result, text);
            result.put("url", result, response.request().url().toString());
            return result;
        } catch (IOException e) {
            throw Context.reportRuntimeError("HTTP request failed: " + e.getMessage());
        }
    }
}
