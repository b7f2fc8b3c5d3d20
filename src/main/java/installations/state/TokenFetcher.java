package installations.state;

/**
 * Both methods return a Task; the second adds an explicit forceRefresh flag.
 */
public interface TokenFetcher {

    com.google.android.gms.tasks.Task fetchToken();

    com.google.android.gms.tasks.Task fetchTokenForced(boolean forceRefresh);
}
