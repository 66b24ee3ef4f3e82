/*
 * A form row from form_detail_item that pairs a name label with a value label. bind sets both
 * strings, and setValueColor tints only the value.
 */
package com.brasario.swipe;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brasario.R;

public class DetailItemViewHolder extends BaseViewHolder{
    TextView nameView;
    TextView valueView;

    public DetailItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.form_detail_item, null));

        nameView = itemView.findViewById(R.id.name_textview);
        valueView = itemView.findViewById(R.id.value_textview);
    }

    public void setValueColor(@ColorInt int color){
        valueView.setTextColor(color);
    }

    /**
     * Both strings go straight to the labels. A null string shows an empty label.
     */
    public void bind(String detailName, String detailValue){
        nameView.setText(detailName);
        valueView.setText(detailValue);
    }
}
