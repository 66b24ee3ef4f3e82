/*
 * Drives the side menu's sections and rows from a DrawerMenu: setDrawerMenu builds the
 * ChannelAdapter, createView puts it in a RecyclerView inside a SwipeRefreshLayout, and row taps
 * become fragments handed to the Callbacks listener. Broadcast receivers, registered once the view
 * is created, rebuild the subscription section or reset the menu when a user signs in or the OAuth
 * token is removed. setDrawerMenu and setListener must run before setUp or any tap, since adapter,
 * drawerMenu and listener are dereferenced without null checks.
 */
package com.brasario.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.drawer.DrawerMenu;
import com.brasario.network.UserAuthManager;
import com.brasario.screens.BaseContentFragment;
import com.brasario.dialog.MessageDialog;
import com.brasario.adapter.ChannelAdapter;
import com.brasario.adapter.SectionedAdapter.Position;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

/**
 * The subscription sidebar menu
 */
public class SubscriptionsView extends BaseView {

    /**
     * Created in setDrawerMenu; holds the section list and the highlighted row.
     */
    private ChannelAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Source of the sections, the default position and the fragment for each row.
     */
    private DrawerMenu drawerMenu;
    private Callbacks listener;

    public SubscriptionsView(Context context) {
        super(context);
    }

    /**
     * Implemented by the host for what the menu cannot do itself: start sign-in, swap the shown
     * fragment and close the side menu; shouldReloadOnSessionChange decides whether a session
     * change also returns to the default fragment.
     */
    public interface Callbacks {
        public void signIn();
        public boolean shouldReloadOnSessionChange();
        public void onSelectFragment(BaseContentFragment fragment, boolean isRoot);
        public void hideSideMenu();
    }

    /**
     * The highlight only moves when drawerMenu returns a fragment for the position, so a row
     * without one leaves the previous row highlighted, and the menu is hidden in every case.
     * Example: tapping section 0, row 0 while signed out calls signIn and then still asks
     * drawerMenu for that row's fragment.
     */
    private boolean onRowSelected(Position position) {
        // A tap on the already selected row only hides the menu
        if (!adapter.isSelectedAt(position)) {
            switch (position.getSectionIndex()) {
                case 0:
                    switch (position.getItemIndex()) {
                        case 0:
                            // The first row of the first section needs a signed-in user
                            if (!UserAuthManager.getInstance().isSignIn()) {
                                listener.signIn();
                            }
                            break;
                    }
                    break;
            }
            // New row selected, create relevant fragment if possible
            BaseContentFragment fragment = drawerMenu.createFragment(position);
            if (fragment != null) {
                listener.onSelectFragment(fragment, false);
                adapter.selectItemAt(position);
            }
        }
        listener.hideSideMenu();
        return true;
    }

    public void setDrawerMenu(DrawerMenu drawerMenu) {
        this.drawerMenu = drawerMenu;
        // The adapter's hooks send row taps to onRowSelected and the row action button to the
        // sign-out confirmation.
        adapter = new ChannelAdapter(drawerMenu.getSections()) {
            @Override
            protected void onItemClicked(Position position) {
                onRowSelected(position);
            }

            @Override
            protected void onItemActionClicked(Position position) {
                // The action does something only when signed in and on the first row of the first
                // section, where the dialog's Runnable signs out through UserAuthManager.
                if (UserAuthManager.getInstance().isSignIn()) {
                    if (position.matches(0, 0)) {
                        // Sign out
                        MessageDialog.createFromResources(getContext(), R.string.sign_out_warning, R.string.sign_out, new Runnable() {
                            @Override
                            public void run() {
                                UserAuthManager.getInstance().signOut();
                            }
                        });
                    }
                }
            }
        };
        // Starts with the row that drawerMenu names as default highlighted.
        adapter.selectItemAt(drawerMenu.createDefaultPosition());
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    /**
     * Reloads the sections so rows that depend on the session are rebuilt; when the listener asks,
     * also moves back to the default row and shows its fragment as a root.
     */
    public void setUp() {
        adapter.setSections(drawerMenu.getSections());
        if (listener.shouldReloadOnSessionChange()) {
            adapter.selectItemAt(drawerMenu.createDefaultPosition());
            listener.onSelectFragment(drawerMenu.createDefaultFragment(), true);
        }
    }

    /**
     * Replaces only section index 1 and redraws the whole list; the adapter's section list must be
     * mutable and hold at least two sections, or set throws.
     */
    public void updateSubscriptionSection() {
        adapter.getSections().set(1, drawerMenu.createSubscriptionSection());
        adapter.notifyDataSetChanged();
    }

    /**
     * Added, not added, removed, not removed and loaded events all rebuild the subscription
     * section.
     */
    private BroadcastReceiver subscriptionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSubscriptionSection();
        }
    };

    private BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Only a channel load flagged as a new login resets the menu; other channel loads change
     * nothing.
     */
    private BroadcastReceiver userChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(UserAuthManager.OAuthTokenLoadedEventIntentKeyNewLogin, false)) {
                setUp();
            }
        }
    };

    /**
     * A removed OAuth token always resets the menu through setUp.
     */
    private BroadcastReceiver oauthRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUp();
        }
    };

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Five filters share one receiver; Android keeps each registration, and the single
        // unregisterReceiver call later removes them all.
        BaseApplication.getInstance().registerReceiver(subscriptionsReceiver, new IntentFilter("SubscriptionsAddedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionsReceiver, new IntentFilter("SubscriptionsNotAddedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionsReceiver, new IntentFilter("SubscriptionsRemovedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionsReceiver, new IntentFilter("SubscriptionsNotRemovedEventIntent"));
        BaseApplication.getInstance().registerReceiver(subscriptionsReceiver, new IntentFilter("SubscriptionsLoadedEventIntent"));
        BaseApplication.getInstance().registerReceiver(loadingReceiver, new IntentFilter("SubscriptionsLoadingEventIntent"));
        BaseApplication.getInstance().registerReceiver(userChannelReceiver, new IntentFilter(UserAuthManager.UserChannelLoadedEventIntent));
        BaseApplication.getInstance().registerReceiver(oauthRemovedReceiver, new IntentFilter(UserAuthManager.OAuthTokenRemovedEventIntent));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();

        BaseApplication.getInstance().unregisterReceiver(subscriptionsReceiver);
        BaseApplication.getInstance().unregisterReceiver(loadingReceiver);
        BaseApplication.getInstance().unregisterReceiver(userChannelReceiver);
        BaseApplication.getInstance().unregisterReceiver(oauthRemovedReceiver);

        // Clearing the adapter relies on createView having run so that recyclerView is set.
        recyclerView.setAdapter(null);
    }

    @Override
    protected View createView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new SlideInDownAnimator());
        // Redraws from notifyDataSetChanged appear at once, while inserted rows slide in over 10
        // ms.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setAddDuration(10);

        swipeRefresh = new SwipeRefreshLayout(getContext());
        swipeRefresh.addView(recyclerView);
        // The swipe layout only wraps the list; disabled, a pull-down never starts a refresh.
        swipeRefresh.setEnabled(false);
        return swipeRefresh;
    }
}
