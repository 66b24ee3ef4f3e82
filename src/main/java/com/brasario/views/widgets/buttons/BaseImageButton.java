/*
 * An image button with no background that drops to half opacity while pressed and animates back to
 * full over 400ms on release or cancel. Instances built in code take a drawable and an optional
 * color-filter tint, while inflated ones clear their background in onFinishInflate.
 */
package com.brasario.views.widgets.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brasario.R;
import com.brasario.util.ResourceUtils;

public class BaseImageButton extends AppCompatImageButton {

    public BaseImageButton(Context context, Drawable drawable) {
        // Defaults to the theme color as the tint.
        this(context, drawable, true);
    }

    public BaseImageButton(Context context, Drawable drawable, @ColorInt int tint) {
        super(context);
        // -1 means no tint; as a color int it is opaque white, so that color cannot be used as a
        // tint.
        if (tint != -1) {
            setColorFilter(tint);
        }

        setBackground(null);
        setImageDrawable(drawable);
    }

    public BaseImageButton(Context context, Drawable drawable, boolean tint) {
        this(context, drawable, tint? ResourceUtils.getColor(R.color.theme):-1);
    }

    public BaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Given one value, the animator starts from the current alpha, so a release during
                // a fade still ends at 1.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
                animator.setDuration(400);
                animator.start();
                break;
        }
        return super.onTouchEvent(evt);
    }
}
