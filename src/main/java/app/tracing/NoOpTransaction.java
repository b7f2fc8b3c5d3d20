/*
 * Span whose attribute setters discard the key and value and return this same span, so chained
 * calls keep working. finish does nothing, and the context is always the shared empty one.
 */
package app.tracing;

import app.attributes.AttributeKey;
import app.trace.SpanContext;

public final class NoOpTransaction implements TracingFactory {

    @Override
    public SpanContext getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public TracingFactory setAttribute(AttributeKey key, Object value) {
        return this;
    }

    @Override
    public TracingFactory setNumberAttribute(String s, Number n) {
        return this;
    }

    @Override
    public TracingFactory setStringAttribute(String s, String s1) {
        return this;
    }

    @Override
    public void finish() {}

    @Override
    public String toString() {
        return TracingFactory.class.getSimpleName();
    }
}
