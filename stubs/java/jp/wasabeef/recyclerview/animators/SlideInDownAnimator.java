// Stand-in for jp.wasabeef:recyclerview-animators' SlideInDownAnimator (the served 4.x needs
// AndroidX). Own code: the default animator, with added rows also sliding down from above.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class SlideInDownAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The default animator ends any running animation of the row first, so the slide starts
        // after it; the default fade runs alongside.
        boolean result = super.animateAdd(holder);
        holder.itemView.setTranslationY(-holder.itemView.getHeight());
        holder.itemView.animate().translationY(0).setDuration(getAddDuration()).start();
        return result;
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(0);
    }
}
