/*
 * The constructor loads a system close icon and sizes it. Text and focus callbacks both call
 * updateClearButton, which fills or empties only the end slot (index 2) of the compound drawables.
 * onTouchEvent counts touches in that strip as presses of the button while the end slot holds a
 * drawable.
 */
package com.brasario.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its end, shown while it has focus and text; a tap on the button
 * empties the text.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable clearButton;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws each drawable within its own bounds, so without these bounds
        // the icon would have no size.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        updateClearButton();
    }

    private void updateClearButton() {
        // Runs from the superclass constructor through onTextChanged before the field is set.
        if (clearButton == null) return;
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        // The start, top and bottom drawables are passed back as they were, so only the end slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearButton : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit strip is the icon's width, measured inward from the right padding; with width
        // 600, padding 16 and a 48 px icon, x ≥ 536 counts.
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Emptying the text calls onTextChanged, which removes the button again.
                setText("");
            }
            // Down and move events in the strip are consumed too, so the EditText itself never
            // handles them.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
