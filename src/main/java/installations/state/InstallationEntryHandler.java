/*
 * Receives either an exception or a persisted installation entry, answering each with a boolean.
 */
package installations.state;

import com.google.firebase.installations.local.PersistedInstallationEntry;

public interface InstallationEntryHandler {
    boolean handleException(Exception exception);

    boolean handleEntry(PersistedInstallationEntry entry);
}
