/*
 * A screen base whose controller is a NetworkListScreen: both getters narrow the inherited
 * controller to that type. Once the content view is built, the controller gets the stored title
 * flag and starts a reload.
 */
package com.brasario.screens;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.feed.BaseView;
import com.brasario.feed.NetworkListScreen;

public abstract class BaseTabFragment extends ControllerScreen
{
    private boolean showTitle;

    public void setShowTitle(boolean showTitle)
    {
        this.showTitle = showTitle;
    }

    public NetworkListScreen getViewController()
    {
        return (NetworkListScreen) super.getController();
    }

    public boolean isShowTitle()
    {
        return showTitle;
    }

    @Override
    public BaseView getController()
    {
        return this.getViewController();
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container)
    {
        View view = super.onCreateContent(inflater, container);

        // The flag is read only here, so setShowTitle changes the visible title only if it is
        // called before content is created.
        this.getViewController().setTitleVisible(isShowTitle());
        this.getViewController().reload();

        return view;
    }
}
