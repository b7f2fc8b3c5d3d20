/*
 * Callback contract: an implementer receives a Result through deliver, and Result is an empty
 * marker interface.
 */
package callbacks;

public interface ResultCallback {

    interface Result {}

    void deliver(Result result);
}
