/*
 * A borderless text button in the theme color, with the same press fade as FeedbackButton. Both
 * constructors end in applyStyle, which sets wrap-content LinearLayout params, padding, the theme
 * text color, and a text size of 16sp on tablets or 14sp on phones.
 */
package com.brasario.views.widgets.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;

public class TextButton extends FeedbackButton {


    public TextButton(Context context) {
        // The theme's borderless button style, the parent of R.style.Button_Borderless; applyStyle
        // sets the same theme text color.
        this(context, null, R.attr.borderlessButtonStyle);
        applyStyle();

    }

    public TextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Overwrites any layout params, padding, text color and size set before it, including values
     * from attrs or the style.
     */
    public void applyStyle() {
        // The padding is 12dp across and 6dp down.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setPadding(DeviceUtils.dp(12), DeviceUtils.dp(6), DeviceUtils.dp(12), DeviceUtils.dp(6));
        setTextColor(ResourceUtils.getColor(getContext(), R.color.theme));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.isTablet()?16:14);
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
        // The event then reaches FeedbackButton's handler and, through it, the platform's click
        // handling.
        return super.onTouchEvent(evt);
    }
}
