/*
 * Lists downloaded and in-progress videos from the DownloadManager, with swipe handling that
 * depends on each video's download state and a shuffle button in the header. The controller is a
 * VideoBasedListScreen over DBDownloadVideo records. Its adapter confirms before removing a
 * finished download or cancelling an unfinished one, and runs the removal as a TaskRunner task
 * from the dialog callback. The shuffle button starts a WatchManager playlist of completed videos
 * at a random index with shuffle on.
 */
package com.brasario.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brasario.R;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.feed.BaseView;
import com.brasario.feed.VideoBasedListScreen;
import com.brasario.adapter.DownloadListAdapter;
import com.brasario.adapter.RecordListAdapter;
import com.brasario.models.common.Playlist;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.util.TaskRunner;
import com.brasario.views.widgets.buttons.SizedImageButton;
import com.brasario.watch.WatchManager;

import java.util.List;

public class DownloadsFragment extends ControllerScreen
{
    @Override
    protected BaseView createController()
    {
        return new DownloadsViewController(getContext());
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.downloads);
    }

    private class DownloadsViewController extends VideoBasedListScreen<DBDownloadVideo>
    {
        /**
         * Playlist descriptor passed to WatchManager for shuffle playback: only the title has a
         * value, while every id, channel, thumbnail and count getter returns null.
         */
        private Playlist allDownloadsPlaylist = new Playlist()
        {
            @Override
            public String getChannelId(){
                return null;
            }

            @Override
            public String getChannelTitle(){
                return null;
            }

            @Override
            public String getIdentifier(){
                return null;
            }

            @Override
            public String getThumbnailUrl(){
                return null;
            }

            @Override
            public String getTitle(){
                return getString(R.string.my_downloads);
            }

            @Override
            public String getVideoCount(){
                return null;
            }
        };

        public DownloadsViewController(Context context)
        {
            super(context);
        }

        public DownloadManager getDownloadManager()
        {
            // The same singleton is handed to the adapter, so the list and the swipe actions act
            // on one manager.
            return DownloadManager.getInstance();
        }

        @Override
        public RecordListAdapter buildAdapter()
        {
            return new DownloadListAdapter(getDownloadManager())
            {
                // Three cases. A finished adaptive video that is still muxing gets only an
                // information dialog and is kept. Any other finished video is removed from the
                // store after confirmation. An unfinished video has its transfer stopped first, is
                // deleted through the manager on confirmation, and is resumed on cancel if paused.
                @Override
                protected void onItemSwiped(int position){
                    final DBDownloadVideo video = getItemAt(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    if(video.isDownloadCompleted()){
                        if(video.isAdaptive()
                                && video.getStatus() == DBDownloadVideo.Status.Muxing) {
                            builder.setMessage(getContext().getString(R.string.unable_delete_video_during_processing))
                                    .setPositiveButton(getContext().getString(R.string.ok),null)
                                    .show();
                        } else {
                            builder.setMessage(getContext().getString(R.string.confirm_delete_video,
                                    video.getVideo().title))
                                    .setPositiveButton(getContext().getResources().getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id){
                                                    TaskRunner.execute(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            // Removal runs as a TaskRunner task rather than
                                                            // directly inside the dialog's click callback.
                                                            getStore().remove(video);
                                                        }
                                                    });
                                                }})
                                    .setNegativeButton(getContext().getResources().getString(R.string.cancel),null)
                                    .show();
                        }
                    } else {
                        if(video.isDownloading()){
                            // The transfer stops while the dialog is open; the negative button
                            // below resumes it.
                            DownloadManager.getInstance().stopDownloadingFiles(video);
                        }

                        builder.setMessage(getContext().getResources().getString(R.string.confirm_cancel_download))
                                .setPositiveButton(getContext().getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id){
                                                TaskRunner.execute(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        DownloadManager.getInstance().deleteVideo(video);
                                                    }
                                                });
                                            }})
                                .setNegativeButton(getContext().getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id){
                                                // Any video paused at this point is resumed, whether
                                                // it was stopped above or paused before the swipe.
                                                if(video.isPaused()){
                                                    DownloadManager.getInstance().resumeDownload(video);
                                                }
                                            }
                                        })
                                .show();
                    }
                }

            };
        }

        @Override
        public String getEmptyText()
        {
            return getContext().getResources().getString(R.string.no_downloads);
        }


        @Override
        public View getHeaderView()
        {
            // Icon size in dp units passed to the image scaler: 28 on tablets, 22 otherwise.
            int buttonSize = DeviceUtils.isTablet() ? 28 : 22;

            SizedImageButton shuffleButton = new SizedImageButton(getContext(),
                    ImageBuilder.fromResource(R.drawable.shuffle).scale(buttonSize, buttonSize).toDrawable());
            shuffleButton.setPadding(0, 0, DeviceUtils.dpToPx(DeviceUtils.isTablet() ? 8 : 6),0);
            shuffleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    List<DBVideo> videos = getDownloadManager().getCompletedVideos();

                    // With no completed downloads the click does nothing; otherwise the start
                    // index is uniform over 0 to size - 1, since Math.random() is below 1 (size 5
                    // gives 0 to 4).
                    if (videos.size() > 0)
                    {
                        WatchManager.fromContext(getContext()).startPlaylist(allDownloadsPlaylist, videos, (int) (Math.random() * videos.size()));
                        // Shuffle is turned on after the playlist starts, at the randomly chosen
                        // video.
                        WatchManager.fromContext(getContext()).setShuffle(true);
                    }
                }
            });

            return shuffleButton;
        }
    }
}
