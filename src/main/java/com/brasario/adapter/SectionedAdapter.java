/*
 * Flattens a list of titled sections into RecyclerView positions: each section takes one header
 * position followed by one position for each item that getSectionSize reports. toFlatIndex and
 * getPositionAt convert between a Position (type, section index, item index) and a flat index by
 * walking the sections in order. Every count goes through getSectionSize, so a subclass can hide
 * items by overriding it. Adding and removing items edit a section's list in place and send
 * matching notifications. A single selected item, compared by identity, is tracked and pushed
 * straight to visible holders once the adapter is attached.
 */
package com.brasario.adapter;

import android.support.v7.widget.RecyclerView;

import com.brasario.swipe.SideMenuItemViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SectionedAdapter<T> extends RecyclerView.Adapter {

    public enum ItemType {
        Section,
        Item
    }

    /**
     * A row is either a header (item index 0) or an item inside a section.
     */
    public static class Position {
        private ItemType type;
        private int sectionIndex;
        private int itemIndex;

        public Position(ItemType type, int sectionIndex, int itemIndex) {
            this.type = type;
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
        }

        public static Position ofSection(int sectionIndex) {
            return new Position(ItemType.Section, sectionIndex, 0);
        }


        public ItemType getType() {
            return type;
        }

        /**
         * Only the indices are compared, not the type, so a header matches item index 0 of the
         * same section.
         */
        public boolean matches(int sectionIndex, int itemIndex) {
            return this.sectionIndex == sectionIndex && this.itemIndex == itemIndex;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    public static class Section<T> {
        private String title;
        private List<T> items;

        public Section(String title, List<T> items) {
            this.title = title;
            // Copied so that items can be added and removed without touching the caller's list.
            this.items = new ArrayList<>(items);
        }

        public Section(String title, T... items) {
            this.title = title;
            // Arrays.asList alone would give a fixed-size list, so it is wrapped in an ArrayList
            // that accepts adds and removes.
            this.items = new ArrayList<>(Arrays.asList(items));
        }

        public T getItem(int index) {
            return getItems().get(index);
        }

        public String getTitle() {
            return title;
        }

        public List<T> getItems() {
            return items;
        }

    }

    private List<Section<T>> sections;
    private RecyclerView recyclerView;
    private T selectedItem;

    public SectionedAdapter(List<Section<T>> sections) {
        this.sections = sections;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so sections cannot be added or
     * removed through getSections(); setSections replaces the whole list instead.
     */
    public SectionedAdapter(Section<T>[] sections) {
        this(Arrays.asList(sections));
    }

    @Override
    public int getItemCount() {
        // Example: sections of 3 and 2 items give 4 + 3 = 7 rows.
        return getSectionStart(getSections().size());
    }

    /**
     * This is the flat index of a section's header: each earlier section adds its size plus one
     * for its own header.
     */
    public int getSectionStart(int section) {
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += getSectionSize(i) + 1;
        }
        return start;
    }

    public int getSectionSize(int section) {
        return getSections().get(section).getItems().size();
    }

    /**
     * The item is appended at the end of the section.
     */
    public void addItem(int sectionIndex, T item) {
        addItems(sectionIndex, new ArrayList<>(Arrays.asList(item)));
    }

    public void removeItem(int sectionIndex, int itemIndex) {
        Position position = new Position(ItemType.Section, sectionIndex, 0);
        int sectionStart = toFlatIndex(position);

        // An index past the end is ignored; otherwise the removed row's flat index is the header
        // index + itemIndex + 1.
        List<T> items = getSection(position).getItems();
        if (items.size() > itemIndex) {
            items.remove(itemIndex);
            notifyItemRemoved(sectionStart + itemIndex + 1);
        }

    }

    public void addItems(int sectionIndex, List<T> items) {
        if (items.size() > 0) {
            Position position = new Position(ItemType.Section, sectionIndex, 0);
            // The old size is read before appending so the new rows start right after the old last
            // item. Example: a header at flat 4 with 2 items puts the first new row at 7. An empty
            // list sends nothing.
            int oldSize = getSectionSize(sectionIndex);
            List<T> sectionItems = getSection(position).getItems();
            sectionItems.addAll(items);
            notifyItemRangeInserted(toFlatIndex(position) + oldSize + 1, items.size());
        }
    }

    public Position findPosition(T item) {
        for (int i = 0; i < sections.size(); i++) {
            Section<T> section = sections.get(i);
            for (int j = 0; j < section.getItems().size(); j++) {
                // The match uses identity, not equals; the first match wins, and null is returned
                // when no section holds the item.
                if (section.getItem(j) == item) {
                    return new Position(ItemType.Item, i, j);
                }
            }
        }
        return null;
    }

    public int toFlatIndex(Position position) {
        // null maps to -1, so getFlatPosition yields -1 for an item found in no section.
        int flatIndex = position == null ? -1 : 0;

        if (position != null) {
            for (int i = 0; i < position.sectionIndex; i++) {
                flatIndex += getSectionSize(i) + 1;
            }
            switch (position.type) {
                case Section:
                    break;
                case Item:
                    // Example: with sections of 3 and 2 items, item 0 of section 1 is 4 for the
                    // first section plus 1, which gives 5.
                    flatIndex += position.itemIndex + 1;
                    break;
            }
        }
        return flatIndex;
    }

    public T getItem(int flatIndex) {
        Position p = getPositionAt(flatIndex);

        // Header positions have no item, so they give null.
        if (p.getType() == ItemType.Item) {
            return getItemAt(p);
        } else {
            return null;
        }
    }

    public T getItemAt(Position position) {
        Section<T> s = getSection(position);
        return s.getItems().get(position.getItemIndex());
    }

    @Override
    public int getItemViewType(int index) {
        Position p = getPositionAt(index);
        // Holders are chosen by these values: 0 for a header and 1 for an item.
        switch (p.type) {
            case Section:
                return 0;
            default:
                return 1;
        }
    }

    public void setSections(List<Section<T>> sections) {
        // The list is stored without copying, so later addItems and removeItem calls edit the
        // caller's list.
        this.sections = sections;
        notifyDataSetChanged();
    }

    public Section<T> getSectionAt(int index) {
        Position p = getPositionAt(index);

        if (p.getType() == ItemType.Section) {
            return getSection(p);
        } else {
            return null;
        }
    }

    public boolean isSelected(T item) {
        return selectedItem == item;
    }

    public boolean isSelectedAt(Position p) {
        return selectedItem == getItemAt(p);
    }

    public Section<T> getSection(Position p) {
        return getSections().get(p.getSectionIndex());
    }

    public List<Section<T>> getSections() {
        return sections;
    }

    public void selectItemAt(Position p) {
        setSelected(getItemAt(p));
    }

    public int getFlatPosition(T item) {
        return toFlatIndex(findPosition(item));
    }

    public void setSelected(T item) {
        // Selecting the current item again does nothing.
        if (selectedItem == item) {
            return;
        }

        // Both flat indices are computed before the field changes; an item found in no section
        // gives -1.
        int oldFlatIndex = getFlatPosition(selectedItem);
        int newFlatIndex = getFlatPosition(item);

        selectedItem = item;

        if (recyclerView != null) {
            // Only holders that are currently bound are updated, and no adapter notification is
            // sent. Any holder found here must be a SideMenuItemViewHolder.
            SideMenuItemViewHolder itemViewHolder = (SideMenuItemViewHolder) recyclerView.findViewHolderForAdapterPosition(oldFlatIndex);
            if (itemViewHolder != null) {
                itemViewHolder.setSelected(false);
            }

            itemViewHolder = (SideMenuItemViewHolder) recyclerView.findViewHolderForAdapterPosition(newFlatIndex);
            if (itemViewHolder != null) {
                itemViewHolder.setSelected(true);
            }
        }
    }

    /**
     * Example with sections of 3 and 2 items: index 0 is header 0, 2 is item 1 of section 0, 4 is
     * header 1, 6 is item 1 of section 1, and 7 or more gives null.
     */
    protected Position getPositionAt(int index) {
        int currentIndex = 0;

        for (int i = 0; i < sections.size(); i++) {
            if (index == currentIndex) {
                return new Position(ItemType.Section, i, 0);
            }

            //+1 for header
            int sectionSize = getSectionSize(i) + 1;

            if (index < currentIndex + sectionSize) {
                return new Position(ItemType.Item, i, index - currentIndex - 1);
            }

            currentIndex += sectionSize;
        }

        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so setSelected can reach visible holders; before the adapter is attached, a
        // selection change only updates the field.
        this.recyclerView = recyclerView;
    }
}
