/*
 * Span type whose shared INSTANCE is the no-op transaction span.
 */
package app.tracing;

import app.trace.Span;

public interface TracingFactory extends Span {
    TracingFactory INSTANCE = new NoOpTransaction();
}
