/*
 * Sizes a RelativeLayout so that its height is its available width times the given ratio, and
 * makes both sizes exact before the children are measured.
 */
package com.brasario.views.layouts;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AspectRatioRelativeLayout extends RelativeLayout {

    private float aspectRatio;

    protected int width;
    protected int height;

    public AspectRatioRelativeLayout(Context context, float aspectRatio) {
        super(context);

        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fixedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The ratio is height over width: a width of 400 with ratio 0.5 gives 200 px, and the cast
        // truncates any fraction. The incoming height spec is ignored.
        int calculatedHeight = (int) (fixedWidth * aspectRatio);

        width = fixedWidth;
        height = calculatedHeight;

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }
}
