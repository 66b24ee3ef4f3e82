/*
 * Shows a single Twitter login button inside a fragment. When sign-in succeeds, it starts tweet
 * composition through SharingManager and closes the activity. The activity builds the fragment in
 * createFragment and keeps a reference to it. The login flow returns through the activity's
 * onActivityResult, which must pass the result on to the fragment's button so the SDK callback
 * fires. On failure a short toast is shown and the screen stays open.
 */
package com.brasario.activities;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.screens.BaseContentFragment;
import com.brasario.sharing.SharingManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginActivity extends FragmentBaseActivity {

    /**
     * Assigned in createFragment; onActivityResult assumes both this fragment and its button
     * already exist.
     */
    private TwitterLoginFragment fragment;

    @Override
    protected BaseContentFragment createFragment() {
        fragment = new TwitterLoginFragment();
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Pass the activity result to the login button.
        fragment.twitterLoginButton.onActivityResult(requestCode, resultCode, intent);
    }

    public static class TwitterLoginFragment extends BaseContentFragment {

        /**
         * Package-visible so the enclosing activity can forward activity results to it; assigned
         * in onCreateContent.
         */
        TwitterLoginButton twitterLoginButton;

        @Override
        protected String getTitle() {
            return getString(R.string.sign_in);
        }

        @Override
        protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Centers the wrap-content button inside the full-screen layout.
            linearLayout.setGravity(Gravity.CENTER);

            twitterLoginButton = new TwitterLoginButton(getContext());
            twitterLoginButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // The tweet composer is started with this fragment's context before the login
                    // screen is closed.
                    SharingManager.getInstance().composeTweet(getContext());
                    getBaseActivity().finish();
                }

                @Override
                public void failure(TwitterException exception) {
                    // On failure the activity is not finished, so the user can press the button
                    // again.
                    Toast.makeText(TwitterLoginFragment.this.getContext()
                            , TwitterLoginFragment.this.getString(R.string.login_to_twitter_failed)
                            , Toast.LENGTH_SHORT)
                            .show();
                }
            });

            linearLayout.addView(twitterLoginButton);
            return linearLayout;
        }
    }
}
