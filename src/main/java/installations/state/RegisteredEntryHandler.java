package installations.state;

import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.installations.Utils;
import com.google.firebase.installations.local.PersistedInstallationEntry;

/* Completes the task with the entry's token once a registered entry with a valid token arrives. */
public class RegisteredEntryHandler implements InstallationEntryHandler {
    public final com.google.android.gms.tasks.TaskCompletionSource completer;
    public final Utils store;

    public RegisteredEntryHandler(Utils installationStore, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        this.store = installationStore;
        this.completer = taskCompletionSource;
    }

    @Override
    public boolean handleException(Exception exception) {
        this.completer.trySetException(exception);
        return true;
    }

    @Override
    public boolean handleEntry(PersistedInstallationEntry entry) {
        // Returning false leaves the completer pending. Only an entry that passes isRegistered() and is not
        // expired by the store completes it.
        if (!entry.isRegistered() || this.store.isAuthTokenExpired(entry)) {
            return false;
        }
        this.completer.setResult(InstallationTokenResult.builder().setToken(entry.getAuthToken()).setTokenExpirationTimestamp(entry.getExpiresInSecs()).setTokenCreationTimestamp(entry.getTokenCreationEpochInSecs()).build());
        return true;
    }
}
