/*
 * Finishes a task with the installation id once an entry is in any of three states. Exceptions
 * never complete it.
 */
package installations.state;

import com.google.firebase.installations.local.PersistedInstallationEntry;

/**
 * Completes with entry.getFirebaseInstallationId() once isUnregistered(), isRegistered() or isErrored() holds.
 */
public class UnregisteredEntryHandler implements InstallationEntryHandler {
    public final com.google.android.gms.tasks.TaskCompletionSource completer;

    public UnregisteredEntryHandler(com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        this.completer = taskCompletionSource;
    }

    @Override
    public boolean handleException(Exception exception) {
        // Returning false for every exception leaves the task pending, so only a qualifying entry
        // can finish it.
        return false;
    }

    @Override
    public boolean handleEntry(PersistedInstallationEntry entry) {
        if (!entry.isUnregistered() && !entry.isRegistered() && !entry.isErrored()) {
            return false;
        }
        // trySetResult does not throw if the task is already complete, so a later qualifying entry
        // still returns true without changing the result.
        this.completer.trySetResult(entry.getFirebaseInstallationId());
        return true;
    }
}
