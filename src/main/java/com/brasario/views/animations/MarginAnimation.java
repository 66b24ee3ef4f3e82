/*
 * Animates a view's four RelativeLayout margins from the values they hold when the animation is
 * built toward end values, over 200 ms with a decelerating curve. The constructor records the
 * current margins as both start and end, so only setEndTop changes a target; the other three sides
 * interpolate from a value to itself and stay where they are. The view's layout params must be
 * RelativeLayout.LayoutParams both at construction and on every frame, or the casts throw.
 */
package com.brasario.views.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {

    private float endBottom;
    private float endLeft;
    private float endRight;
    private float endTop;
    private float startBottom;
    private float startLeft;
    private float startRight;
    private float startTop;
    private View view;

    public MarginAnimation(View view) {
        this.view = view;
        captureMargins();

        setDuration(200);
        setInterpolator(new DecelerateInterpolator(1.5f));
    }

    private void captureMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        startTop = params.topMargin;
        endTop = startTop;
        startBottom = params.bottomMargin;
        endBottom = startBottom;
        startLeft = params.leftMargin;
        endLeft = startLeft;
        startRight = params.rightMargin;
        endRight = startRight;
    }

    public void setEndTop(float endTop) {
        this.endTop = endTop;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Each frame computes start + (end - start) * interpolatedTime and truncates it to int;
        // e.g. startTop 0, endTop 100 and time 0.5 give topMargin 50. The requestLayout call
        // afterwards is what makes the changed params take effect.
        params.topMargin = (int) (startTop + (endTop - startTop) * interpolatedTime);
        params.bottomMargin = (int) (startBottom + (endBottom - startBottom) * interpolatedTime);
        params.leftMargin = (int) (startLeft + (endLeft - startLeft) * interpolatedTime);
        params.rightMargin = (int) (startRight + (endRight - startRight) * interpolatedTime);
        view.requestLayout();
    }
}
