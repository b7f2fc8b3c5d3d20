package app.util3;

/**
 * Provides static utility methods for validating arguments, with exception raising in case of
 * pre- or post-condition violations.
 * These validations are often found at the beginnings of methods or constructors. They are used to
 * throw an appropriate exception when the supplied arguments are invalid.
 */
@SuppressWarnings("WeakerAccess")
public abstract class Preconditions {

    /**
     * Validate that the expression evaluates to {@code true}
     *
     * @param expression Expression to assert
     * @param message    Message to use as exception arguments
     * @throws IllegalArgumentException If the {@code expression} evaluates to {@code false}
     */
    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            // The message is passed as-is. A null message gives an exception with no message.
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Validate that the specified argument is not null.
     *
     * @param input    Object to test
     * @param variable Name of object reference to validate
     * @return Same object reference as passed in, when it passes validation
     * @throws IllegalArgumentException If {@code input} is null
     */
    public static Object requireNonNull(final Object input, final String variable) {
        if (input == null) {
            // Null is reported as IllegalArgumentException, not NullPointerException, so callers
            // catching NPE will not see it.
            throw new IllegalArgumentException(variable + " may not be null");
        }
        return input;
    }


    /**
     * Validate that the specified String is not blank
     *
     * @param str      String to test
     * @param variable Name of object reference to validate
     * @return Same object reference as passed in, when it passes validation
     * @throws IllegalArgumentException If either validation test fails
     */
    public static CharSequence requireNotBlank(final CharSequence str, final String variable) {
        // Null is checked first so it gets its own message, separate from the blank case.
        if (str == null) {
            throw new IllegalArgumentException(variable + " may not be null");
        } else if (kotlin.text.StringsKt.isBlank(str)) {
            throw new IllegalArgumentException(variable + " may not be blank");
        }
        return str;
    }

    /**
     * Validate that the value is not negative
     *
     * @param input    Integer to test
     * @param variable Name of the value to validate
     * @return Same value as passed in, when it passes validation
     * @throws IllegalArgumentException If {@code input} is negative
     */
    public static int requireNonNegative(final int input, final String variable) {
        // Zero passes; only values below zero are rejected.
        if (input < 0) {
            throw new IllegalArgumentException(variable + " may not be negative");
        }
        return input;
    }
}
