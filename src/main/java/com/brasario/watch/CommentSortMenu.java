/*
 * A settings-style dialog with one section that lists two comment orders, relevance and time. The
 * row holding the order the dialog was opened with gets a checkmark, and picking a different order
 * is reported to the host before the dialog closes. newInstance stores the current order and the
 * host on the new dialog before showing it, so both are set by the time createSections and the
 * adapter read them.
 */
package com.brasario.watch;

import android.content.Context;
import android.view.Gravity;

import com.brasario.R;
import com.brasario.network.youtube.CommentThreadLoader.CommentOrder;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.swipe.BaseViewHolder.AccessoryType;
import com.brasario.dialog.SettingsDialog;

public class CommentSortMenu extends SettingsDialog {

    /**
     * Compared by identity with each row's item to place the checkmark, and with the clicked item
     * to decide whether the host is told.
     */
    CommentOrder currentOrder;
    private SortMenuHost host;

    public static CommentSortMenu newInstance(Context context, CommentOrder currentOrder, SortMenuHost host) {
        CommentSortMenu dialog = new CommentSortMenu();
        dialog.currentOrder = currentOrder;
        dialog.host = host;
        dialog.showInActivity(context);
        return dialog;
    }

    @Override
    protected int getSectionHeaderGravity(int section) {
        return Gravity.CENTER;
    }

    @Override
    protected SettingsItemAdapter createAdapter(Section[] items) {
        return new SettingsItemAdapter(items) {

            @Override
            protected AccessoryType getAccessoryType(Position position) {
                // Rows hold the CommentOrder values from createSections, so the cast holds. Enum
                // constants are singletons, so == matches equal values.
                return (CommentOrder) getItemAt(position) == currentOrder ? AccessoryType.Checkmark : AccessoryType.None;
            }
        };
    }

    @Override
    protected void onItemClick(int position, int section, int row) {
        CommentOrder order = (CommentOrder) getSettingsView().getSectionAdapter().getItem(position);

        // Choosing the order already in force, or having no host, only closes the dialog. The
        // dialog is dismissed on every click.
        if (order != currentOrder && host != null) {
            host.onOrderSelected(order);
        }

        dismiss();
    }

    @Override
    protected Section[] createSections() {
        Section section = new Section<>(getString(R.string.order_by), CommentOrder.relevance, CommentOrder.time);
        return new Section[]{
                section
        };
    }

    public interface SortMenuHost {
        void onOrderSelected(CommentOrder commentOrder);
    }
}
