/*
 * Returns the span that is currently active.
 */
package app.trace;

public interface TracerProvider {
    Span currentSpan();
}
