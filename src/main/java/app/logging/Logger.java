/*
 * Forwards messages at four levels to a Backend, but only while enabled is true. enabled starts
 * false, so nothing is written until setEnabled(true) is called. getInstance lazily builds one
 * shared Logger with the default backend, and the Format variants only build their text when
 * logging is enabled.
 */
package app.logging;

import java.util.Locale;

public class Logger {

    public static volatile Logger instance = null;
    public boolean enabled = false;
    public final Backend backend;

    public Logger(Backend backend) {
        // A null backend falls back to Backend.defaultBackend(), so callers may pass null.
        this.backend = backend != null ? backend : Backend.defaultBackend();
    }

    public Logger() {
        this(null);
    }

    public static Logger getInstance() {
        // In this double-checked locking, the second check inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void logVerbose(String message) {
        if (enabled) {
            backend.logVerbose(message);
        }
    }

    public void logVerboseFormat(String format, Object... args) {
        if (enabled) {
            // Locale.ENGLISH keeps number formatting fixed: "%.1f" with 2.5 gives "2.5" even where
            // the device locale writes "2,5".
            backend.logVerbose(String.format(Locale.ENGLISH, format, args));
        }
    }

    public void logInfo(String message) {
        if (enabled) {
            backend.logInfo(message);
        }
    }

    public void logInfoFormat(String format, Object... args) {
        if (enabled) {
            backend.logInfo(String.format(Locale.ENGLISH, format, args));
        }
    }

    public void logWarning(String message) {
        if (enabled) {
            backend.logWarning(message);
        }
    }

    public void logWarningFormat(String format, Object... args) {
        if (enabled) {
            backend.logWarning(String.format(Locale.ENGLISH, format, args));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logError(String message) {
        if (enabled) {
            backend.logError(message);
        }
    }

    public void logErrorFormat(String format, Object... args) {
        if (enabled) {
            backend.logError(String.format(Locale.ENGLISH, format, args));
        }
    }

}
