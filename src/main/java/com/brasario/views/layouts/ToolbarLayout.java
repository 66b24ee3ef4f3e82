/*
 * Hosts a toolbar with left, center and right slots and keeps the center slot centered by padding
 * the narrower side with a spacer, so both side areas match in width. After inflation the five
 * child views are found by id. onMeasure measures, sets the spacer widths from the side
 * containers' measured widths, and measures again. Each setter swaps the content of one slot,
 * clearing it first so the slot holds at most the one view passed in; passing null just empties
 * the slot.
 */
package com.brasario.views.layouts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.brasario.R;

public class ToolbarLayout extends LinearLayout {

    private FrameLayout centerContainer;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private Space leftSpacer;
    private Space rightSpacer;

    public ToolbarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        centerContainer = findViewById(R.id.center_container);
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

        leftSpacer.getLayoutParams().width = 0;
        rightSpacer.getLayoutParams().width = 0;

        // Pad the narrower side so the center view stays centered
        if (leftAreaWidth > rightAreaWidth) {
            rightSpacer.getLayoutParams().width = leftAreaWidth - rightAreaWidth;
        } else {
            leftSpacer.getLayoutParams().width = rightAreaWidth - leftAreaWidth;
        }
        // Measured again so the spacer widths take effect in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCenterView(View view) {
        centerContainer.removeAllViews();

        if (view != null) {
            // The center view is made to fill its container whatever params it had; the views for
            // the left and right slots keep their own params.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            centerContainer.addView(view);
        }
    }

    public void setLeftView(View view) {
        leftContainer.removeAllViews();

        if (view != null) {
            leftContainer.addView(view);
        }
    }

    public void setRightView(View view) {
        rightContainer.removeAllViews();

        if (view != null) {
            rightContainer.addView(view);
        }
    }
}
