/*
 * Runs video downloads through DownloadHelper and keeps the download records inherited from
 * DownloadVideoManager in step with them. An item is a single video file, or, when adaptive, a
 * separate video file and audio file. Task status reports passed to onTaskUpdate update the
 * record, finish completed items after a delay and call startNextTask to pull the next queued
 * item. Wifi and SD card broadcasts and setting changes pause or resume items through pauseTasks
 * and resumeTasks. The simultaneous-download limit is applied in startDownload by counting records
 * with Downloading status, so every start, resume or requeue path goes through it. init must run
 * before getInstance returns anything but null.
 */
package com.brasario.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.dialog.VideoLoadDialog;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.DownloadVideoManager;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.settings.SettingsManager;
import com.brasario.util.Connectivity;
import com.brasario.util.EventTracker;
import com.brasario.util.Logger;
import com.brasario.util.StorageUtils;
import com.brasario.util.TaskRunner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager extends DownloadVideoManager implements SettingsManager.SettingListener {

    /**
     * Used for strings, the retry dialog, the completion toast and the storage permission check;
     * it is whatever context was passed to init.
     */
    private Context context;
    /**
     * Set once by the first init call; later init calls keep the first instance and its context.
     */
    private static DownloadManager instance;
    /**
     * Starts, pauses and cancels the file tasks; it receives adjustTaskRunnable at construction.
     */
    private DownloadHelper downloader;
    /**
     * A deferred addDownload call saved when storage permission is missing; runPendingAction runs
     * and clears it.
     */
    private Runnable pendingAction;

    /**
     * Field initializers, including adjustTaskRunnable and both receivers, run before this body,
     * so none of them is null here. The receivers are registered, a status sync is scheduled, and
     * this manager subscribes to setting changes.
     */
    private DownloadManager(Context context) {
        this.context = context;
        this.downloader = new DownloadHelper(adjustTaskRunnable);

        registerWifiReceiver();
        registerSdCardReceiver();
        syncVideoStatus();
        SettingsManager.getInstance().addListener(this);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static DownloadManager getInstance() {
        return instance;
    }


    /**
     * Sets the network thread count to twice the simultaneous-download setting plus one, so a
     * setting of 3 gives 7 threads. After 500 ms it either pauses with requeue, when wifi-only is
     * on without wifi, or resumes without a status check.
     */
    Runnable adjustTaskRunnable = new Runnable() {
        @Override
        public void run() {
            FileDownloader.getImpl().setMaxNetworkThreadCount((SettingsManager.getInstance().get(SettingsManager.simultaneousDownloads) * 2) + 1);

            if (!Connectivity.isWifiConnected() && SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly)) {
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseTasks(true);
                    }
                }, 500);
            } else {
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeTasks(false);
                    }
                }, 500);
            }
        }
    };

    /**
     * Receives the app's own wifi broadcasts; the filter registered in registerWifiReceiver only
     * lets these two actions through.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("SettingsWiFiBecameAvailableEventIntent")) {
                // The resume is delayed by one second and uses the status check, so only paused or
                // failed items restart.
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeTasks(true);
                    }
                }, 1000);
            } else if (action.equals("SettingsWiFiBecameNotAvailableEventIntent")) {
                // Losing wifi pauses items only when wifi-only is on; otherwise downloads keep
                // going on the other connection.
                if (SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly)) {
                    pauseTasks(false);
                }
            }
        }
    };


    /**
     * Mounting the card restarts paused or failed items; both mount and unmount re-run
     * syncVideoStatus so completed items whose files are gone or back get the right status.
     */
    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver(

    ) {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SettingsSDCardMountedEventIntent")) {
                resumeTasks(true);
            }

            syncVideoStatus();
        }
    };


    /**
     * The file check runs in the background after 500 ms and the status writes are done on the UI
     * thread. Records not in the missing list and not Completed are set to Completed, so an entry
     * marked Missing before goes back to Completed once its file is found again.
     */
    private void syncVideoStatus() {

        TaskRunner.executeDelayed(new Runnable() {
            @Override
            public void run() {

                final List<DBDownloadVideo> missingVideos = DownloadHelper.filterMissingFiles(getCompletedDownloads());

                TaskRunner.runOnUi(new Runnable() {
                    @Override
                    public void run() {

                        // Walks a copy, so the loop does not depend on update leaving the returned
                        // list unchanged.
                        for (DBDownloadVideo video : new ArrayList<>(getCompletedDownloads())) {
                            if (missingVideos.contains(video)) {
                                video.setStatus(DBDownloadVideo.Status.Missing);
                                update(video);
                            } else {
                                if (!video.getStatus().equals(DBDownloadVideo.Status.Completed)) {
                                    video.setStatus(DBDownloadVideo.Status.Completed);
                                    update(video);
                                }
                            }
                        }
                    }
                });
            }
        }, 500);
    }


    /**
     * Both receivers are registered on the application instance rather than on the stored context.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SettingsWiFiBecameAvailableEventIntent");
        filter.addAction("SettingsWiFiBecameNotAvailableEventIntent");
        BaseApplication.getInstance().registerReceiver(wifiReceiver, filter);
    }

    private void registerSdCardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SettingsSDCardUnmountedEventIntent");
        filter.addAction("SettingsSDCardMountedEventIntent");
        BaseApplication.getInstance().registerReceiver(sdCardReceiver, filter);
    }

    /**
     * Hands only the first item of getQueuedSorted to startDownload, which may leave it Queued if
     * the Downloading count is still at the limit.
     */
    private void startNextTask() {
        Logger.log(Logger.LogLevel.Information, "DownloadManager", "downloadNextTask, start to download video next in queue");

        //Ignore if not connected to wifi and wifi only download is on

        if (Connectivity.isWifiConnected() || !SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly)) {

            List<DBDownloadVideo> list = getQueuedSorted();
            if (list.size() > 0) {
                startDownload(list.get(0));
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "downloadNextTask, video found in queue, download started.");
            } else {
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "downloadNextTask, no video found in queue.");
            }
        }
    }

    /**
     * The task is matched by id to a record, first as its video task, then as its audio task.
     * Progress is copied in by updateFromTask before the status is handled. Completion, pause and
     * error each end with startNextTask so a free slot is filled, and the record is saved only
     * when shouldUpdateTask allows.
     */
    public void onTaskUpdate(int status, BaseDownloadTask task, long sofarBytes, long totalBytes, Throwable e) {

        DBDownloadVideo video = getByVideoTaskId(task.getId());

        if (video == null) {
            video = getByAudioTaskId(task.getId());
        }

        if (video != null) {
            video.updateFromTask(status, task, sofarBytes, totalBytes);

            switch (status) {
                case FileDownloadStatus.completed:
                    // True only once the whole item is done, meaning both files for an adaptive
                    // item; otherwise one file of two has finished.
                    if (video.isDownloadCompleted()) {
                        final DBDownloadVideo completedVideo = video;

                        // Progress is set to the totals so the item reads as full; a single-file
                        // item takes totalBytes from this report.
                        if (video.isAdaptive()) {
                            video.setVideoFilesofarSize(video.getVideoFileTotalSize());
                            video.setAuidoFileSofarSize(video.getAudioFileTotalSize());
                        } else {
                            video.setVideoFilesofarSize(totalBytes);
                        }

                        // The status stays Downloading until the delayed onDownloadCompleted sets
                        // Completed.
                        video.setStatus(DBDownloadVideo.Status.Downloading);

                        // new Handler() binds to the calling thread's Looper, so this branch needs
                        // to run on a thread that has one.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadCompleted(completedVideo);
                                //start next task
                                startNextTask();
                            }
                        }, 1200);

                    } else {
                        //one file set speed 0
                        if (task.getId() == video.getAudioTaskId()) {
                            // Only the finished file's speed is zeroed; the other file keeps
                            // reporting its own.
                            video.setAudioDownloadSpeed(0);
                        } else {
                            video.setVideoDownloadSpeed(0);
                        }

                        String message;
                        // Any task id other than the video task id is logged as the audio file.
                        if (task.getId() == video.getVideoTaskId()) {
                            message = "handleDownloadProcess, adaptive video download finished file path: " + video.getVideoFilePath();
                        } else {
                            message = "handleDownloadProcess, adaptive audio download finished file path: " + video.getAudioFilePath();
                        }

                        Logger.log(Logger.LogLevel.Information, "DownloadManager", message);
                    }
                    break;

                case FileDownloadStatus.paused:
                    // A paused file frees a slot, so the next queued item is tried.
                    startNextTask();
                    break;

                case FileDownloadStatus.error:
                    if (e instanceof FileDownloadHttpException) {
                        // A 403 response gets a dialog on the UI thread whose retry button reopens
                        // the video through VideoLoadDialog; no error message is saved in this
                        // case.
                        if (((FileDownloadHttpException) e).getCode() == HttpURLConnection.HTTP_FORBIDDEN) {

                            final DBDownloadVideo failedVideo = video;

                            Runnable showRetryDialog = new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(context)
                                            .setMessage(context.getString(R.string.error_download_video, failedVideo.getTitle()))
                                            .setPositiveButton(context.getString(R.string.try_again),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VideoLoadDialog.showFromVideo(context, failedVideo.getVideo());
                                                        }
                                                    })
                                            .setNegativeButton(context.getString(R.string.cancel), null).show();
                                }
                            };
                            TaskRunner.runOnUi(showRetryDialog);

                        }else{
                            //only save error code when not from 403
                            video.setErrorMsg(e.getLocalizedMessage());
                        }

                    } else {
                        // Errors other than HTTP errors store their message, or null when no
                        // throwable was given.
                        video.setErrorMsg(e != null ? e.getLocalizedMessage() : null);
                    }

                    // For adaptive items the failed file's partner is cancelled if it is not yet
                    // complete, so one file is not left running alone.
                    if(video.isAdaptive()){
                        //one file failed, stop the other one too
                        if(task.getId() == video.getVideoTaskId() && !video.isAudioDownloadCompleted()){
                            downloader.cancelTask(video.getAudioTaskId(), video.getAudioFilePath());
                        }else if(task.getId() == video.getAudioTaskId() && !video.isVideoDownloadCompleted()){
                            downloader.cancelTask(video.getVideoTaskId(), video.getVideoFilePath());
                        }
                    }


                    startNextTask();
                    break;
            }

            if (shouldUpdateTask(status, video, task)) {
                update(video);
            }

        } else {
            Logger.log(Logger.LogLevel.Error
                    , "DownloadManager"
                    , "No DBDownloadVideo found for the task TaskID: " + task.getId() + " | path: " + task.getPath() + " | Url: " + task.getUrl());
        }
    }

    /**
     * Completed, paused and error reports are always saved. For an adaptive item, other reports
     * are saved only from the video task until the video file is complete, after which audio
     * progress is saved as well.
     */
    private boolean shouldUpdateTask(int status, DBDownloadVideo video, BaseDownloadTask task) {
        switch (status) {
            case FileDownloadStatus.completed:
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
                return true;
            default:
                if (video.isAdaptive() &&
                        task.getId() != video.getVideoTaskId() &&
                        !video.isVideoDownloadCompleted()) {
                    //If isAdaptive Download, then only update the status when it is videoTaskId
                    //Because adaptive video will update from videoTask and audio task both
                    return false;
                }
        }

        return true;
    }

    /**
     * With checkStatus, every item is looked at and only those paused or in error restart. Without it,
     * queued items are added and every item not paused by the user is started. Nothing runs while
     * wifi-only is on and there is no connection.
     */
    private void resumeTasks(boolean checkStatus) {
        // With wifi-only on and no wifi, nothing is resumed.
        if (!Connectivity.isWifiConnected() && SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly)) {
            Logger.log(Logger.LogLevel.Information, "resumeActiveTasks", "try to resume when wifi is not available");
            return;
        }

        // With the status check every record is looked at, through a copy; otherwise the
        // Downloading list has the queued items added to it.
        List<DBDownloadVideo> list = checkStatus ? new ArrayList<>(getRecords()) : getDownloading();

        //If not auto start after restart internet
        if (!checkStatus) {
            list.addAll(getQueuedSorted());
        }

        if (list.size() > 0) {
            for (DBDownloadVideo download : list) {

                // Example: limit 2, two items Downloading and three Queued, without the status
                // check. Each Downloading item counts 2 - 1 = 1 below the limit and starts; each
                // queued item counts 2 - 0 = 2 and stays Queued.
                if (!download.isUserPaused() &&
                        (download.isPaused() || download.isError() || !checkStatus)) {
                    startDownload(download);
                }

            }
        }
    }

    /**
     * With requeue, each item goes through startDownload first, which may set it Queued when
     * the Downloading count is at the limit. Its files are then paused. User-paused and paused
     * items are left alone.
     */
    private void pauseTasks(boolean requeue) {
        // Takes the Downloading list as it stands at the start; requeued items are still walked.
        List<DBDownloadVideo> list = getDownloading();
        if (list.size() > 0) {
            for (DBDownloadVideo download : list) {
                if (!download.isPaused()) {
                    if (requeue) {
                        // Example: limit 2 and three items Downloading. The first counts 3 - 1 =
                        // 2, not below 2, so it becomes Quened and is saved; the next then counts
                        // 2 - 1 = 1 and stays Downloading.
                        startDownload(download);
                    }

                    // Only files that are downloading at the moment are paused.
                    stopDownloadingFiles(download);
                }
            }
        }
    }

    /**
     * The limit counts the other items with Downloading status, not running files. Below it, only
     * files not yet complete are started. At or above it, the item becomes Quened. Either way the new status
     * is saved.
     */
    private void startDownload(@NonNull DBDownloadVideo videoDownload) {
        // Example: limit 3 and three items Downloading. A new item counts 3 - 0 = 3, not below 3,
        // and becomes Quened; an item already Downloading counts 3 - 1 = 2 and starts.
        if (getDownloading().size() - (videoDownload.isDownloading() ? 1 : 0) < SettingsManager.getInstance().get(SettingsManager.simultaneousDownloads)) {
            videoDownload.setStatus(DBDownloadVideo.Status.Downloading);
            // Each file is started only if not yet complete, so a resumed adaptive item restarts
            // only its missing half.
            if(!videoDownload.isVideoDownloadCompleted()){
                downloader.startTask(videoDownload.getVideoUrl(), videoDownload.getVideoFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "Start download Video File" + ". TaskId: " + videoDownload.getVideoTaskId() + " | Path: " + videoDownload.getVideoFilePath());
            }

            if (!videoDownload.isAudioDownloadCompleted()) {
                downloader.startTask(videoDownload.getAudioUrl(), videoDownload.getAudioFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "Start download Audio File" + ". TaskId: " + videoDownload.getAudioTaskId() + " | Path: " + videoDownload.getAudioFilePath());
            }
        } else {
            videoDownload.setStatus(DBDownloadVideo.Status.Quened);
            Logger.log(Logger.LogLevel.Information, "DownloadManager", "start, Task queued. TaskId: " + videoDownload.getVideoTaskId());
        }

        // Saved in both branches so the Downloading count seen by the next call includes this
        // item.
        update(videoDownload);
    }


    /**
     * Sets Completed with the current time, saves the record, shows the title in quotes in a short
     * toast and sends a finished event with the adaptive flag.
     */
    private void onDownloadCompleted(DBDownloadVideo video) {
        video.setStatus(DBDownloadVideo.Status.Completed);
        video.setTimeStamp(System.currentTimeMillis());
        update(video);
        Toast.makeText(context, context.getString(R.string.video_has_been_downloaded, "\"" + video.getTitle() + "\""), Toast.LENGTH_SHORT).show();

        //Send Event Tracker
        EventTracker.sendEvent(EventTracker.EventCategory.download, "Finished isAdaptive: " + video.isAdaptive());
    }

    /**
     * Static, so the downloader can be set up before init is called.
     */
    public static void initDownloader() {
        DownloadHelper.initDownloader();
    }

    /**
     * The video file is paused if it is downloading; the audio file only for adaptive items.
     */
    public void stopDownloadingFiles(@NonNull DBDownloadVideo videoDownload) {
        //Pause both
        if (videoDownload.isDownloadingVideoFile()) {
            downloader.pauseTask(videoDownload.getVideoTaskId());
        }
        if (videoDownload.isAdaptive() && videoDownload.isDownloadingAudioFile()) {
            downloader.pauseTask(videoDownload.getAudioTaskId());
        }
    }

    @Override
    public <T> void onSettingChanged(SettingsManager.SettingKey<T> settingKey, T value) {
        // Turning wifi-only on without wifi pauses items in place; any other change of this
        // setting resumes paused or failed items.
        if (settingKey.equals(SettingsManager.downloadWifiOnly)) {

            //If turned on wifi only while not connected to Wifi.
            if ((Boolean) value && !Connectivity.isWifiConnected()) {
                pauseTasks(false);
            } else {
                //Otherwise resume
                resumeTasks(true);
            }

        } else if (settingKey.equals(SettingsManager.simultaneousDownloads)) {
            //Stop running tasks, apply the new limit and resume.
            pauseTasks(false);
            // Items are paused first, then the thread count is reset to twice the new limit plus
            // one, then items are resumed with the new limit applied in startDownload.
            FileDownloader.getImpl().setMaxNetworkThreadCount((SettingsManager.getInstance().get(SettingsManager.simultaneousDownloads) * 2) + 1);
            resumeTasks(false);
        } else if (settingKey.equals(SettingsManager.downloadLocation)) {
        }
    }

    /**
     * Acts only on Downloading, Paused or Error items; Queued or Completed items are not touched.
     * Unfinished files have their tasks cancelled with their paths, finished files are deleted,
     * and the audio file is deleted only for adaptive items.
     */
    public void cancelDownload(@NonNull DBDownloadVideo video) {
        if (video.isDownloading() || video.isPaused() || video.isError()) {
            if (!video.isVideoDownloadCompleted()) {
                downloader.cancelTask(video.getVideoTaskId(), video.getVideoFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "cancel, video file download cancelled, taskId:" + video.getVideoTaskId());
            } else {
                StorageUtils.deleteFile(video.getVideoFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "cancel, video file deleted, path:" + video.getVideoFilePath());
            }

            if (!video.isAudioDownloadCompleted()) {
                downloader.cancelTask(video.getAudioTaskId(), video.getAudioFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "cancel, audio file download cancelled, taskId:" + video.getAudioTaskId());
            } else if (video.isAdaptive()) {
                StorageUtils.deleteFile(video.getAudioFilePath());
                Logger.log(Logger.LogLevel.Information, "DownloadManager", "cancel, audio file deleted, path:" + video.getAudioFilePath());
            }

            // The cancelled item's slot is offered to the next queued item.
            startNextTask();
        }
    }

    /**
     * Does nothing unless the app has full function level. An existing record for the same video
     * identifier is deleted with its files first, then the new record goes through startDownload
     * and may start Queued.
     */
    public void addDownload(final DBVideo video, final VideoUrlInfo videoUrlInfo) {

        if (AppConfigManager.hasFullFunctionLevel()) {
            boolean permissionOk = StorageUtils.checkStoragePermission(context);
            if (permissionOk) {
                DBDownloadVideo item = getByVideoId(video.getIdentifier());
                if (item != null) {
                    deleteVideo(item);
                }

                startDownload(createDownload(video, videoUrlInfo));

                EventTracker.sendEvent(EventTracker.EventCategory.download, "Started");

            } else {
                // The call is saved as is, so runPendingAction repeats it with the same video and
                // URL info.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        addDownload(video, videoUrlInfo);
                    }
                };
            }
        }
    }

    /**
     * The record is removed through the parent first; unfinished items are then cancelled and
     * finished or Missing items have their files deleted.
     */
    public void deleteVideo(DBDownloadVideo video) {
        super.remove(video);

        if (video.getStatus() != DBDownloadVideo.Status.Completed && video.getStatus() != DBDownloadVideo.Status.Missing) {
            cancelDownload(video);
        } else {
            StorageUtils.deleteFile(video.getVideoFilePath());
            if (video.isAdaptive()) {
                StorageUtils.deleteFile(video.getAudioFilePath());
            }
        }
    }

    /**
     * Routes any remove through deleteVideo so files are cleaned up too; deleteVideo calls
     * super.remove, which avoids calling itself again.
     */
    @Override
    public void remove(DBDownloadVideo model) {
        deleteVideo(model);
    }

    /**
     * Goes through the same limit check, so a resume can leave the item Queued.
     */
    public void resumeDownload(@NonNull DBDownloadVideo videoDownload) {
        startDownload(videoDownload);
    }

    /**
     * Runs the saved call once and clears it.
     */
    public void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
