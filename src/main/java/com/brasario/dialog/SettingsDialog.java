/*
 * Base for bottom settings lists. A RecyclerScreen subclass builds the list and forwards adapter
 * creation, section setup and row clicks back to overridable hooks on the dialog.
 * SettingsItemAdapter applies the row gravity, text color and typeface hooks to basic rows, and
 * the header gravity hook, with matching padding, to section headers. Subclasses supply
 * createSections and onItemClick and may override createAdapter or any styling hook.
 */
package com.brasario.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.adapter.SectionedListAdapter;
import com.brasario.feed.RecyclerScreen;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BasicItemViewHolder;
import com.brasario.swipe.TextSectionViewHolder;
import com.brasario.ui.decoration.SpacingDecoration;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;

public abstract class SettingsDialog extends BaseDialogFragment {
    private SettingsView settingsView;

    public class SettingsItemAdapter extends SectionedListAdapter {
        public SettingsItemAdapter(Section[] sections) {
            super(sections);
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int viewType, Position position) {
            super.bindItem(holder, viewType, position);

            // Only BasicItemViewHolder rows receive the styling hooks; other holder types keep
            // whatever their own binders set.
            if (holder instanceof BasicItemViewHolder) {
                ((BasicItemViewHolder) holder).setGravity(SettingsDialog.this.getGravity(position));
                ((BasicItemViewHolder) holder).setTextColor(SettingsDialog.this.getTextColor(position));
                ((BasicItemViewHolder) holder).setTypeface(SettingsDialog.this.getTypeface(position));

            }
        }

        @Override
        protected void bindSection(TextSectionViewHolder holder, int viewType, Position position) {
            super.bindSection(holder, viewType, position);

            int gravity = SettingsDialog.this.getSectionHeaderGravity(position.getSectionIndex());

            holder.getTextView().setGravity(gravity);

            // Side padding is 16dp in every handled case. NO_GRAVITY and LEFT headers get 10dp on
            // top, CENTER gets none, and any other gravity keeps the holder's existing padding.
            switch (gravity) {
                case Gravity.NO_GRAVITY:
                    holder.getRoot().setPadding(DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(0));
                    break;

                case Gravity.LEFT:
                    holder.getRoot().setPadding(DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(0));
                    break;

                case Gravity.CENTER:
                    holder.getRoot().setPadding(DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(0), DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(0));
                    break;
            }

        }
    }

    public class SettingsView extends RecyclerScreen {
        public SettingsView(Context context) {
            super(context);
        }

        @Override
        public SectionedListAdapter createAdapter(Section[] sections) {
            return SettingsDialog.this.createAdapter(sections);
        }

        @Override
        public void onItemClicked(int position, int section, int itemIndex) {
            SettingsDialog.this.onItemClick(position, section, itemIndex);
        }

        @Override
        protected Section[] setUp() {
            // Called while the view is built, so any subclass field read by createSections must
            // be set before the dialog is shown.
            return SettingsDialog.this.createSections();
        }

        @Override
        protected SpacingDecoration createDecoration() {
            return new SpacingDecoration(10);
        }

        @Override
        protected void configureRecyclerView() {
            super.configureRecyclerView();
            getRecyclerView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The list, its adapter and its sections are all built here; getSettingsView returns null
        // before this runs.
        settingsView = new SettingsView(getContext());
        return settingsView.getView();
    }

    protected SettingsItemAdapter createAdapter(Section[] sections) {
        return new SettingsItemAdapter(sections);
    }

    protected int getSectionHeaderGravity(int section) {
        // Titled sections are centered and untitled ones get NO_GRAVITY. The method reads the
        // adapter, so it only works once the view exists.
        return getSettingsView().getSectionAdapter().getSection(Position.ofSection(section)).getTitle() != null ? Gravity.CENTER : Gravity.NO_GRAVITY;
    }

    protected int getGravity(Position position) {
        //noinspection ResourceType
        return Gravity.LEFT;
    }

    protected abstract void onItemClick(int position, int section, int itemIndex);
    protected abstract Section[] createSections();

    @ColorInt
    protected int getTextColor(Position position) {
        return ResourceUtils.getColor(R.color.textLightBlack);
    }

    protected Typeface getTypeface(Position position) {
        return Typeface.create("sans-serif-normal", Typeface.NORMAL);
    }

    public SettingsView getSettingsView() {
        return settingsView;
    }

    /**
     * Full-width, non-floating bottom window with the accent bar shown.
     */
    public SettingsDialog() {
        setFloating(false);
        setWindowGravity(android.view.Gravity.BOTTOM);
        setAccentBarVisible(true);
    }
}
