package app.attributes;

/**
 * Key of a span attribute, passed to Span.setAttribute. The no-op spans ignore it.
 */
public interface AttributeKey {}
