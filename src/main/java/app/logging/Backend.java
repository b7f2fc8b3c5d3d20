/*
 * Forwards messages to Android logcat at verbose, info, warning or error level, always under the
 * single TAG constant; instances hold no state.
 */
package app.logging;

import android.util.Log;

/**
 * Writes Logger's messages to logcat under one tag.
 */
public class Backend {

    public static final String TAG = "FirebasePerformance";

    /**
     * Each call returns a fresh instance; none is cached.
     */
    public static Backend defaultBackend() {
        return new Backend();
    }

    public void logVerbose(String message) {
        Log.v(TAG, message);
    }

    public void logInfo(String message) {
        Log.i(TAG, message);
    }

    public void logWarning(String message) {
        Log.w(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }
}
