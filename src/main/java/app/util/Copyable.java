/*
 * Contract for objects that can return a copy of themselves.
 */
package app.util;

public interface Copyable {
    Copyable copy();
}
