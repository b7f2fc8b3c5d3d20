/*
 * Holds fixed resource identifier constants and single-element attribute arrays. The three scalar
 * attribute constants are all zero.
 */
package ids;

public abstract class StyleableIds
{
	public static final int attrNone      = 0;
	public static final int attrDefault   = 0;
	public static final int attrFlags     = 0;
	
	public static final int[] enabledAttrs = new int[] { 16842755 };
	
	public static final int[] checkedAttrs = new int[] { 16842755 };
	
	public static final int[] styleableAttrs = new int[]
	{
		2130968991
	};
}
