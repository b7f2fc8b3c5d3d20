package app.network;

/**
 * onSuccess gets a request-specific result that callers cast. onError gets a message string.
 */
public interface NetworkCallback {
    void onSuccess(Object object);
    void onError(String object);
    void onAuthenticationError();
}
