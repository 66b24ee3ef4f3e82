/*
 * A support-library text button that adds press-time opacity feedback and otherwise keeps the
 * platform's touch and click handling.
 */
package com.brasario.views.widgets.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Same press feedback as BaseImageButton: half opacity on ACTION_DOWN, a 400ms fade back to 1
 * on ACTION_UP or ACTION_CANCEL.
 */
public class FeedbackButton extends AppCompatButton {

    /**
     * The only constructor; subclasses choose attrs and style through it.
     */
    public FeedbackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
                animator.setDuration(400);
                animator.start();
                break;
        }
        // The superclass result is returned unchanged, so the alpha change never consumes the
        // event and clicks still fire.
        return super.onTouchEvent(evt);
    }
}
