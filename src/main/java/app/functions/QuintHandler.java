/*
 * Kotlin function type with one handle method taking five Object arguments, returning Object.
 */
package app.functions;

public interface QuintHandler extends kotlin.Function {
    Object handle(
            Object sendFeedback,
            Object showFeedback,
            Object score,
            Object description,
            Object category);
}
