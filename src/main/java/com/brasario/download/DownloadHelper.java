package com.brasario.download;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.util.d;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.r;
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
    private i downloadListener;

    public DownloadHelper(Runnable connectReady) {
        // Each callback forwards a status code that statusText maps: 6 started, 2 connected, 3
        // progress, 1 pending, -3 completed, -2 paused, -1 error.
        downloadListener = new m() {
            @Override
            protected void a(a_2 task) {
                super.a(task);
                DownloadManager.getInstance().onTaskUpdate(6, task, task.o(), task.q(), null);
            }

            @Override
            protected void a(a_2 task, String etag, boolean connectionResumed, int soFarBytes, int totalBytes) {
                super.a(task, etag, connectionResumed, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(2, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                super.b(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(3, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void a(a_2 task, int soFarBytes, int totalBytes) {
                super.a(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(1, task, soFarBytes, totalBytes, null);
            }

            // These two callbacks only call super and report nothing to DownloadManager.
            @Override
            protected void b(a_2 task) {
                super.b(task);
            }

            @Override
            protected void d(a_2 task) {
                super.d(task);
            }

            @Override
            protected void c(a_2 task) {
                super.c(task);
                DownloadManager.getInstance().onTaskUpdate(-3, task, task.o(), task.q(), null);
            }

            @Override
            protected void c(a_2 task, int soFarBytes, int totalBytes) {
                super.c(task, soFarBytes, totalBytes);
                DownloadManager.getInstance().onTaskUpdate(-2, task, soFarBytes, totalBytes, null);
            }

            @Override
            protected void a(a_2 task, Throwable e) {
                super.a(task, e);
                // As with start and completion, both values are read from the task because this
                // callback carries no byte counts.
                DownloadManager.getInstance().onTaskUpdate(-1, task, task.o(), task.q(), e);
            }
        };

        // connectReady is handed on only when not yet connected. If already connected, it is not
        // run here.
        runWhenConnected(connectReady);
    }

    /**
     * Returns a new list of the entries whose file is missing. The input is left unchanged and
     * must not be null.
     */
    public static List<DBDownloadVideo> filterMissingFiles(List<DBDownloadVideo> tasks) {
        List<DBDownloadVideo> ret = new ArrayList<>();

        for(DBDownloadVideo task: tasks) {
            if(!task.fileExists())
                ret.add(task);
        }
        return ret;
    }

    static void initDownloader() {
        d.a = false;

        r.a(BaseApplication.getInstance());
    }

    private void runWhenConnected(Runnable connectReady) {
        if(!isConnected()) {
            r.a().a(connectReady);
        }
    }

    /*
     * get human reading text of status code
     */
    public static String statusText(int status) {
        // Unmapped codes give the literal "Unknown", not a localized string.
        String text = "Unknown";
        switch (status) {
            case -1: //error
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_error);
                break;
            case -2: //paused
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_paused);
                break;
            case -3: //completed
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_completed);
                break;
            case 1: //pending
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_pending);
                break;
            case 2: //connected
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_connected);
                break;
            case 3: //progress
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_progress);
                break;
            case 6: //started
                text = BaseApplication.getInstance().getResources().getString(R.string.downloadstatus_started);
                break;
            default:
                text = "Unknown";
                break;
        }
        return text;
    }

    void pauseTask(int taskUid) {
        r.a().a(taskUid);
    }

    void startTask(String link, String targetPath) {
        // When not connected, the call does nothing and logs nothing.
        if (isConnected()) {
            a_2 task = r.a()
                    .a(link)
                    .a(targetPath)
                    .b(500)
                    .a(downloadListener);

            // An IllegalStateException on start is only logged, so the caller gets no sign that
            // the task did not start.
            try {
                task.c();
            } catch (IllegalStateException ex) {
                Logger.log(Logger.LogLevel.Error, "DownloadHelper", "start, exception happens: " + ex.getMessage());
            }
        }
    }

    boolean isDownloading(int taskUid, String targetPath) {
        return r.a().a(taskUid, targetPath);
    }

    boolean isConnected() {
        return r.a().c();
    }
}
