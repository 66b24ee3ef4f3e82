/*
 * A form row whose content view is a single TextView from form_basic_item. The setters forward
 * text, typeface, gravity and color to it.
 */
package com.brasario.swipe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brasario.R;

public class BasicItemViewHolder<T> extends BaseViewHolder<T> {
    public BasicItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.form_basic_item, null));
    }

    /**
     * Requires form_basic_item's root to be a TextView. Any other root makes this cast throw
     * ClassCastException.
     */
    private TextView getTextView(){
        return (TextView) getItemContainer().getContentView();
    }

    public void setText(String text) {
        getTextView().setText(text);
    }

    public void setTypeface(Typeface typeface){
        getTextView().setTypeface(typeface);
    }

    public void setGravity(int gravity){
        getTextView().setGravity(gravity);
    }

    public void setTextColor(@ColorInt int color){
        getTextView().setTextColor(color);
    }
}
