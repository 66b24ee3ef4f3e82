package com.liulishuo.filedownloader.g;

import android.annotation.SuppressLint;
import android.content.Context;

import com.liulishuo.filedownloader.IThreadPoolMonitor;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.message.MessageSnapshotTaker;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The utilities for downloading mechanism.
 */
public class c {
    @SuppressLint("StaticFieldLeak")
    private static Context a;

    public static Context a() {
        return a;
    }

    public static void a(Context context) {
        a = context;
    }

    /**
     * Provides the attached {@link FileDownloadDatabase} instance.
     */
    public interface c_2 {
        FileDownloadDatabase a();
    }

    public interface b {
        /**
         * Creates a connection for the given {@code url}.
         */
        FileDownloadConnection a(String url) throws IOException;
    }

    public interface d {

        int a(int id, String path, String name, boolean increaseOverdue);

        int a(String path, String name, boolean increaseOverdue);
    }

    public interface a {

        int a(int increaseOverdueBlame, String path, String filename, long tempOldContentLength);
    }

    /**
     * Creates a new instance of {@link FileDownloadOutputStream} which is used to write a file on disk.
     *
     * @see com.liulishuo.filedownloader.f.b.a
     */
    public interface e {
        FileDownloadOutputStream a(File file) throws FileNotFoundException;

        boolean a();
    }

    /**
     * Dispatches an error message when {@code checker} reports an error for {@code path}.
     *
     * @return true when an error has been dispatched.
     */
    public static boolean a(int id, long totalBytes, String path, String name, IThreadPoolMonitor checker) {
        if (name != null && path != null) {
            final int errorCode = checker.findRunningTaskIdBySameTempPath(path, id);
            if (errorCode != 0) {
                MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchException(id,
                        totalBytes,
                        new PathConflictException(errorCode, path, name)));
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a completed message when {@code checker} reports {@code model} as completed.
     *
     * @return true when {@code model} has been reported as completed.
     */
    public static boolean a(int id, FileDownloadModel model, IThreadPoolMonitor checker, boolean increaseOverdue) {
        final boolean completed = checker.isDownloading(model);
        if (completed) {
            MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchWarn(id, model.getSoFar(), model.getTotal(), increaseOverdue));
        }
        return completed;
    }

    /**
     * Dispatches a message for a file that already exists at {@code pathAsDirectory},
     * unless {@code increaseOverdue} is set.
     *
     * @return true when the file exists and a message has been dispatched.
     */
    public static boolean a(int id, String pathAsDirectory,
                            boolean increaseOverdue, boolean notPreAllocatedLength) {
        if (increaseOverdue || pathAsDirectory == null) return false;

        final File existFile = new File(pathAsDirectory);

        if (existFile.exists()) {
            MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchCanReusedOldFile(id, existFile, notPreAllocatedLength));
            return true;
        }

        return false;
    }
}
