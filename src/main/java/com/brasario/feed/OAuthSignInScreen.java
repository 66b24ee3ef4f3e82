/*
 * Runs an OAuth sign-in in a WebView and closes the screen when the sign-in flow reports back.
 * createView loads the consent page with the selected client id and a local redirect address, and
 * registers a broadcast receiver. Navigations pass through handleRedirectUrl, which takes the
 * authorization code out of the redirect and hands it to UserAuthManager. The receiver pops the
 * screen once a result arrives. onExit unregisters that receiver, so createView must have run
 * before onExit.
 */
package com.brasario.feed;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.network.UserAuthManager;

public class OAuthSignInScreen extends BaseView
{
    private WebView webView;

    public OAuthSignInScreen(Context context) {
        super(context);
    }

    @Override
    public String getTabTitle() {
        return getContext().getString(R.string.sign_in);
    }

    /**
     * Cookies are saved with the call that fits the OS level: sync is stopped below Lollipop, and
     * the cookie store is flushed from Lollipop on.
     */
    @Override
    protected void onExit()
    {
        super.onExit();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        } else {
            CookieManager.getInstance().flush();
        }
        BaseApplication.getInstance().unregisterReceiver(channelLoadedReceiver);
    }

    @Override
    protected View createView()
    {
        webView = new WebView(getContext());
        // Both overloads go through handleRedirectUrl; the request-based one acts only on Lollipop
        // and later. Returning true keeps the WebView from loading the redirect address itself.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && handleRedirectUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                return handleRedirectUrl(url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 8_1 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12B410 Safari/600.1.4");

        // The url_consent preference can override the consent address. The query asks for an
        // authorization code with offline access and two encoded scopes, and sends the browser
        // back to the local address that handleRedirectUrl looks for.
        webView.loadUrl(BaseApplication.getInstance().getSharedPreferences().getString("url_consent", "https://accounts.google.com/o/oauth2/v2/auth") + "?" +
                        "client_id="+ ApiKeyCache.getInstance().getSelectedOrRandom().getClientId() +
                        "&redirect_uri=http%3A%2F%2F127.0.0.1" +
                        "&access_type=offline" +
                        "&response_type=code" +
                        "&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fyoutube.force-ssl%20https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.email");

        // A failed code exchange closes the screen as well.
        IntentFilter filter = new IntentFilter(UserAuthManager.UserChannelLoadedEventIntent);
        filter.addAction(UserAuthManager.OAuthTokenNotLoadedEventIntent);
        BaseApplication.getInstance().registerReceiver(channelLoadedReceiver, filter);

        return webView;
    }

    // catches the local redirect and exchanges the returned authorization code for a token
    private boolean handleRedirectUrl(String url)
    {
        boolean handled = false;
        final String REDIRECT_URL_PREFIX = "127.0.0.1/?code=";
        int startIndex = url.indexOf(REDIRECT_URL_PREFIX);

        if(startIndex >= 0) {
            handled = true;
            startIndex += REDIRECT_URL_PREFIX.length();
            String authCode = url.substring(startIndex);

            UserAuthManager.getInstance().exchangeForOAuthToken(authCode);
        }

        return handled;
    }

    /**
     * Handles both the channel-loaded and the token-not-loaded broadcasts; an error extra is shown
     * as a toast, and the screen is popped either way.
     */
    private BroadcastReceiver channelLoadedReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("error")) {
                Toast.makeText(context, intent.getStringExtra("error"), Toast.LENGTH_LONG).show();
            }
            getFragmentStackActivity().pop();
        }
    };
}
