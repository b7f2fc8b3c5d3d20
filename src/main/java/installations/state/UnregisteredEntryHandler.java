package installations.state;

import com.google.firebase.installations.local.b_2;

/**
 * Completes with entry.d() once l(), k() or i() holds.
 */
public class UnregisteredEntryHandler implements InstallationEntryHandler {
    public final yb.k_2 completer;

    public UnregisteredEntryHandler(yb.k_2 taskCompletionSource) {
        this.completer = taskCompletionSource;
    }

    @Override
    public boolean handleException(Exception exception) {
        // Never claims exceptions and leaves the completer untouched.
        return false;
    }

    @Override
    public boolean handleEntry(b_2 entry) {
        if (!entry.l() && !entry.k() && !entry.i()) {
            return false;
        }
        this.completer.e(entry.d());
        return true;
    }
}
