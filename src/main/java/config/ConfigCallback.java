/*
 * The outcome of a config fetch: the parsed response or an error message.
 */
package config;

public interface ConfigCallback {


    void onSuccess(Object response);

    void onError(String error);


}
