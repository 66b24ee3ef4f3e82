package com.brasario.feed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.brasario.activities.BaseActivity;
import com.brasario.activities.FragmentStackActivity;
import com.brasario.screens.BaseContentFragment;
import com.brasario.screens.ControllerScreen;

/**
 * Base view class that comprises an android view, and receives life-cycle events for registering / unregistering receivers
 */
public abstract class BaseView {

    private final Context context;
    private View view;

    public BaseView(Context context) {
        this.context = context;
    }

    /**
     * The view is created before receivers are registered, so fields set in createView exist when
     * a receiver first fires.
     */
    private void setUpView() {
        view = createView();
        registerReceivers();
        onEnter();
    }

    /**
     * Receivers are registered only when the view is first created, so release expects getView to
     * have run.
     */
    public final void release() {
        onExit();
        unregisterReceivers();
    }

    public BaseActivity getBaseActivity() {
        // The context must be a BaseActivity; any other context throws ClassCastException.
        return (BaseActivity)getContext();
    }

    public FragmentStackActivity getFragmentStackActivity() {
        return getBaseActivity() instanceof FragmentStackActivity ? (FragmentStackActivity)getBaseActivity() : null;
    }

    public BaseContentFragment getOwningFragment() {
        // Get owning fragment, nullable
        FragmentStackActivity activity = getFragmentStackActivity();

        if (activity != null) {
            // Only the top fragment counts, and only when its controller is this instance;
            // otherwise null.
            if (activity.getTopFragment() instanceof ControllerScreen) {
                ControllerScreen fragment = (ControllerScreen)activity.getTopFragment();

                if (fragment != null && fragment.getController() == this) {
                    return fragment;
                }
            }
        }

        return null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the view, creating it on first use
     */
    public View getView() {
        // The first call creates the view and registers receivers; later calls return the same
        // view.
        if (view == null) {
            setUpView();
        }
        return view;
    }

    /**
     * Tab heading; none by default
     */
    public String getTabTitle() {
        return null;
    }

    /**
     * The view to show on a header; none by default
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * Register receivers for content, called once the view is created
     */
    protected void registerReceivers() {

    }

    /**
     * Unregister receivers for content, called on release
     */
    protected void unregisterReceivers() {

    }

    /**
     * Called once the view is created (first getView, from the hosting fragment's content)
     */
    protected void onEnter() {

    }

    /**
     * Called on release, when the hosting fragment is destroyed
     */
    protected void onExit() {

    }

    /**
     * Called when the hosting fragment resumes
     */
    public void onResume() {

    }

    /**
     * Called when the hosting fragment pauses
     */
    public void onPause() {

    }

    /**
     * Create the view
     */
    protected abstract View createView();

    /**
     * Override to intercept layout of the ad banner
     */
    public void onLayoutAdBanner(AdView banner) {

    }
}
