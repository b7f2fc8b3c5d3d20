/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package app.resources.ids;

public abstract class AppResIds {
	public static final int resId = 0x7f060036;
}
