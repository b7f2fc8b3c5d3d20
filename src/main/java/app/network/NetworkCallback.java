/*
 * Network result callback: typed success value, error message, or authentication failure.
 */
package app.network;

public interface NetworkCallback<T> {
    void onSuccess(T object);
    void onError(String object);
    void onAuthenticationError();
}
