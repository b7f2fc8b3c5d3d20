/*
 * Receives string key-value pairs one put call at a time.
 */
package app.iter;

public interface StringSink {
    void put(String key, String value);
}
