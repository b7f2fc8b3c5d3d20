/*
 * Span builder whose withParent ignores the given context and returns the same object so chains
 * continue. start hands back the shared no-op span.
 */
package app.tracing;

import app.trace.Span;
import app.trace.SpanContext;
import app.trace.Tracer;

public final class NoOpRoot implements TracingRoot {

    @Override
    public Tracer.Builder withParent(SpanContext spanContext) {
        return this;
    }

    public Span root() {
        return TracingFactory.INSTANCE;
    }

    @Override
    public Span start() {
        return root();
    }

    @Override
    public String toString() {
        return TracingRoot.class.getSimpleName();
    }
}
