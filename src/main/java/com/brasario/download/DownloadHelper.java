/*
 * Wraps the FileDownloader library: setup, binding to its download service, and starting, pausing
 * and clearing tasks by uid and path. The constructor builds one listener, which startTask
 * attaches to every task. Each callback forwards a FileDownloadStatus code, the task, its byte
 * counts and any error to the DownloadManager singleton. Tasks start only while the service is
 * connected. statusText turns those codes into localized strings, and filterMissingFiles picks out
 * records whose files are gone from disk.
 */
package com.brasario.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for File Download
 *
 * Implements all APIs needed for download operations
 */
public class DownloadHelper {
    /**
     * One listener shared by all tasks this helper starts; DownloadManager tells the tasks apart
     * by the task argument.
     */
    private FileDownloadListener downloadListener;

    /**
     * The listener is assigned before runWhenConnected, because connectReady may run at once and
     * start tasks that need it.
     */
    public DownloadHelper(Runnable connectReady) {
        // Each callback forwards its FileDownloadStatus code, which statusText maps to text.
        downloadListener = new FileDownloadSampleListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                // The started, completed and error callbacks get no byte arguments, so their
                // counts are read from the task itself.
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.started, task, task.getSoFarBytes(), task.getTotalBytes(), null);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean connectionResumed, int soFarBytes, int totalBytes) {
                super.connected(task, etag, connectionResumed, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.connected, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.progress, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.pending, task, soFarBytes, totalBytes, null);
            }

            // blockComplete and warn only call super, so DownloadManager gets no update for them.
            @Override
            protected void blockComplete(BaseDownloadTask task) {
                super.blockComplete(task);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.completed, task, task.getSoFarBytes(), task.getTotalBytes(), null);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.paused, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // Only error passes a Throwable; every other forwarded callback passes null.
                DownloadManager.getInstance().onTaskUpdate(FileDownloadStatus.error, task, task.getSoFarBytes(), task.getTotalBytes(), e);
            }
        };

        // connectReady runs once connected: at once if the service is connected already.
        runWhenConnected(connectReady);
    }

    /**
     * Returns a new list, in input order, of the records whose file does not exist; the input list
     * is left unchanged. An empty input gives an empty list, and a null input throws
     * NullPointerException in the for-each loop.
     */
    public static List<DBDownloadVideo> filterMissingFiles(List<DBDownloadVideo> tasks) {
        List<DBDownloadVideo> ret = new ArrayList<>();

        for(DBDownloadVideo task: tasks) {
            if(!task.fileExists())
                ret.add(task);
        }
        return ret;
    }

    /**
     * Library logging is turned off before setup, which gets the application instance as its
     * context.
     */
    static void initDownloader() {
        FileDownloadLog.NEED_LOG = false;

        FileDownloader.setup(BaseApplication.getInstance());
    }

    /**
     * When the service is not connected, bindService is handed connectReady to run once binding
     * finishes; otherwise it runs right away on the calling thread.
     */
    private void runWhenConnected(Runnable connectReady) {
        if(!isConnected()) {
            FileDownloader.getImpl().bindService(connectReady);
        } else {
            connectReady.run();
        }
    }

    /*
     * get human reading text of status code
     */
    public static String statusText(int status) {
        // Stays "Unknown" for any code not listed, and the default branch sets it again. For
        // example, statusText(FileDownloadStatus.paused) returns the downloadstatus_paused string
        // from the current resources.
        String text = "Unknown";
        switch (status) {
            case FileDownloadStatus.error:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_error);
                break;
            case FileDownloadStatus.paused:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_paused);
                break;
            case FileDownloadStatus.completed:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_completed);
                break;
            case FileDownloadStatus.pending:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_pending);
                break;
            case FileDownloadStatus.connected:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_connected);
                break;
            case FileDownloadStatus.progress:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_progress);
                break;
            case FileDownloadStatus.started:
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_started);
                break;
            default:
                text = "Unknown";
                break;
        }
        return text;
    }

    void pauseTask(int taskUid) {
        FileDownloader.getImpl().pause(taskUid);
    }

    /**
     * Does nothing at all while the service is not connected, so callers should start tasks only
     * after connectReady has run. Progress callbacks for the task come at most once every 500 ms.
     */
    void startTask(String link, String targetPath) {
        if (isConnected()) {
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(link)
                    .setPath(targetPath)
                    .setCallbackProgressMinInterval(500)
                    .setListener(downloadListener);

            // An IllegalStateException from start is logged and not rethrown, so the caller gets
            // no sign that the task failed to start.
            try {
                task.start();
            } catch (IllegalStateException ex) {
                Logger.log(Logger.LogLevel.Error, "DownloadHelper", "start, exception happens: " + ex.getMessage());
            }
        }
    }

    /**
     * Passes the library's own boolean result from clear back to the caller.
     */
    boolean cancelTask(int taskUid, String targetPath) {
        return FileDownloader.getImpl().clear(taskUid, targetPath);
    }

    boolean isConnected() {
        return FileDownloader.getImpl().isServiceConnected();
    }
}
