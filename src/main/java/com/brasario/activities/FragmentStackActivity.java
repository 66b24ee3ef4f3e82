/*
 * Keeps a back stack of content fragments and turns push, pop and reset into fragment transactions
 * on the stack that getCurrentFragmentStack supplies. Pushing hides the old top and adds the new
 * one. Popping removes the top and shows the one under it. A reset removes every stacked fragment
 * and adds a new root. Each of these hands the ad banner to the fragment that becomes visible,
 * then recomputes status bar visibility and style, which read the new top fragment.
 */
package com.brasario.activities;

import android.support.v4.app.FragmentTransaction;

import com.brasario.R;
import com.brasario.feed.BaseView;
import com.brasario.screens.BaseContentFragment;
import com.brasario.screens.ControllerScreen;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentStackActivity extends BaseActivity {
    /**
     * Ordered list of fragments with the root at index 0 and the top at the end. getTopFragment
     * and pop throw on an empty list, and the activity's pop always leaves at least the root.
     */
    public class FragmentStack {
        private List<BaseContentFragment> fragments;

        public FragmentStack(BaseContentFragment rootFragment) {
            fragments = new ArrayList<>();
            fragments.add(rootFragment);
        }

        public BaseContentFragment getFragment(int index) {
            return fragments.get(index);
        }

        /**
         * Returns the live list, not a copy, so callers that change it change the stack.
         */
        public List<BaseContentFragment> getFragments() {
            return fragments;
        }

        public BaseContentFragment getTopFragment() {
            return fragments.get(fragments.size() - 1);
        }

        public BaseContentFragment pop() {
            return fragments.remove(fragments.size() - 1);
        }

        public void push(BaseContentFragment fragment) {
            fragments.add(fragment);
        }

        /**
         * Empties the list and makes the given fragment its only entry, so size is 1 afterwards.
         */
        public void setAndPopToRootFragment(BaseContentFragment fragment) {
            fragments.clear();
            fragments.add(fragment);
        }

        public int size() {
            return fragments.size();
        }
    }

    /**
     * May return null, for example before a subclass has built its stacks; back handling and
     * status bar style here check for that.
     */
    public abstract FragmentStack getCurrentFragmentStack();

    @Override
    protected int getStatusBarStyleFlag() {
        // Uses the top fragment's preferred flag. Falls back to the base light flag when there is
        // no stack or no top fragment.
        if (getCurrentFragmentStack() == null)
            return super.getStatusBarStyleFlag();
        else {
            BaseContentFragment fragment = getCurrentFragmentStack().getTopFragment();
            return fragment == null || !(fragment instanceof BaseContentFragment) ? super.getStatusBarStyleFlag() :
                    fragment.preferedStatusBarStyleFlag();
        }
    }

    public BaseContentFragment getTopFragment() {
        return getCurrentFragmentStack().getTopFragment();
    }

    @Override
    public void onBackPressed() {
        // The root is never popped. Back on the root, or before the stacks exist, falls through to
        // the base double-press exit.
        if (getCurrentFragmentStack() != null && getCurrentFragmentStack().size() > 1)
            pop();
        else
            super.onBackPressed();
    }

    /**
     * Example: with [A, B, C], C is removed from the manager and the list, and B, at index size -
     * 2 = 1, is shown. The banner owner moves to B before the list changes. A stack of size 1
     * leaves everything unchanged.
     */
    public void pop() {
        if (getCurrentFragmentStack().size() > 1) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            BaseContentFragment fragment = getCurrentFragmentStack().getTopFragment();
            BaseContentFragment prevFragment = getCurrentFragmentStack().getFragments().get(getCurrentFragmentStack().size() - 2);
            setAdBannerOwner(prevFragment);

            getCurrentFragmentStack().pop();
            trans.remove(fragment);
            trans.show(prevFragment);

            // commitAllowingStateLoss lets the transaction commit even after the activity state
            // was saved; in that case it is not kept in the saved state.
            trans.commitAllowingStateLoss();
            // Runs after the pop so the status bar methods read the new top fragment.
            updateStatusBarHidden();
            updateStatusBarStyle();
        }
    }

    public void push(BaseContentFragment fragment) {
        // The old top is read before the push, since afterwards getTopFragment returns the new
        // fragment.
        BaseContentFragment topFragment = getCurrentFragmentStack().getTopFragment();
        setAdBannerOwner(fragment);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.fragment_push_enter, R.anim.fragment_push_exit);
        getCurrentFragmentStack().push(fragment);

        trans.hide(topFragment);
        trans.add(R.id.fragment_container, getCurrentFragmentStack().getTopFragment());
        trans.commitAllowingStateLoss();
        updateStatusBarHidden();
        updateStatusBarStyle();
    }

    /**
     * Wraps the view in a new ControllerScreen and pushes that screen through push, so subclass
     * overrides of push apply.
     */
    public void push(BaseView baseView) {
        ControllerScreen screen = new ControllerScreen();
        screen.setContentController(baseView);
        push(screen);
    }

    /**
     * Every fragment in the list, root included, is removed from the manager before the list is
     * reset to hold only the new fragment.
     */
    public void setAndPopToRootFragment(BaseContentFragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        setAdBannerOwner(fragment);

        for (BaseContentFragment stackedFragment : getCurrentFragmentStack().getFragments())
            trans.remove(stackedFragment);

        getCurrentFragmentStack().setAndPopToRootFragment(fragment);
        trans.add(R.id.fragment_container, getCurrentFragmentStack().getTopFragment());

        trans.commitAllowingStateLoss();
        updateStatusBarHidden();
        updateStatusBarStyle();
    }
}
