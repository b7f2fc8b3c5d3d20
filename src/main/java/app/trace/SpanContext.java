/*
 * Gives access to a span's trace identifier.
 */
package app.trace;

public interface SpanContext {
    public String getTraceId();
}
