package app.log;

import android.util.Log;

import app.log.entry.ExceptionEntry;

/**
 * Reports exceptions that were caught and swallowed, so they still show in the log.
 */
public class ErrorReporter {
    public static final ErrorReporter instance = new ErrorReporter();

    public void report(ExceptionEntry entry) {
        Log.e("ErrorReporter", String.valueOf(entry.throwable), entry.throwable);
    }
}
