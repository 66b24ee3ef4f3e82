/*
 * Main tabbed screen. onCreate shows an empty placeholder fragment, creates the WatchManager for
 * video playback and waits for the app configuration. Once the configuration loads or times out,
 * launch builds ads, the side menu, the tab stacks and the tab bar.
 * AppConfigManager.hasFullFunctionLevel decides between five tabs including Downloads and four
 * without it. While a video is embedded or maximized, pushes wait until it is minimized, and the
 * ad banner owner follows the video's mode.
 */
package com.brasario.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.ads.AdBannerOwnerListener;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.download.DownloadManager;
import com.brasario.drawer.DrawerMenu;
import com.brasario.feed.OAuthSignInScreen;
import com.brasario.feed.SubscriptionsView;
import com.brasario.network.UserAuthManager;
import com.brasario.screens.BaseContentFragment;
import com.brasario.screens.DownloadsFragment;
import com.brasario.screens.EmptyFragment;
import com.brasario.screens.MoreFragment;
import com.brasario.screens.PlaylistsFragment;
import com.brasario.screens.SearchFragment;
import com.brasario.settings.SettingsManager;
import com.brasario.sharing.ShareUtils;
import com.brasario.util.Connectivity;
import com.brasario.util.DeviceUtils;
import com.brasario.util.TaskRunner;
import com.brasario.upgrade.UpgradeManager;
import com.brasario.views.widgets.TabBar;
import com.brasario.watch.WatchManager;

public class MainActivity extends TabBasedActivity implements View.OnLayoutChangeListener, SubscriptionsView.Callbacks {
    private boolean sideMenuEnabled;
    /**
     * Side menu width as a fraction of the shorter screen side. For example, 0.8 × 1080 = 864 px
     * on a 1080 × 1920 phone; tablets use 0.5.
     */
    private float sideMenuWeight = DeviceUtils.isTablet() ? 0.5f : 0.8f;
    /**
     * Fragment waiting for the video to leave embedded or maximized mode; onVideoStatusChanged
     * pushes it, and a second push before then replaces it.
     */
    private BaseContentFragment fragmentPushOnMinimizingVideo;

    private RelativeLayout rootContainer, mainContainer;
    private LinearLayout tabContainer;
    private FrameLayout sideMenuContainer;
    private View maskView;
    private TabBar tabBar;
    private SubscriptionsView sideMenuViewController;
    private DrawerMenu sideMenuDataProvider;
    private WatchManager watchManager;

    private BroadcastReceiver configurationLoadedEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before launch(), which makes isLaunched true. If the timeout already launched
            // the screen, a later load does not count as launching and shows no share prompt.
            boolean launching = !isLaunched();
            launch();

            // The share prompt appears only on the successful config load that launches, and only
            // when no update is pending; the config reloads later check for updates again.
            if (!UpgradeManager.getInstance().checkForUpdate() && launching) {
                ShareUtils.promptUserForShare(MainActivity.this);
            }
        }
    };

    private BroadcastReceiver configurationTimeoutEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Launches also when loading times out, so the screen is built without a successful
            // load; launch does nothing if it has already run.
            launch();
        }
    };

    private BroadcastReceiver videoWatchStatusChangedEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private boolean isLaunched() {
        // The side menu data provider is created only in launch, so its presence marks a finished
        // launch.
        return sideMenuDataProvider != null;
    }

    private void launch() {
        if (!isLaunched()) {
            // Ads come first because setFragmentStacks below calls setAdBannerOwner, which needs
            // the banner holder.
            initAds();
            // The wallet needs the config; made now so a sign-in from here on earns its reward.
            TubeCoinManager.getInstance();

            sideMenuDataProvider = new DrawerMenu(this);
            sideMenuViewController = new SubscriptionsView(this);
            sideMenuViewController.setDrawerMenu(sideMenuDataProvider);
            sideMenuViewController.setListener(this);
            sideMenuViewController.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            sideMenuContainer.addView(sideMenuViewController.getView());

            // Tab 0 is always home; onSelectFragment and shouldReloadOnSessionChange rely on that
            // index.
            if (AppConfigManager.hasFullFunctionLevel()) {
                setFragmentStacks(new FragmentStack(sideMenuDataProvider.createDefaultFragment()),
                        new FragmentStack(new SearchFragment()),
                        new FragmentStack(new DownloadsFragment()),
                        new FragmentStack(new PlaylistsFragment()),
                        new FragmentStack(new MoreFragment()));
                tabBar.setupItems(new int[]{R.drawable.tab_home, R.drawable.tab_search, R.drawable.tab_download, R.drawable.tab_playlists, R.drawable.tab_more});
            } else {
                setFragmentStacks(new FragmentStack(sideMenuDataProvider.createDefaultFragment()),
                        new FragmentStack(new SearchFragment()),
                        new FragmentStack(new PlaylistsFragment()),
                        new FragmentStack(new MoreFragment()));
                tabBar.setupItems(new int[]{R.drawable.tab_home, R.drawable.tab_search, R.drawable.tab_playlists, R.drawable.tab_more});
            }
            tabBar.setOnSelectListener(new TabBar.SelectListener() {
                @Override
                public void onSelect(int index) {
                    selectFragmentAtIndex(index);
                }
            });

            // Starting offline opens tab 2, which is Downloads with full function and Playlists
            // otherwise.
            if (!Connectivity.isConnected()) selectFragmentAtIndex(2);
            // Registered on the application like the other receivers, and unregistered in
            // onDestroy only when launched.
            BaseApplication.getInstance().registerReceiver(videoWatchStatusChangedEventReceiver,
                    new IntentFilter("VideoWatchStatusChangedEventIntent"));
        }
    }

    @Override
    protected int fragmentContainerId() {
        return R.id.fragment_container;
    }

    public View getMaskView() {
        return maskView;
    }

    @Override
    protected boolean getStatusBarVisibility() {
        // Hidden while the side menu is open; once the watch manager exists, it must also allow
        // the overlay.
        boolean visible = !sideMenuEnabled && super.getStatusBarVisibility();
        return watchManager != null ? (visible & watchManager.canShowOverlay()) : visible;
    }

    public WatchManager getWatchManager() {
        return watchManager;
    }

    @Override
    public void hideSideMenu() {
        setSideMenuEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the video player, then closes an open side menu, and only then pops a
        // stack or reaches the double-press exit.
        if (!watchManager.onBackPressed()) {
            if (sideMenuEnabled)
                setSideMenuEnabled(false);
            else
                super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // super has already updated the status bar and sent the orientation broadcast; the watch
        // manager then adapts to the new orientation.
        watchManager.onSizeModeChanged(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        SettingsManager.getInstance();
        DownloadManager.init(this);

        rootContainer = findViewById(R.id.root_container);
        mainContainer = findViewById(R.id.main_container);
        sideMenuContainer = findViewById(R.id.side_menu_container);
        tabContainer = findViewById(R.id.tab_container);
        maskView = findViewById(R.id.mask_view);
        tabBar = findViewById(R.id.tab_bar);

        rootContainer.addOnLayoutChangeListener(this);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideMenuEnabled)
                    setSideMenuEnabled(false);
            }
        });

        // Placeholder so the container holds a fragment before launch; setFragmentStacks later
        // replaces it.
        getSupportFragmentManager().beginTransaction().add(fragmentContainerId(), new EmptyFragment()).commit();
        watchManager = new WatchManager(this, mainContainer);
        watchManager.init();

        // Receivers are registered before AppConfigManager.init starts loading, so the loaded or
        // timeout broadcast has a listener.
        BaseApplication.getInstance().registerReceiver(configurationLoadedEventReceiver, new IntentFilter("ConfigurationLoadedEventIntent"));
        BaseApplication.getInstance().registerReceiver(configurationTimeoutEventReceiver, new IntentFilter("ConfigurationTimeoutEventIntent"));
        AppConfigManager.init(this);
        PlaylistManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The side menu exists only once launched.
        if (isLaunched()) {
            sideMenuViewController.release();
            BaseApplication.getInstance().unregisterReceiver(videoWatchStatusChangedEventReceiver);
        }
        // The configuration receivers are registered in every onCreate, so they are unregistered
        // unconditionally.
        watchManager.release();
        BaseApplication.getInstance().unregisterReceiver(configurationLoadedEventReceiver);
        BaseApplication.getInstance().unregisterReceiver(configurationTimeoutEventReceiver);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when the root's width or height changed, not when it merely moved.
        if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
            // For example, a 1920 × 1080 landscape phone gets 0.8 × 1080 = 864 px.
            sideMenuContainer.getLayoutParams().width = (int) (sideMenuWeight * Math.min(right - left, bottom - top));

            // A landscape phone puts the tab bar beside the content with a fixed width. Tablets
            // and portrait phones stack it in a column with a fixed height.
            if ((right - left) > (bottom - top) && !DeviceUtils.isTablet()) {
                tabContainer.setOrientation(LinearLayout.HORIZONTAL);
                tabBar.setOrientation(LinearLayout.HORIZONTAL);
                tabBar.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tabBarWidthHorizontal), LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabContainer.setOrientation(LinearLayout.VERTICAL);
                tabBar.setOrientation(LinearLayout.VERTICAL);
                tabBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tabBarHeightPortrait)));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the app is in the background; onResume picks it up again.
        watchManager.onSuspend();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpgradeManager.getInstance().promptInstall();

        // Resumes only a watch manager that onPause suspended.
        if (watchManager.isSuspended()) watchManager.onResume();
    }

    @Override
    public void onSelectFragment(BaseContentFragment fragment, boolean isRootSubFragment) {
        // The side menu always targets the home tab. It switches to tab 0 first, makes the chosen
        // fragment that tab's new root, and closes the menu.
        if (getCurrentTabIndex() != 0)
            selectFragmentAtIndex(0);
        setAndPopToRootFragment(fragment);
        setSideMenuEnabled(false);
    }

    /**
     * Called when the video mode changes. The ad banner goes to the video's secondary panel on a
     * landscape tablet and to its embedded panel otherwise, and returns to the top fragment when
     * idle. setAdBannerOwner clears the banner in minimized and maximized modes.
     */
    public void onVideoStatusChanged() {
        updateStatusBarHidden();

        WatchManager.WatchMode mode = watchManager.getMode();
        if (mode == WatchManager.WatchMode.Embedded) {
            if (DeviceUtils.isTablet() && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                setAdBannerOwner(watchManager.getSecondaryPanel());
            } else {
                setAdBannerOwner(watchManager.getEmbeddedPanel());
            }
        } else if (mode == WatchManager.WatchMode.Idle)
            setAdBannerOwner(getTopFragment());

        // The mask is shown while a video is embedded or maximized; taps on it close an open side
        // menu.
        maskView.setVisibility(mode == WatchManager.WatchMode.Embedded || mode == WatchManager.WatchMode.Maximized ? View.VISIBLE : View.GONE);

        // Runs the push deferred by push() once the video has changed mode. Clearing the field
        // first makes it run only once, and lets push() hold the fragment again while the video
        // is still embedded or maximized.
        if (fragmentPushOnMinimizingVideo != null) {
            BaseContentFragment fragment = fragmentPushOnMinimizingVideo;
            fragmentPushOnMinimizingVideo = null;
            push(fragment);
        }
    }

    @Override
    public void push(BaseContentFragment fragment) {
        // With an embedded or maximized video, it animates the video down to minimized and keeps
        // the fragment for onVideoStatusChanged instead of pushing now.
        if (watchManager.getMode() != WatchManager.WatchMode.Minimized && watchManager.getMode() != WatchManager.WatchMode.Idle) {
            watchManager.animateToMode(WatchManager.WatchMode.Minimized);
            fragmentPushOnMinimizingVideo = fragment;
        } else
            super.push(fragment);
    }

    @Override
    public void selectFragmentAtIndex(int index) {
        super.selectFragmentAtIndex(index);
        // Marks only the tab button at the given index as selected, even when super ignored an
        // unchanged index.
        for (int i = 0; i < tabBar.getItems().length; i++)
            tabBar.getItems()[i].setSelected(i == index);
    }

    @Override
    public void setAdBannerOwner(AdBannerOwnerListener adBannerOwner) {
        // Minimized and maximized modes show no banner; idle and embedded pass the owner through.
        if (watchManager.getMode() != WatchManager.WatchMode.Minimized && watchManager.getMode() != WatchManager.WatchMode.Maximized) {
            super.setAdBannerOwner(adBannerOwner);
        } else
            super.setAdBannerOwner(null);
    }

    /**
     * Sets the state and fullscreen flag first, then animates. x is the menu width when opening,
     * truncated to whole pixels, and 0 when closing. The mask fades to alpha 0.2 or 0 over 300 ms.
     */
    public void setSideMenuEnabled(final boolean enabled) {
        sideMenuEnabled = enabled;
        updateStatusBarHidden();

        float x = enabled ? (int) (sideMenuWeight * Math.min(mainContainer.getWidth(), mainContainer.getHeight())) : 0;
        final float alpha = enabled ? 0.2f : 0;
        // The mask is made visible before the fade so the fade shows in both directions; after the
        // same 300 ms it is hidden again when closing.
        maskView.setVisibility(View.VISIBLE);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mainContainer, "x", x);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", alpha);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator, alphaAnimator);
        set.start();
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }, 300);


    }

    @Override
    public boolean shouldReloadOnSessionChange() {
        // && binds before ||. The result is true when signed out, or when the home tab holds at
        // most one fragment above its root.
        return !UserAuthManager.getInstance().isSignIn() || getCurrentTabIndex() == 0 && getCurrentFragmentStack().size() <= 2;
    }

    @Override
    public void signIn() {
        // Goes through push, so an embedded or maximized video is minimized first.
        push(new OAuthSignInScreen(this));
    }
}
