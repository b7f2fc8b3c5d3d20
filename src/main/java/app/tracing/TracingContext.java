/*
 * Span context type implemented by the shared empty context.
 */
package app.tracing;

import app.trace.SpanContext;

public interface TracingContext extends SpanContext {}
