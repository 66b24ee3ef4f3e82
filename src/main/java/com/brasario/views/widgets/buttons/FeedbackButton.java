package com.brasario.views.widgets.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Same press feedback as BaseImageButton: half opacity on ACTION_DOWN (0), a 400ms fade back to 1
 * on ACTION_UP (1) or ACTION_CANCEL (3).
 */
public class FeedbackButton extends AppCompatButton {

    public FeedbackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case 0:
                setAlpha(0.5f);
                break;
            case 1:
            case 3:
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
                animator.setDuration(400);
                animator.start();
                break;
        }
        // super keeps normal click handling.
        return super.onTouchEvent(evt);
    }
}
