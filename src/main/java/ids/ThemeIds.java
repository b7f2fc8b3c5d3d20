/*
 * Holds one fixed integer resource identifier constant.
 */
package ids;

public abstract class ThemeIds
{
	public static final int resourceId = 2131362624;
}
