/*
 * Span builder type whose shared INSTANCE is the no-op root.
 */
package app.tracing;

import app.trace.Tracer;

public interface TracingRoot extends Tracer.Builder {

    TracingRoot INSTANCE = new NoOpRoot();
}
