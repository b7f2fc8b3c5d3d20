/*
 * Kotlin function type with one handle method taking six Object arguments and returning Object.
 */
package app.functions;

public interface SextHandler extends kotlin.Function {
    Object handle(
            Object streetName,
            Object floor,
            Object apartNo,
            Object entrance,
            Object isPrivate,
            Object sendFeedback);
}
