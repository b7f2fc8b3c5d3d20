package installations.state;

import com.google.firebase.installations.local.b_2;

/* Completes the task with the entry's token once a registered entry with a valid token arrives. */
public class RegisteredEntryHandler implements InstallationEntryHandler {
    public final yb.k_2 completer;
    public final InstallationStore store;

    public RegisteredEntryHandler(InstallationStore installationStore, yb.k_2 taskCompletionSource) {
        this.store = installationStore;
        this.completer = taskCompletionSource;
    }

    @Override
    public boolean handleException(Exception exception) {
        this.completer.d(exception);
        return true;
    }

    @Override
    public boolean handleEntry(b_2 entry) {
        // Returning false leaves the completer pending. Only an entry that passes k() and is not
        // expired by the store completes it.
        if (!entry.k() || this.store.isTokenExpired(entry)) {
            return false;
        }
        this.completer.c(TokenResult.builder().setToken(entry.b()).setTokenExpirationTimestamp(entry.c()).setTokenCreationTimestamp(entry.h()).build());
        return true;
    }
}
