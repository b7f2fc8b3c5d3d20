/*
 * Kotlin function type whose handle method takes three Object arguments.
 */
package app.functions;

public interface TripleHandler extends kotlin.Function {
    Object handle(Object result, Object serialNo, Object userId);
}
