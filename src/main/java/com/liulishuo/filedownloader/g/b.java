package com.liulishuo.filedownloader.g;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread-pools.
 */

public class b {

    /**
     * Create a {@link ThreadPoolExecutor} with the specified core pool size and name prefix for every thread in this pool.
     *
     * @param coreSize The size of the core pool.
     * @param name     The name prefix for every thread in this pool.
     * @return The thread-pool instance.
     */
    public static ThreadPoolExecutor a(final int coreSize, String name) {
        return a(coreSize, new LinkedBlockingQueue<Runnable>(), name);
    }

    /**
     * Create a {@link ThreadPoolExecutor} with the specified core pool size, name prefix for every thread in this pool and a specific {@link LinkedBlockingQueue}.
     *
     * @param coreSize The size of the core pool.
     * @param queue    The queue will store the {@link Runnable} before the task has been executed.
     * @param name     The name prefix for every thread in this pool.
     * @return The thread-pool instance.
     */
    public static ThreadPoolExecutor a(final int coreSize, final LinkedBlockingQueue<Runnable> queue, String name) {
        final ThreadPoolExecutor executorService = new ThreadPoolExecutor(coreSize, coreSize, 5, TimeUnit.SECONDS, queue, new a(name));
        executorService.allowCoreThreadTimeOut(true);
        return executorService;

    }

    static class a implements ThreadFactory {
        private static final AtomicInteger a = new AtomicInteger(1);
        private final AtomicInteger d = new AtomicInteger(1);
        private final ThreadGroup c;
        private final String b;

        a(String prefix) {
            this.c = Thread.currentThread().getThreadGroup();
            this.b = FileDownloadUtils.getThreadPoolName(prefix);
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(c, r, b + d.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
