package installations.state;

/**
 * Both methods return a yb.j_2; the second adds an explicit forceRefresh flag.
 */
public interface TokenFetcher {

    yb.j_2 fetchToken();

    yb.j_2 fetchTokenForced(boolean forceRefresh);
}
