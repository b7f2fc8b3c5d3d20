/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package app.resources.ids;

public abstract class AppStyleIds {
	public static final int resId = 0x7f110096;
}
