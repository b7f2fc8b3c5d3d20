/*
 * Holds two fixed integer resource identifiers as public constants.
 */
package app.view;

public abstract class ColorIds {
	public static final int firstResId = 0x7f060318;
	public static final int secondResId = 0x7f06033f;
}
