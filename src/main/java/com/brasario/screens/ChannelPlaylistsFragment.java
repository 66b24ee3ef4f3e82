/*
 * Shows a list of playlists for a channel or for the current user, chosen from the fragment
 * arguments, and puts an add button in the toolbar that creates a new playlist. Tapping the button
 * opens a text dialog. The entered name becomes the title of a new Playlist, which is sent through
 * a PlaylistInserter with this fragment as its listener. The list shows a loading dialog while the
 * insert runs. On success the returned playlist goes to the top of the list; on error the dialog
 * is hidden and the error message is shown.
 */
package com.brasario.screens;

import android.view.View;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.brasario.R;
import com.brasario.feed.BaseView;
import com.brasario.feed.NetworkListScreen;
import com.brasario.feed.PlaylistsList;
import com.brasario.models.api.APIPlaylist;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.youtube.PlaylistInserter;
import com.brasario.dialog.TextInputDialog;
import com.brasario.util.DialogHelper;
import com.brasario.views.widgets.buttons.AddButton;

public class ChannelPlaylistsFragment extends BaseTabFragment implements NetworkClientListener<APIPlaylist> {

    @Override
    protected BaseView createController() {
        final PlaylistsList playlistsList = new PlaylistsList(getContext());
        // When the arguments lack these keys, "mine" falls back to false and "channelId" to null;
        // setMine below writes the same "mine" key.
        playlistsList.setMine(getArguments().getBoolean("mine", false));
        playlistsList.setChannelId(getArguments().getString("channelId", null));

        AddButton addButton = new AddButton(getContext());
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(getString(R.string.new_playlist));
                dialog.setHint(getString(R.string.name));
                dialog.setListener(new TextInputDialog.OnTextEnteredListener() {
                    @Override
                    public void onTextEntered(String input) {
                        Playlist playlist = new Playlist();
                        // The title is set through getSnippet(), so a snippet object is attached
                        // to the new Playlist first.
                        playlist.setSnippet(new PlaylistSnippet());
                        playlist.getSnippet().setTitle(input);
                        PlaylistInserter inserter = new PlaylistInserter(playlist);
                        inserter.setListener(ChannelPlaylistsFragment.this);
                        // reload() starts the insert; its result comes back through onSuccess or
                        // onError below, and both of those hide the loading dialog shown next.
                        inserter.reload();
                        playlistsList.showLoadingDialog();
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
        getBaseAppBarLayout().getToolbar().setRightView(addButton);

        return playlistsList;
    }

    @Override
    public NetworkListScreen getViewController() {
        return getPlaylistController();
    }

    public PlaylistsList getPlaylistController() {
        // The cast holds because createController returns a PlaylistsList.
        return (PlaylistsList)super.getViewController();
    }

    /**
     * Writes into the existing arguments bundle, so it takes effect only if called before
     * createController reads "mine".
     */
    public void setMine(boolean mine) {
        getArguments().putBoolean("mine", mine);
    }

    @Override
    public void onSuccess(NetworkResponse<APIPlaylist> response) {
        // Index 0 places the new playlist first, ahead of the ones already loaded.
        getPlaylistController().insertItemAt(response.getData(), 0);
        getPlaylistController().hideLoadingDialog();
    }

    @Override
    public void onError(Error e) {
        getPlaylistController().hideLoadingDialog();
        DialogHelper.showMessage(getContext(), e.getMessage());
    }
}
