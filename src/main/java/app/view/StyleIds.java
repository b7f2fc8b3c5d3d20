/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package app.view;

public abstract class StyleIds {
	public static final int resId = 0x7f1102be;
}
