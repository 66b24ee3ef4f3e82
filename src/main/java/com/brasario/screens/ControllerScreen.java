/*
 * Hosts one BaseView as the content of a BaseContentFragment. A controller passed to
 * setContentController before content creation is used as is; otherwise the subclass's
 * createController builds one. That controller is registered, its header view, if any, is placed
 * on the right of the toolbar, and its view becomes the fragment content. The title and the ad
 * banner layout are passed on to the same controller.
 */
package com.brasario.screens;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.brasario.feed.BaseView;

public class ControllerScreen extends BaseContentFragment {
    private BaseView contentController;

    /**
     * This is used only when no controller was set, and here it returns null, so subclasses
     * override it.
     */
    protected BaseView createController() {
        return null;
    }

    public void setContentController(BaseView contentController) {
        this.contentController = contentController;
    }

    public BaseView getContentController() {
        return this.contentController;
    }

    /**
     * Alias for getContentController.
     */
    public BaseView getController() {
        return getContentController();
    }

    @Override
    protected String getTitle() {
        // Falls back to the base title until a controller exists.
        return this.contentController != null ? this.contentController.getTabTitle() : super.getTitle();
    }

    @Override
    protected void onContentCreated(View content) {
        super.onContentCreated(content);
        if (getAdView() != null) {
            this.contentController.onLayoutAdBanner(getAdView());
        }
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (this.contentController == null) {
            this.contentController = createController();
        }
        addViewController(this.contentController);
        View view = this.contentController.getHeaderView();
        if (view != null) {
            getToolbar().setRightView(view);
        }
        return this.contentController.getView();
    }

    /**
     * The base layout runs first, then the same banner goes to the controller if one is present.
     */
    @Override
    public void onLayoutAdBanner(AdView adView) {
        super.onLayoutAdBanner(adView);
        if (this.contentController != null) {
            this.contentController.onLayoutAdBanner(adView);
        }
    }
}
