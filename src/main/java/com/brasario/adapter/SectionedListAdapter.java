/*
 * Flattens an array of sections into one RecyclerView list of section headers and items.
 * getPositionAt maps a flat position to a Position holding type, section index and item index.
 * View type 0 builds a header and any other type builds an item holder. Binding and holder
 * creation are final, so subclasses customise through the protected hooks: accessory type, item
 * and header holder factories, and item and header binding. Item clicks are reported with both the
 * flat position and the section and item indices.
 */
package com.brasario.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BasicItemViewHolder;
import com.brasario.swipe.TextSectionViewHolder;
import com.brasario.util.DeviceUtils;

public class SectionedListAdapter<T> extends SectionedAdapter<T> {

    public interface OnSectionItemClickListener {
        public void onItemClicked(int position, int sectionIndex, int itemIndex);
    }

    private OnSectionItemClickListener listener;

    public SectionedListAdapter(Section<T>[] sections) {
        super(sections);
    }

    /**
     * Default for every item; subclasses override it per position.
     */
    protected BaseViewHolder.AccessoryType getAccessoryType(Position pos) {
        return BaseViewHolder.AccessoryType.None;
    }

    protected BaseViewHolder<T> createItemHolder(ViewGroup parent, int viewType) {
        return new BasicItemViewHolder<>(parent.getContext());
    }

    protected TextSectionViewHolder createSectionHolder(Context context) {
        return new TextSectionViewHolder(context);
    }

    public void setListener(OnSectionItemClickListener listener) {
        this.listener = listener;
    }


    protected void bindItem(BaseViewHolder holder, int viewType, Position pos) {
        // Only BasicItemViewHolder is filled, with the item's toString; other holder types are
        // left for a subclass's override to bind.
        if (holder instanceof BasicItemViewHolder) {
            T item = getItemAt(pos);
            ((BasicItemViewHolder) holder).setText(item.toString());
        }
    }

    protected void bindSection(TextSectionViewHolder holder, int viewType, Position pos) {
        holder.setText(getSection(pos).getTitle());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Position pos = getPositionAt(position);
        // The section size tells the divider code which item is the section's last.
        int sectionItemCount = getSectionSize(pos.getSectionIndex());
        int viewType = getItemViewType(position);

        switch (pos.getType()) {
            case Section:
                bindSection((TextSectionViewHolder) holder, viewType, pos);
                break;
            case Item:
                bindItem((BaseViewHolder) holder, viewType, pos);
                BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
                // the last item of a section gets a full-width divider
                int leftMargin = (pos.getItemIndex() == sectionItemCount - 1) ? 0 : DeviceUtils.dpToPx(20);
                ((ViewGroup.MarginLayoutParams) baseViewHolder.getItemContainer().getBottomDivider().getLayoutParams()).leftMargin = leftMargin;
                // Only a section's first item shows a top divider. Example for a 3-item section:
                // item 0 has a top divider and a 20dp-inset bottom divider, item 1 has only the
                // inset bottom divider, and item 2 has a full-width bottom divider.
                baseViewHolder.getItemContainer().getTopDivider().setVisibility(pos.getItemIndex() == 0 ? View.VISIBLE : View.GONE);
                baseViewHolder.setAccessoryType(getAccessoryType(pos));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                holder = createSectionHolder(parent.getContext());
                break;
            default:
                // The view type is passed on so a subclass can build different item holders;
                // itemHolder is final so the click Runnable can read its current position.
                final BaseViewHolder<T> itemHolder = createItemHolder(parent, viewType);
                holder = itemHolder;
                itemHolder.setClickListener(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The position is read at click time, not bind time, so it reflects
                            // any moves since binding; a row without one (being removed, or before
                            // layout) reports nothing. The listener gets the flat position plus
                            // the section and item indices.
                            int adapterPosition = itemHolder.getAdapterPosition();
                            Position pos = getPositionAt(adapterPosition);
                            listener.onItemClicked(adapterPosition, pos.getSectionIndex(), pos.getItemIndex());
                        }
                    }
                });
                break;
        }
        return holder;
    }
}
