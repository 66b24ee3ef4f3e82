/*
 * Every public method forwards to run() with a delay in milliseconds and a main-or-background
 * flag. Main-thread work is posted through one lazily created Handler on the main looper.
 * Background work goes to a cached pool of daemon threads. Delayed background work first waits on
 * a single scheduler thread, which then hands it to the pool.
 */
package com.brasario.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread (posted to its looper) or on a background thread, now or after a
 * delay in milliseconds. The several names of each form all go through run().
 */
public class TaskRunner {
    /**
     * Both executors build their threads here; daemon threads do not keep the JVM from exiting.
     */
    private static final ThreadFactory daemons = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskRunner");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService background = Executors.newCachedThreadPool(daemons);
    /**
     * Only counts down delays and then hands the task to the pool, so one long task never holds up
     * later timers.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemons);
    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        // Builds a new handler when none exists yet or when the cached one is bound to a looper
        // that is no longer the main one; synchronized so that concurrent first calls share one
        // instance.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void run(final Runnable runnable, long delayMillis, boolean onMainThread) {
        if (onMainThread) {
            // Even with delay 0 the runnable is queued rather than run inline, including when the
            // caller is already on the main thread.
            mainHandler().postDelayed(runnable, delayMillis);
        } else if (delayMillis <= 0) {
            // A delay of 0 or less skips the timer.
            background.execute(runnable);
        } else {
            // For example, execute(r, 500) waits 500 ms on the timer thread, then r runs on a pool
            // thread.
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    background.execute(runnable);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static void post(Runnable runnable) {
        run(runnable, 0, true);
    }

    public static void runOnUiThread(Runnable runnable) {
        run(runnable, 0, true);
    }

    public static void runOnMainThread(Runnable runnable) {
        run(runnable, 0, true);
    }

    public static void runOnUi(Runnable runnable) {
        run(runnable, 0, true);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        run(runnable, delayMillis, true);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        run(runnable, delayMillis, true);
    }

    public static void execute(Runnable runnable) {
        run(runnable, 0, false);
    }

    public static void runInBackground(Runnable runnable) {
        run(runnable, 0, false);
    }

    public static void execute(Runnable runnable, long delayMillis) {
        run(runnable, delayMillis, false);
    }

    public static void executeDelayed(Runnable runnable, long delayMillis) {
        run(runnable, delayMillis, false);
    }
}
