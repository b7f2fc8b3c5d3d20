package serverevents;

/**
 * Receives the lifecycle events of one scan session (start, success, error with its reason).
 */
public interface ServerEventListener {

    void onStart();

    void onSuccess();

    void onError(String message);
}
