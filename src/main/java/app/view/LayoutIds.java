/*
 * Holds one fixed integer id, which ViewUtils reads as a theme attribute.
 */
package app.view;

public abstract class LayoutIds {
    public static final int resId = 0x7f04039a;
}
