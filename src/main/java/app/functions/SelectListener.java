/*
 * Empty interface extending kotlin.Function, with no methods declared here itself.
 */
package app.functions;

public interface SelectListener extends kotlin.Function {
}
