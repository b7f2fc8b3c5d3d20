/*
 * Kotlin function type whose handle method takes four Object arguments.
 */
package app.functions;

public interface QuadHandler extends kotlin.Function {
    Object handle(Object rentalNo, Object serialNo, Object rentedCarNo, Object userId);
}
