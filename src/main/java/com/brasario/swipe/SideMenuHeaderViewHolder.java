/*
 * Draws a side-menu section header from ChannelAdapter.SectionData: a divider, the title in upper
 * case and an expand arrow. bind colors the title and arrow by collapse state. It hides all three
 * views when the section has no title or no items.
 */
package com.brasario.swipe;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.adapter.ChannelAdapter;
import com.brasario.util.ResourceUtils;

public class SideMenuHeaderViewHolder extends RecyclerView.ViewHolder {
    private View divider;
    private TextView titleView;
    private ImageView expandArrow;
    private ChannelAdapter.SectionData section;

    public SideMenuHeaderViewHolder(ViewGroup viewGroup) {
        // Inflated with a null parent, so viewGroup only supplies the context.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.side_menu_header, null));

        divider = itemView.findViewById(R.id.divider_line);
        titleView = itemView.findViewById(R.id.textview);
        expandArrow = itemView.findViewById(R.id.expand_arrow);

        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        titleView.setTypeface(typeface);
    }

    public void bind(ChannelAdapter.SectionData section){
        this.section = section;

        // The color is white while the section is collapsed, and it tints both title and arrow.
        int color = section.isCollapsed() ? Color.WHITE : ResourceUtils.getColor(R.color.sideMenuText);
        titleView.setTextColor(color);
        expandArrow.setColorFilter(color);

        // A null title or an empty item list hides the divider, title and arrow with GONE.
        // itemView itself is not changed in this branch.
        if(section.getTitle() == null || section.getItems().size() == 0){
            titleView.setText(null);

            divider.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            expandArrow.setVisibility(View.GONE);
        }else {
            // Upper-cased with the default locale, so "Channels" becomes "CHANNELS".
            titleView.setText(section.getTitle().toUpperCase());

            itemView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            expandArrow.setVisibility(View.VISIBLE);
        }
    }
}
