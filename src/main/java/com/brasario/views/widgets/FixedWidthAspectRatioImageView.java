/*
 * Image view whose height is its available width times an aspect ratio read from the aspectRatio
 * XML attribute, with both sizes forced exact when measured. The ratio is read only in the
 * two-argument constructor, which is the one layout inflation uses.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.brasario.R;

public class FixedWidthAspectRatioImageView extends AppCompatImageView {

    private float aspectRatio;

    protected int width;
    protected int height;

    public FixedWidthAspectRatioImageView(Context context) {
        super(context);
    }

    public FixedWidthAspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public FixedWidthAspectRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedWidthAspectRatioImageView, 0, 0);

        // If the attribute is absent, the default 1 gives a square.
        aspectRatio = a.getFloat(R.styleable.FixedWidthAspectRatioImageView_aspectRatio, 1f);

        // recycle returns the TypedArray for reuse, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fixedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 300 and ratio 0.75 give a height of 225, with any fraction truncated. The
        // incoming height spec is ignored.
        int calculatedHeight = (int) (fixedWidth * aspectRatio);

        width = fixedWidth;
        height = calculatedHeight;

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }
}
