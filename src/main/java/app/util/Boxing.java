/*
 * Static helpers that wrap primitive boolean, int and long values in wrapper objects.
 */
package app.util;

public abstract class Boxing {
   public static final Boolean boxBoolean(boolean b) {
      return b;
   }
   public static final Integer boxInteger(int i) {
      return new Integer(i);
   }
   public static final Long boxLong(long l) {
      return new Long(l);
   }
}
