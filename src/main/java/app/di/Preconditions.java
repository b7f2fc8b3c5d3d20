/*
 * Static argument and state checks that throw the matching standard exception when a condition
 * fails.
 */
package app.di;

public abstract class Preconditions {
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static Object checkNotNull(Object value) {
        // Calling getClass on null throws NullPointerException, which gives a null check with no
        // message.
        value.getClass();
        return value;
    }

    public static Object checkNotNullWithMessage(Object value, String message) {
        if (value != null) {
            return value;
        }
        throw new NullPointerException(message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
