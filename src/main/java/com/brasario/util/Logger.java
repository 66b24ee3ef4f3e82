package com.brasario.util;

import android.util.Log;

/**
 * Writes to the Android log at the given level.
 */
public class Logger {
    public enum LogLevel {
        Information,
        Error
    }

    public static void log(LogLevel level, String tag, String message) {
        if (level == LogLevel.Error) {
            Log.e(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
