/*
 * Tracer that records nothing. Span builders come from the shared no-op root, close and inject do
 * nothing, and extract always yields the shared empty context regardless of format or carrier.
 */
package app.tracing;

import app.iter.Format;
import app.trace.SpanContext;
import app.trace.Tracer.Builder;

public final class NoOpTracer implements SilentTracer {

    public static final SilentTracer INSTANCE = new NoOpTracer();

    @Override
    public Builder spanBuilder(String s) {
        return TracingRoot.INSTANCE;
    }

    @Override
    public void close() {}

    @Override
    public void inject(SpanContext spanContext, Format format, Object o) {}

    @Override
    public SpanContext extract(Format format, Object o) {
        return EmptyContext.INSTANCE;
    }

    @Override
    public String toString() {
        return SilentTracer.class.getSimpleName();
    }
}
