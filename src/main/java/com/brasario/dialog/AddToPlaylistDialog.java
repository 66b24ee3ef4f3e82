/*
 * Adds one video to a YouTube or local playlist through a two-section list. The YouTube section
 * starts with Watch Later and an expandable Playlists row; tapping that row fetches the signed-in
 * account's playlists and inserts them below it. The local section lists stored playlists plus a
 * row for creating a new one. createSections builds the rows and keeps a snapshot of the local
 * playlists, and onItemClick maps section and item index back onto that snapshot or the fetched
 * list. The loading flag and the holder field are shared by the adapter, the click handler and the
 * network callback, so a fetch starts only once and its progress shows on the row.
 */
package com.brasario.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Channel;
import com.brasario.R;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBVideo;
import com.brasario.models.api.APIPlaylist;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.PlaylistItemInserter;
import com.brasario.network.youtube.PlaylistLoader;
import com.brasario.swipe.BaseViewHolder;
import com.brasario.swipe.BasicItemViewHolder;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends SettingsDialog {
	private DBVideo video;
	/**
	 * Snapshot taken in createSections; its size marks where the new-playlist row sits, so
	 * bindItem and onItemClick stay aligned with the rows actually built.
	 */
	List<DBPlaylist> localPlaylists;
	/**
	 * Null until a fetch succeeds; loadRemotePlaylists treats non-null as already loaded and does
	 * not fetch again.
	 */
	private List<APIPlaylist> remotePlaylists;

	/**
	 * Set when the adapter creates the expandable row's holder so the network callbacks can toggle
	 * its spinner; null until that row has been laid out.
	 */
	PlaylistViewHolder holder;

	private boolean loading;


	/**
	 * The video is stored before showing because the click handlers read it; showInActivity only
	 * shows for an AppCompatActivity context, otherwise the dialog is returned but never
	 * displayed.
	 */
	public static AddToPlaylistDialog create(Context context, DBVideo video) {
		AddToPlaylistDialog dialog = new AddToPlaylistDialog();
		dialog.video = video;
		dialog.showInActivity( context);
		return dialog;
	}

	private void loadRemotePlaylists() {
		// Ignores taps while a request is running and after playlists have already been loaded.
		if (!loading && remotePlaylists == null) {
			loading = true;
			if (holder != null) {
				holder.setLoading( true);
			}
			PlaylistLoader loader = new PlaylistLoader();
			loader.setListener(new NetworkClientListener<List<APIPlaylist>>() {
				@Override
				public void onError(Error error) {
					loading = false;
					if (holder != null) {
						holder.setLoading( false);
					}
					Toast.makeText( getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(NetworkResponse<List<APIPlaylist>> response) {
					loading = false;
					if (holder != null) {
						holder.setLoading( false);
						remotePlaylists = response.getData();
						List<String> items = new ArrayList<>();
						for (APIPlaylist playlist : remotePlaylists) {
							// Two leading spaces indent the fetched titles under the Playlists
							// row; onItemClick expects them after the two fixed rows.
							items.add( "  " + playlist.getTitle());
						}
						getSettingsView().getSectionAdapter().addItems(0, items);
					}
				}
			});
			// Asks only for the authorized account's own playlists, which is the YouTube Data
			// API's mine filter.
			loader.getRequest().setMine( true);
			loader.reload();
		}
	}

	@Override
	protected int getSectionHeaderGravity(int section) {
		return Gravity.LEFT;
	}

	@Override
	protected SettingsItemAdapter createAdapter(SectionedAdapter.Section[] sections) {
		return new SettingsItemAdapter( sections) {

			// Type id reserved for the Playlists row; it must not clash with a type the base
			// adapter returns, or those rows would get this holder.
			private final int dropdownViewType = 991;

			@Override
			protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
				if (viewType == dropdownViewType) {
					// Assigns the dialog's field, not bindItem's parameter, so loading state can
					// later be shown on this row.
					holder = new PlaylistViewHolder( getContext());
					return holder;
				} else {
					return super.createItemHolder( parent, viewType);
				}
			}

			@Override
			protected void bindItem(BaseViewHolder holder, int viewType, SectionedAdapter.Position pos) {
				if (viewType == dropdownViewType) {
					((PlaylistViewHolder) holder).textView.setText( getItemAt( pos).toString());
				} else {
					super.bindItem( holder, viewType, pos);

					// In section 1 the row at localPlaylists.size() is the new-playlist row; with
					// 3 stored playlists, index 3 gets the theme colour and 0 to 2 the normal
					// colour. Both branches set a colour because holders are recycled.
					if ( pos.getSectionIndex() == 1 && pos.getItemIndex() == localPlaylists.size()) {
						((BasicItemViewHolder) holder).setTextColor( ResourceUtils.getColor( R.color.theme));
					} else {
						((BasicItemViewHolder) holder).setTextColor( ResourceUtils.getColor( R.color.textLightBlack));
					}
				}
			}

			@Override
			public int getItemViewType(int position) {
				SectionedAdapter.Position pos = getPositionAt( position);
				// Only section 0 item 1, the Playlists row, uses the expandable layout; Watch
				// Later and fetched playlists keep the base type.
				return pos.getSectionIndex() == 0 && pos.getItemIndex() == 1
						? dropdownViewType
						: super.getItemViewType( position);
			}
		};
	}

	@Override
	protected void onItemClick(final int position, int section, int itemIndex) {

		switch (section) {
			case 0: {
				// Every YouTube action needs a signed-in account; otherwise only a login prompt is
				// shown, and its callback closes this dialog.
				if (!UserAuthManager.getInstance().isSignIn()) {
					DialogHelper.showLoginDialog( getContext(), null, new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
					break;
				}

				switch (itemIndex) {
					case 0:
						Channel channel = UserAuthManager.getInstance().getChannel();
						// With no channel the tap does nothing and the dialog stays open.
						if (channel != null) {
							String id = channel.getContentDetails().getRelatedPlaylists().getWatchLater();
							// The insert is started and the dialog closed at once, without waiting
							// for the result.
							new PlaylistItemInserter( video.getIdentifier(), id).reload();
							dismiss();
						}
						break;

					case 1:
						// Fetches only if the tapped row's holder is currently attached at that
						// adapter position.
						PlaylistViewHolder holder = (PlaylistViewHolder) getSettingsView().getRecyclerView().findViewHolderForAdapterPosition( position);
						if (holder != null) {
							loadRemotePlaylists();
						}
						break;

					default:
						// Fetched playlists follow Watch Later and the Playlists row, so item 2 is
						// remotePlaylists index 0 and item 5 is index 3.
						APIPlaylist playlist = remotePlaylists.get( itemIndex - 2);
						new PlaylistItemInserter( video.getIdentifier(), playlist.getIdentifier()).reload();
						dismiss();
						break;
				}
				break;
			}

			case 1:
				if (itemIndex < localPlaylists.size()) {
					DBPlaylist playlist = localPlaylists.get( itemIndex);
					PlaylistManager.getInstance().addVideoToPlaylist( playlist, video);

				} else {
					// The prompt is shown before the dismiss below because showInActivity needs this
					// fragment's context. The listener then uses the current activity, since this
					// fragment is already dismissed when it runs.
					TextInputDialog dialog = new TextInputDialog();
					dialog.setTitle( getContext().getString( R.string.new_playlist));
					dialog.setHint( getContext().getString( R.string.name));
					dialog.setListener( new TextInputDialog.OnTextEnteredListener() {
						@Override
						public void onTextEntered(String text) {
							DBPlaylist playlist = PlaylistManager.getInstance().createPlaylist( BaseApplication.getInstance().getCurrentActivity(), text);
							PlaylistManager.getInstance().addVideoToPlaylist( playlist, video);
							dismiss();
						}
					});
					dialog.showInActivity( getContext());
				}
				// Runs for both branches, so the dialog also closes right after the name prompt
				// appears.
				dismiss();
				break;
		}
	}

	@Override
	protected SectionedAdapter.Section[] createSections() {
		// Section 0 begins with just the two fixed rows; fetched playlists are added later by
		// loadRemotePlaylists.
		SectionedAdapter.Section youTubeSection = new SectionedAdapter.Section(getString( R.string.add_to_youtube_account),
				getString( R.string.watch_later),
				getString( R.string.playlists));

		localPlaylists = PlaylistManager.getInstance().getRecords();
		List<String> items = new ArrayList<>();
		for (DBPlaylist playlist : localPlaylists) {
			items.add( playlist.getTitle());
		}
		items.add( getString( R.string.new_playlist));

		return new SectionedAdapter.Section[]{
				youTubeSection,
				new SectionedAdapter.Section(getString( R.string.add_to_local_playlist), items)
		};
	}


	class PlaylistViewHolder extends BaseViewHolder {

		TextView textView;
		private ImageView dropdownIcon;
		private ProgressBar progressBar;

		public PlaylistViewHolder(Context context) {
			super( LayoutInflater.from( context).inflate( R.layout.add_to_playlist_playlists_item, null));
			textView = itemView.findViewById( R.id.textview);
			dropdownIcon = itemView.findViewById( R.id.dropdown_icon);
			progressBar = itemView.findViewById( R.id.progress_bar);
		}

		private void setLoading(boolean loading) {
			// INVISIBLE rather than GONE keeps both views taking space, so the row does not change
			// size while toggling.
			dropdownIcon.setVisibility( loading ? View.INVISIBLE : View.VISIBLE);
			progressBar.setVisibility( loading ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
