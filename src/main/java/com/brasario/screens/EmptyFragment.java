/*
 * A content screen with no content: it hides the toolbar's side menu button and returns an empty
 * view.
 */
package com.brasario.screens;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyFragment extends BaseContentFragment {
    @Override
    protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
        getBaseAppBarLayout().getToolbar().getSideMenuButton().setVisibility(View.GONE);
        return new View(getContext());
    }
}
