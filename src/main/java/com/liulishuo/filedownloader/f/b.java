/*
 * Writes download data to a file through a RandomAccessFile opened for reading and writing,
 * letting callers jump to any offset, preset the file length and force the data to disk. The
 * nested creator builds these streams and reports that seeking is supported.
 */
package com.liulishuo.filedownloader.f;

import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An implementation of {@link FileDownloadOutputStream} that uses {@link RandomAccessFile} to write a file on disk.
 */
public class b implements FileDownloadOutputStream {

    private final RandomAccessFile a;

    b(File file) throws FileNotFoundException {
        // Mode rw creates the file if it does not exist; an unwritable path or a missing parent
        // directory raises FileNotFoundException.
        this.a = new RandomAccessFile(file, "rw");
    }

    @Override
    public void flushAndSync() throws IOException {
        // Syncs the file descriptor so written bytes reach the storage device, not only the OS
        // buffers.
        a.getFD().sync();
    }

    @Override
    public void seek(long offset) throws IOException {
        a.seek(offset);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        a.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        a.close();
    }

    @Override
    public void setLength(long newLength) throws IOException {
        a.setLength(newLength);
    }

    /**
     * The implementation of {@link FileDownloadHelper.OutputStreamCreator} that creates {@link b}.
     */
    public static class a implements FileDownloadHelper.OutputStreamCreator {
        @Override
        public FileDownloadOutputStream create(File file) throws FileNotFoundException {
            return new b(file);
        }

        @Override
        public boolean supportSeek() {
            return true;
        }
    }
}
