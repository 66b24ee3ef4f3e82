/*
 * Lists the user's local playlists from the PlaylistManager store and adds a toolbar button that
 * creates new ones. The AddButton opens a TextInputDialog and passes the entered name to
 * createPlaylist on the same store the list reads. The adapter puts a settings swipe action before
 * its inherited ones; it closes the row and opens PlaylistSettingsDialog for that playlist.
 */
package com.brasario.screens;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brasario.R;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.access.RecordManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.feed.BaseView;
import com.brasario.feed.RecordListScreen;
import com.brasario.adapter.PlaylistListAdapter;
import com.brasario.adapter.RecordListAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.dialog.PlaylistSettingsDialog;
import com.brasario.dialog.TextInputDialog;
import com.brasario.views.widgets.buttons.AddButton;

import java.util.List;

public class PlaylistsFragment extends ControllerScreen
{
    @Override
    public String getTitle()
    {
        return getString(R.string.playlists);
    }

    @Override
    protected BaseView createController()
    {
        return new LocalPlaylistsViewController(getContext());
    }

    @Override
    protected void onContentCreated(View content)
    {
        super.onContentCreated(content);

        AddButton addButton = new AddButton(getContext());
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // getStore returns the PlaylistManager singleton, so this is the same store the
                // list shows.
                final PlaylistManager playlistManager = (PlaylistManager) ((LocalPlaylistsViewController) getController()).getStore();

                final TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(getContext().getString(R.string.new_playlist));
                dialog.setHint(getContext().getString(R.string.name));
                dialog.setListener(new TextInputDialog.OnTextEnteredListener()
                {
                    @Override
                    public void onTextEntered(String text)
                    {
                        // The entered text goes to createPlaylist without any check in this code.
                        playlistManager.createPlaylist(getContext(), text);
                    }
                });
                // Assumes the context is a FragmentActivity; the dialog is shown with no tag.
                dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), null);
            }
        });

        getToolbar().setRightView(addButton);
    }


    private class LocalPlaylistsViewController extends RecordListScreen<DBPlaylist>
    {
        public LocalPlaylistsViewController(Context context)
        {
            super(context);
        }

        public RecordManager<DBPlaylist> getStore()
        {
            return PlaylistManager.getInstance();
        }

        @Override
        public RecordListAdapter buildAdapter()
        {
            return new PlaylistListAdapter(getStore())
            {
                @Override
                protected List<SwipeViewHolder.SwipeAction> getSwipeActions()
                {
                    List<SwipeViewHolder.SwipeAction> actions = super.getSwipeActions();
                    // Index 0 puts settings ahead of the inherited actions; this needs the list
                    // from super to be mutable.
                    actions.add(0, SwipeViewHolder.SwipeAction.createSettings(new SwipeViewHolder.ActionListener()
                    {
                        @Override
                        public void onAction(SwipeViewHolder viewHolder)
                        {
                            DBPlaylist playlist = getItemAt(viewHolder);

                            // A holder that no longer maps to a playlist gives null, and the
                            // action is ignored.
                            if (playlist != null)
                            {
                                // The swiped row is closed before the settings dialog opens.
                                viewHolder.setOpen(false, true);

                                PlaylistSettingsDialog.show(getContext(), playlist);
                            }
                        }
                    }, Color.DKGRAY));

                    return actions;
                }
            };
        }

        @Override
        public String getEmptyText()
        {
            return getContext().getString(R.string.no_playlists);
        }
    }
}
