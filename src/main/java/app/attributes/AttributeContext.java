package app.attributes;

/**
 * What an AttributeFactory creates its listener for; implementers carry their own state.
 */
public interface AttributeContext {}
