/*
 * Holds two fixed integer resource identifiers as public constants.
 */
package app.resources.ids;

public abstract class AppDimenIds {
	public static final int firstResId = 0x7f070059;
	public static final int secondResId = 0x7f07005a;
}
