/*
 * Shows a sign-in web page in a WebView with JavaScript enabled and an iPhone Safari user agent.
 * The base address comes from the shared preference url_service_login, falling back to the Google
 * ServiceLogin address, and the fixed query in Url is appended to it. The activity result is set
 * to OK as soon as the content is built, whether or not sign-in completes.
 */
package com.brasario.activities;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.screens.BaseContentFragment;

public class WebLoginActivity extends FragmentBaseActivity {

    /**
     * Mobile Safari user agent sent by the WebView in place of its default one.
     */
    private static final String UserAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_1 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12B410 Safari/600.1.4";
    /**
     * Query string only; it begins with '?', so the base address it is appended to must carry no
     * query of its own.
     */
    private static final String Url = "?" +
            "continue=http%3A%2F%2Fm.youtube.com%2Fsignin%3F" +
            "app%3Dm%26action_handle_signin%3Dtrue%26next%3Dhttp%253A%252F%252Fm.youtube.com%252F%253F" +
            "rdm%253D1hu3wd5kv%26hl%3Den%26feature%3Dblazerbootstrap&passive=true&hl=en&service=youtube&ltmpl=mobile&uilel=3";

    @Override
    protected BaseContentFragment createFragment() {
        return new WebLoginFragment();
    }

    public static class WebLoginFragment extends BaseContentFragment {

        private WebView webView;

        @Override
        protected String getTitle() {
            return getString(R.string.sign_in);
        }

        @Override
        protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
            getActivity().setResult(Activity.RESULT_OK);
            webView = new WebView(getContext());
            // Setting an empty WebViewClient keeps link navigation inside this WebView instead of
            // handing it to an external browser.
            webView.setWebViewClient(new WebViewClient() {

            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString(UserAgent);
            // A stored url_service_login replaces only the base; the appended query stays the same
            // either way.
            webView.loadUrl(BaseApplication.getInstance().getSharedPreferences().getString("url_service_login", "https://accounts.google.com/ServiceLogin") + Url);
            return webView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
