/*
 * A section row from form_text_section that exposes its RelativeLayout root and its text view.
 * setText hides the text view with GONE when StringUtils.isEmpty reports the text empty, and shows
 * it otherwise.
 */
package com.brasario.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.util.StringUtils;

public class TextSectionViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout root;
    private TextView textView;

    public TextSectionViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.form_text_section, null));

        // The cast requires form_text_section's root to be a RelativeLayout.
        this.root = (RelativeLayout)itemView;
        this.textView = itemView.findViewById(R.id.textview);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public void setText(String text){
        TextView textview = itemView.findViewById(R.id.textview);
        if(textview != null) {
            textview.setText(text);
        }

        // A null text hides the line. "Account" shows it.
        textview.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public TextView getTextView() {
        return textView;
    }
}
