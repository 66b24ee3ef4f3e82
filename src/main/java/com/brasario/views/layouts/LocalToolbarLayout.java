/*
 * Balances a horizontal bar's left and right containers by widening a spacer on the narrower side,
 * so both sides take up the same width. The containers and spacers are found by id after
 * inflation. Each measure pass measures once, sets the spacer widths from the containers' measured
 * widths, then measures again. The layout must contain views with ids left_container,
 * right_container, left_spacer and right_spacer, since onMeasure uses all four.
 */
package com.brasario.views.layouts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.brasario.R;

public class LocalToolbarLayout extends LinearLayout {

    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private Space leftSpacer;
    private Space rightSpacer;

    public LocalToolbarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalToolbarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftContainer = findViewById(R.id.left_container);
        rightContainer = findViewById(R.id.right_container);
        leftSpacer = findViewById(R.id.left_spacer);
        rightSpacer = findViewById(R.id.right_spacer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int leftAreaWidth = leftContainer.getMeasuredWidth();
        int rightAreaWidth = rightContainer.getMeasuredWidth();

        // Both spacers are reset first so that only the narrower side ends up padded; e.g. left
        // 120 and right 80 give a right spacer of 40 and a left spacer of 0. Equal widths take the
        // else branch and set the left spacer to 0.
        leftSpacer.getLayoutParams().width = 0;
        rightSpacer.getLayoutParams().width = 0;

        // Pad the narrower side so both sides take the same width
        if (leftAreaWidth > rightAreaWidth) {
            rightSpacer.getLayoutParams().width = leftAreaWidth - rightAreaWidth;
        } else {
            leftSpacer.getLayoutParams().width = rightAreaWidth - leftAreaWidth;
        }
        // Measured again so the spacer widths take effect in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
