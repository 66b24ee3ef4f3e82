package com.liulishuo.filedownloader.f;

import com.liulishuo.filedownloader.util.c;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An implementation of {@link com.liulishuo.filedownloader.f.a} that uses {@link RandomAccessFile} to write a file on disk.
 */
public class b implements com.liulishuo.filedownloader.f.a {

    private final RandomAccessFile a;

    b(File file) throws FileNotFoundException {
        this.a = new RandomAccessFile(file, "rw");
    }

    @Override
    public void a() throws IOException {
        a.getFD().sync();
    }

    @Override
    public void a(long offset) throws IOException {
        a.seek(offset);
    }

    @Override
    public void a(byte[] buffer, int offset, int count) throws IOException {
        a.write(buffer, offset, count);
    }

    @Override
    public void b() throws IOException {
        a.close();
    }

    @Override
    public void b(long newLength) throws IOException {
        a.setLength(newLength);
    }

    /**
     * The implementation of {@link c.e} that creates {@link b}.
     */
    public static class a implements c.e {
        @Override
        public com.liulishuo.filedownloader.f.a a(File file) throws FileNotFoundException {
            return new b(file);
        }

        @Override
        public boolean a() {
            return true;
        }
    }
}
