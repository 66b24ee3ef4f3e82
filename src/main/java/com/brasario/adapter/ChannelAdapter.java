/*
 * Drives a side menu of sections that can each be collapsed: every section shows a header row
 * followed by its item rows, and tapping a header toggles that section. Collapsing works by making
 * getSectionSize report 0, so every flat-index calculation in SectionedAdapter skips that
 * section's items, while setSectionCollapsed sends the matching change, removal or insertion
 * notifications. Item rows and their right-hand button pass a Position, resolved at click time, to
 * the subclass through onItemClicked and onItemActionClicked. Every section passed in must be a
 * SectionData, because sizes and headers cast to that type.
 */
package com.brasario.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.youtube.model.Subscription;
import com.brasario.application.BaseApplication;
import com.brasario.swipe.SideMenuHeaderViewHolder;
import com.brasario.swipe.SideMenuItemViewHolder;
import com.brasario.util.ThumbnailUtils;

import java.util.List;

public abstract class ChannelAdapter extends SectionedAdapter<ChannelAdapter.ItemData> {

    public static class ItemData {
        public String label;
        public String imageUrl;
        public @DrawableRes int iconRes;
        /**
         * Neither constructor sets this, so it stays 0 unless it is assigned directly.
         */
        public @DrawableRes int actionIconRes;

        public ItemData(String title, String imageUrl) {
            this.label = title;
            this.imageUrl = imageUrl;
        }

        /**
         * The label is looked up once here and stored as a plain string; imageUrl stays null for
         * entries built this way.
         */
        public ItemData(@StringRes int stringRes, @DrawableRes int iconRes) {
            this.label = BaseApplication.getInstance().getBaseContext().getString(stringRes);
            this.iconRes = iconRes;
        }
    }

    public static class SectionData extends SectionedAdapter.Section<ChannelAdapter.ItemData> {
        /**
         * When true, getSectionSize reports 0 for this section. Changing it through setCollapsed
         * alone sends no adapter notifications; setSectionCollapsed sends them.
         */
        protected boolean collapsed;

        public SectionData(String title, ChannelAdapter.ItemData... items) {
            super(title,  items);
        }

        public void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
        }

        public boolean isCollapsed() {
            return collapsed;
        }

    }

    protected abstract void onItemClicked(Position position);
    protected abstract void onItemActionClicked(Position position);

    public static class CategoryItem extends ItemData {
        public CategoryItem(@StringRes int stringRes, int id, @DrawableRes int iconRes) {
            super(stringRes, iconRes);
            this.categoryId = id;
        }

        public int categoryId;
    }

    public static class SubscriptionItem extends ItemData {

        public SubscriptionItem(Subscription subscription) {
            // Both the title and the thumbnail URL come from the subscription's snippet, and the
            // whole Subscription is kept as well.
            super(subscription.getSnippet().getTitle(), ThumbnailUtils.getThumbnailUrl(subscription.getSnippet().getThumbnails()));
            this.subscription = subscription;
        }

        public Subscription subscription;
    }

    public ChannelAdapter(List sections) {
        super(sections);
    }

    public void setSectionCollapsed(int sectionIndex, boolean collapsed) {
        SectionData section = (SectionData) getSections().get(sectionIndex);
        int insertionPoint = toFlatIndex(Position.ofSection(sectionIndex));
        // This is the raw list size, not getSectionSize, which reports 0 once the section is
        // collapsed. Example: with sections of 3 and 2 items, collapsing the second marks header 4
        // as changed and removes flat positions 5 and 6.
        int itemsSize = section.getItems().size();

        // An empty section is left as it is, collapsed flag included.
        if (itemsSize > 0) {
            // The flag is set before notifying so the item count already reflects the new state
            // when the RecyclerView reads it.
            section.setCollapsed(collapsed);
            notifyItemChanged(insertionPoint);
            if (collapsed) {
                notifyItemRangeRemoved(insertionPoint + 1, itemsSize);
            } else {
                notifyItemRangeInserted(insertionPoint + 1, itemsSize);
            }
        }
    }

    @Override
    public int getSectionSize(int section) {
        SectionData sectionData = (SectionData) getSections().get(section);
        // getItemCount, getPositionAt and toFlatIndex all count through this method, so a
        // collapsed section's items take no flat positions.
        return sectionData.isCollapsed() ? 0 : super.getSectionSize(section);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // SectionedAdapter assigns view type 0 to a section header and 1 to an item row.
        int viewType = getItemViewType(index);

        switch (viewType) {
            case 0:
                SectionData sectionData = (SectionData) getSectionAt(index);
                SideMenuHeaderViewHolder headerHolder = (SideMenuHeaderViewHolder) holder;
                headerHolder.bind(sectionData);
                break;
            case 1:
                ItemData item = getItem(index);
                SideMenuItemViewHolder itemHolder = (SideMenuItemViewHolder) holder;
                itemHolder.bind(item);
                // Selection is compared by identity with the adapter's selected item.
                itemHolder.setSelected(isSelected(item));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case 0:
                final SideMenuHeaderViewHolder header = new SideMenuHeaderViewHolder(parent);
                header.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than at creation, because the
                        // holder is reused and rows shift as sections collapse and expand.
                        int position = header.getAdapterPosition();
                        int sectionIndex = getPositionAt(position).getSectionIndex();

                        SectionData data = (SectionData) getSectionAt(header.getAdapterPosition());
                        if (data.isCollapsed()) {
                            setSectionCollapsed(sectionIndex, false);
                        } else {
                            setSectionCollapsed(sectionIndex, true);
                        }
                    }
                });

                return header;
            case 1:
                final SideMenuItemViewHolder item = new SideMenuItemViewHolder(parent);
                item.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(getPositionAt(item.getAdapterPosition()));
                    }
                });

                // The right-hand button reports through onItemActionClicked, separately from a tap
                // on the row itself.
                item.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemActionClicked(getPositionAt(item.getAdapterPosition()));
                    }
                });

                return item;
        }

        return null;
    }


}
