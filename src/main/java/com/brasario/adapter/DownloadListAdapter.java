/*
 * Lists download records and turns a tap into a status-dependent action: pause, resume, retry or
 * play. Before playing it checks whether the file is on disk. Swiping reveals add-to-playlist,
 * more and delete actions, and a long press also opens the playlist picker. While a download runs,
 * progress changes go straight to the visible row's holder instead of rebinding it.
 */
package com.brasario.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;

import com.brasario.R;
import com.brasario.db.access.VideoManager;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.download.DownloadManager;
import com.brasario.swipe.DownloadViewHolder;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.dialog.MessageDialog;
import com.brasario.dialog.PlaylistPickerDialog;
import com.brasario.dialog.TextInputDialog;
import com.brasario.dialog.VideoLoadDialog;
import com.brasario.util.StorageUtils;
import com.brasario.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends VideoListAdapter<DBDownloadVideo> {

    public DownloadListAdapter(DownloadManager manager) {
        super(manager);
    }

    private void showPlaylistPicker(DBDownloadVideo video) {
        PlaylistPickerDialog dialog = new PlaylistPickerDialog();
        dialog.setVideo(video.getVideo());
        dialog.showInActivity(getContext());
    }

    /**
     * Offers rename and redownload; the redownload entry is tinted with the theme colour.
     */
    private void showMoreMenu(final DBDownloadVideo video) {
        MessageDialog.create(getContext(), getContext().getString(R.string.more), new MessageDialog.OptionItem[]{
            new MessageDialog.OptionItem(R.string.rename, new Runnable() {
                @Override
                public void run() {
                    showRenameDialog(video);
                }
            }),
            new MessageDialog.OptionItem(R.string.redownload, new Runnable() {
                @Override
                public void run() {
                    showVideoActions(video);
                }
            }, R.color.theme)
        });
    }

    /**
     * Whatever is entered is saved in this order: the video's title through VideoManager, then the
     * file on disk, whose new path is derived from the old one, then the download record with that
     * path. The context must be a FragmentActivity, or the cast when showing fails.
     */
    private void showRenameDialog(final DBDownloadVideo video) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(getContext().getString(R.string.rename));
        dialog.setInitialText(video.getTitle());
        dialog.setListener(new TextInputDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(String text) {
                video.getVideo().rename(text);
                VideoManager.getInstance().update(video.getVideo());
                video.setVideoFilePath(StorageUtils.renameDownloadFile(video.getVideoFilePath(), text));
                DownloadManager.getInstance().update(video);
            }
        });
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
    }

    @Override
    public void onItemClicked(SwipeViewHolder itemHolder) {
        DBDownloadVideo video = getItemAt(itemHolder.getLayoutPosition());
        // Statuses without a case here do nothing on tap.
        switch (video.getStatus()) {
            case Paused:
                // userPaused records that the pause came from the user; a resume from the Error
                // case below leaves it untouched.
                video.setUserPaused(false);
                DownloadManager.getInstance().resumeDownload(video);
                break;
            case Downloading:
                video.setUserPaused(true);
                DownloadManager.getInstance().stopDownloadingFiles(video);
                break;
            case Completed:
            case Missing:
                // The stored status is reconciled with the disk before acting: a missing file
                // marks the record Missing and a present file marks it Completed. The record is
                // saved only when the status actually changes.
                if (!video.fileExists()) {
                    if (video.getStatus() != DBDownloadVideo.Status.Missing) {
                        video.setStatus(DBDownloadVideo.Status.Missing);
                        DownloadManager.getInstance().update(video);
                    }
                    // The dialog offers redownload, play anyway or cancel; cancel has no listener
                    // and just closes it.
                    new AlertDialog.Builder(getContext())
                            .setMessage(getContext().getString(R.string.video_not_exist))
                            .setPositiveButton(getContext().getString(R.string.redownload), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    VideoLoadDialog.show(getContext(), video.getVideo());
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.play), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WatchManager.fromContext(getContext()).startVideo(video.getVideo());
                                }
                            })
                            .setNeutralButton(getContext().getString(R.string.cancel), null)
                            .show();
                } else {
                    if (video.getStatus() != DBDownloadVideo.Status.Completed) {
                        video.setStatus(DBDownloadVideo.Status.Completed);
                        DownloadManager.getInstance().update(video);
                    }
                    WatchManager.fromContext(getContext()).startVideo(video.getVideo());
                }
                break;
            case Error:
                DownloadManager.getInstance().resumeDownload(video);
                break;
        }
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        DownloadViewHolder holder = new DownloadViewHolder(getContext(), layoutRes);
        // The adapter itself is the long-press filter; onItemLongPressed returns true even when no
        // record is found for the row.
        holder.setLongPressFilter(this);
        return holder;
    }

    @Override
    protected List<SwipeViewHolder.SwipeAction> getSwipeActions() {
        // Each action is inserted at index 0, so the final order is the reverse of insertion: add,
        // more, delete.
        List<SwipeViewHolder.SwipeAction> actions = new ArrayList<>();
        actions.add(0, SwipeViewHolder.SwipeAction.createDelete(new SwipeViewHolder.ActionListener() {
            @Override
            public void onAction(SwipeViewHolder holder) {
                // Delete goes through onItemSwiped, which checks the range and removes the record
                // from the store.
                onItemSwiped(holder.getAdapterPosition());
            }
        }));
        actions.add(0, SwipeViewHolder.SwipeAction.createMore(new SwipeViewHolder.ActionListener() {
            @Override
            public void onAction(SwipeViewHolder holder) {
                DBDownloadVideo video = getItemAt(holder);
                if (video != null) {
                    // The row is closed before a dialog opens so it doesn't stay swiped open
                    // behind it.
                    holder.setOpen(false, true);
                    showMoreMenu(video);
                }
            }
        }, Color.LTGRAY));
        actions.add(0, SwipeViewHolder.SwipeAction.createAdd(new SwipeViewHolder.ActionListener() {
            @Override
            public void onAction(SwipeViewHolder holder) {
                DBDownloadVideo video = getItemAt(holder);
                if (video != null) {
                    holder.setOpen(false, true);
                    showPlaylistPicker(video);
                }
            }
        }, Color.DKGRAY));
        return actions;
    }

    @Override
    public boolean onItemLongPressed(SwipeViewHolder itemHolder) {
        DBDownloadVideo video = getItemAt(itemHolder);
        if (video != null) {
            showPlaylistPicker(video);
        }
        return true;
    }

    @Override
    public void onItemChanged(int position) {
        DBDownloadVideo video = getItemAt(position);
        if (video != null) {
            // For a running download only the visible holder is updated; when the row is off
            // screen the holder is null and nothing happens. This path also skips
            // RecordListAdapter's refresh and the change listener, which other statuses still get
            // through super.
            switch (video.getStatus()) {
                case Downloading:
                    DownloadViewHolder holder = (DownloadViewHolder) getRecyclerView().findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.showProgress(video.getSofarSize(), video.getTotalSize(), video.getDownloadSpeed(), video.getStatusDesc(), video.getErrorMsg(), true);
                        if (holder.isPaused()) {
                            holder.setPaused(false);
                        }
                    }
                    break;
                default:
                    super.onItemChanged(position);
                    break;
            }
        }
    }
}
