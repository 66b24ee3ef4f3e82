/*
 * Holds one FragmentStack per tab and the selected tab's index. It switches tabs by hiding the old
 * tab's top fragment and adding or showing the new one. getCurrentFragmentStack returns null until
 * setFragmentStacks has run.
 */
package com.brasario.activities;

import android.support.v4.app.FragmentTransaction;

import com.brasario.screens.BaseContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TabBasedActivity extends FragmentStackActivity {
    private List<FragmentStack> fragmentStacks = new ArrayList<>();
    private int currentTabIndex;

    @Override
    public FragmentStack getCurrentFragmentStack() {
        // Null while the list is empty, for example before setFragmentStacks;
        // FragmentStackActivity checks for that.
        return currentTabIndex < fragmentStacks.size() ? fragmentStacks.get(currentTabIndex) : null;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public FragmentStack getFragmentStackAtIndex(int index) {
        return fragmentStacks.get(index);
    }

    public List<FragmentStack> getFragmentStacks() {
        return fragmentStacks;
    }

    public void selectFragmentAtIndex(int index) {
        if (currentTabIndex != index) {
            BaseContentFragment prevFragment = getFragmentStackAtIndex(currentTabIndex).getTopFragment();
            BaseContentFragment fragment = getFragmentStackAtIndex(index).getTopFragment();
            setAdBannerOwner(fragment);
            if (fragment != null) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.hide(prevFragment);
                // A tab's top fragment is added to the manager the first time the tab is shown;
                // later selections only show it again.
                if (!fragment.isAdded())
                    trans.add(fragmentContainerId(), fragment);
                else
                    trans.show(fragment);
                trans.commitAllowingStateLoss();
                // The index changes before the status bar updates, which read the current stack's
                // top fragment.
                currentTabIndex = index;
                updateStatusBarHidden();
                updateStatusBarStyle();
            }
        }
    }

    public void setFragmentStacks(FragmentStack... fragmentStacks) {
        // Arrays.asList gives a fixed-size list over the array. The replace below drops whatever
        // the container held, such as a placeholder, and shows tab 0's top fragment.
        this.fragmentStacks = Arrays.asList(fragmentStacks);
        BaseContentFragment fragment = getFragmentStackAtIndex(0).getTopFragment();
        setAdBannerOwner(fragment);
        getSupportFragmentManager().beginTransaction().replace(fragmentContainerId(), fragment).commitAllowingStateLoss();
    }
}
