package logging;

import android.util.Log;

/**
 * Writes the application's log messages to the Android log under one tag.
 */
public final class Logger {

    /** Tag of every message */
    private static final String TAG = "ApkDownloader";

    private Logger() {
    }

    /**
     * Logs a debug message.
     *
     * @param format the message format, as for {@link String#format}
     * @param args   the format arguments
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Logs a warning.
     *
     * @param format the message format, as for {@link String#format}
     * @param args   the format arguments
     */
    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    /**
     * Logs an error.
     *
     * @param format the message format, as for {@link String#format}
     * @param args   the format arguments
     */
    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
