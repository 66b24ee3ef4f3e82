/*
 * Adds a video to a stored playlist picked from one list, or creates a playlist from a typed name
 * and adds the video to it. setVideo must be called before a row is tapped. Row indexes are
 * checked against the playlist manager's count and records when a row is tapped.
 */
package com.brasario.dialog;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBVideo;
import com.brasario.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPickerDialog extends SettingsDialog {
	private DBVideo video;

	@Override
	protected void onItemClick(int position, int section, int itemIndex) {
		// The list is every stored playlist followed by one "new playlist" row; indexes below
		// getCount() are stored playlists, anything else opens the name prompt.
		if (itemIndex < PlaylistManager.getInstance().getCount()) {
			DBPlaylist playlist = PlaylistManager.getInstance().getRecords().get( itemIndex);
			PlaylistManager.getInstance().addVideoToPlaylist( playlist, video);
			dismiss();

		} else {
			TextInputDialog dialog = new TextInputDialog();
			dialog.setTitle( getContext().getString( R.string.new_playlist));
			dialog.setHint( getContext().getString( R.string.name));
			dialog.setListener( new TextInputDialog.OnTextEnteredListener() {
				@Override
				public void onTextEntered(String text) {
					DBPlaylist playlist = PlaylistManager.getInstance().createPlaylist( getContext(), text);
					PlaylistManager.getInstance().addVideoToPlaylist( playlist, video);
					dismiss();
				}
			});
			// Shown through this fragment's manager without closing this dialog first; the
			// listener creates the playlist with this fragment's context and then dismisses.
			dialog.show( getFragmentManager(), null);
		}
	}

	public void setVideo(DBVideo video) {
		this.video = video;
	}

	@Override
	protected SectionedAdapter.Section[] createSections() {
		List<String> items = new ArrayList<>();
		for (DBPlaylist playlist : PlaylistManager.getInstance().getRecords()) {
			items.add( playlist.getTitle());
		}
		items.add( getString( R.string.new_playlist));

		return new SectionedAdapter.Section[] {
				new SectionedAdapter.Section(getString( R.string.add_to_local_playlist), items)
		};
	}

	@Override
	protected int getTextColor(SectionedAdapter.Position position) {
		// The row after the stored playlists, the New playlist row, gets the theme colour; with 2
		// playlists that is index 2.
		return position.getItemIndex() < PlaylistManager.getInstance().getCount()
				? super.getTextColor( position)
				: ResourceUtils.getColor( R.color.theme);
	}
}
