/*
 * A basic text row with its text centered. When emphasized, the text also takes the theme color
 * and a medium sans-serif face.
 */
package com.brasario.swipe;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.brasario.R;
import com.brasario.util.ResourceUtils;

public class EmphasizedItemViewHolder extends BasicItemViewHolder {

    public EmphasizedItemViewHolder(Context context, boolean emphasized) {
        super(context);

        // Centering applies whether or not the row is emphasized.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        if(emphasized) {
            setTextColor(ResourceUtils.getColor(R.color.theme));
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            setTypeface(typeface);
        }
    }

}
