package installations.state;

import com.google.firebase.installations.local.b_2;

/**
 * Implementations return true when they consumed the exception or entry, and false to decline it.
 */
public interface InstallationEntryHandler {
    boolean handleException(Exception exception);

    boolean handleEntry(b_2 entry);
}
