/*
 * Defines a tracing span with a context, chainable attribute setters, and finish.
 */
package app.trace;

import app.attributes.AttributeKey;

public interface Span {
    public SpanContext getContext();

    public Span setAttribute(AttributeKey key, Object value);

    public Span setStringAttribute(String key, String value);

    public Span setNumberAttribute(String key, Number value);

    public void finish();
}
