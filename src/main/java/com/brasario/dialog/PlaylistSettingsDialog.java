/*
 * Shows and edits one playlist's settings in a single-section list. The name row is always
 * present; the auto-download switch and the default-quality row appear only at the full function
 * level, and the quality row only while auto-download is on. createSections decides which rows
 * exist, getItemViewType maps row indexes to a detail or switch holder, and bindItem fills them
 * from the playlist. Tapping row 0 renames the playlist and tapping row 2 picks a default quality,
 * while toggling the switch adds or removes row 2 in place.
 */
package com.brasario.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter.ItemType;
import com.brasario.adapter.SectionedAdapter.Position;
import com.brasario.adapter.SectionedAdapter.Section;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.models.url.VideoQuality;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.DetailItemViewHolder;
import com.brasario.swipe.SwitchItemViewHolder;
import com.brasario.util.TaskRunner;
import com.brasario.views.widgets.buttons.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSettingsDialog extends SettingsDialog {
    /**
     * Must be set before the dialog is shown, since createSections and every binder read it.
     */
    DBPlaylist playlist;

    public static void show(Context context, final DBPlaylist playlist) {
        PlaylistSettingsDialog dialog = new PlaylistSettingsDialog();
        dialog.playlist = playlist;
        dialog.showInActivity(context);
    }

    @Override
    protected SettingsItemAdapter createAdapter(Section[] sections) {
        return new SettingsItemAdapter(sections) {

            // Items 0 (name) and 2 (default quality) use the detail row 1001, item 1 uses the
            // switch row 1002. Everything else falls back to the default type.
            @Override
            public int getItemViewType(int adapterPosition) {
                Position position = getPositionAt(adapterPosition);

                if (position.getType() == ItemType.Item) {
                    switch (position.getItemIndex()) {
                        case 0:
                        case 2:
                            return 1001;

                        case 1:
                            return 1002;
                    }
                }

                return super.getItemViewType(adapterPosition);
            }

            @Override
            protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 1001:
                        return new DetailItemViewHolder(getContext());

                    case 1002:
                        final SwitchItemViewHolder viewHolder = new SwitchItemViewHolder(getContext());
                        viewHolder.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                                // After the manager call, the switch is reset from
                                // playlist.isAutoDownload(), so it shows the stored state rather
                                // than the tap. Row 2 is then added or removed to match. For
                                // example, turning the switch on with rows Name and Auto Download
                                // yields a third row, which getItemViewType binds as 1001.
                                PlaylistManager.getInstance().setAutoDownload(playlist, isChecked);

                                viewHolder.setChecked(playlist.isAutoDownload());

                                if (playlist.isAutoDownload()) {
                                    getSettingsView().getSectionAdapter().addItem(0, "Default Quality");

                                } else {
                                    getSettingsView().getSectionAdapter().removeItem(0, 2);
                                }

                                // debounce button
                                viewHolder.getSwitchButton().setEnabled(false);
                                // During the 2000 ms before re-enabling, further taps are ignored,
                                // so row 2 cannot be added or removed twice in quick succession.
                                TaskRunner.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.getSwitchButton().setEnabled(true);
                                    }
                                }, 2000L);
                            }
                        });
                        return viewHolder;
                }

                return null;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int viewType, Position position) {
                switch (viewType) {
                    case 1001:
                        DetailItemViewHolder viewHolder = ((DetailItemViewHolder) holder);

                        if (position.getItemIndex() == 0) {
                            viewHolder.bind(getString(R.string.name), playlist.getTitle());

                        } else {
                            viewHolder.bind(getString(R.string.default_quality), playlist.getDefaultQuality().toString());
                        }
                        break;
                    case 1002:
                        SwitchItemViewHolder switchViewHolder = (SwitchItemViewHolder) holder;
                        switchViewHolder.setName(getString(R.string.auto_download));
                        switchViewHolder.setChecked(playlist.isAutoDownload());
                        break;
                }
            }
        };
    }

    @Override
    protected void onItemClick(int position, int section, int itemIndex) {
        switch (itemIndex) {
            case 0:
                dismiss();
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(getString(R.string.rename));
                dialog.setInitialText(playlist.getTitle());
                dialog.setListener(new TextInputDialog.OnTextEnteredListener() {
                    @Override
                    public void onTextEntered(String text) {
                        playlist.setTitle(text);
                        PlaylistManager.getInstance().update(playlist);
                    }
                });
                dialog.showInActivity(getContext());
                break;

            case 2: {
                // One option per VideoQuality value, in enum order. Choosing one stores it through
                // PlaylistManager and rebinds the list, so row 2 shows the new quality.
                final VideoQuality[] qualities = VideoQuality.values();
                MessageDialog.OptionItem[] options = new MessageDialog.OptionItem[qualities.length];

                for (int i = 0; i < qualities.length; i++) {
                    final VideoQuality quality = qualities[i];
                    options[i] = new MessageDialog.OptionItem(quality.toString(), new Runnable() {
                        @Override
                        public void run() {
                            PlaylistManager.getInstance().setDefaultQuality(playlist, quality);
                            getSettingsView().getSectionAdapter().notifyDataSetChanged();
                        }
                    });
                }

                MessageDialog.createFromTitleResource(getContext(), R.string.default_quality, options);
            }
        }
    }

    @Override
    protected Section[] createSections() {
        List<String> items = new ArrayList<>();
        items.add("Name");

        if (AppConfigManager.hasFullFunctionLevel()) {
            items.add("Auto Download");

            if (playlist.isAutoDownload()) {
                items.add("Default Quality");
            }
        }

        return new Section[] {
            new Section<>(getString(R.string.playlist_settings), items)
        };
    }
}
