package app.util3;

/**
 * Miscellaneous object utility methods to reduce redundancy.
 * These utilities, most notably {@link #hashWith(int, Object)} are to support coding your own
 * {@link Object#hashCode()} methods.
 */
public abstract class HashUtils {

    /**
     * Determine if both objects are null, or use {@link Object#equals(Object)}.
     * @param a One object
     * @param b Another object
     * @return {@code true} with both null, or a.equals(b), {@code false} otherwise.
     */
    public static boolean objectsEqual(final Object a, final Object b) {
        // Relies on a.equals being symmetric: objectsEqual(a, b) and objectsEqual(b, a) agree only
        // if equals does.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Contribute a hashcode onto a {@code hash} value.
     *
     * @param input the hash value
     * @param with Next hash code to incorporate into the hash
     * @return The new hash value
     */
    public static int combineHash(final int input, final int with) {
        // Overflow wraps silently, which is harmless for hashing. Example: combineHash(17, 5) = 17
        // * 37 + 5 = 634.
        return (input * 37) + with;
    }

    /**
     * Contribute a hashcode onto a {@code hash} value.
     * <p>
     * Will {@link Object#hashCode() hash} the {@code next} object <em>only if</em> it is not
     * {@code null}.
     * @param input the hash value
     * @param nextObject Next input to incorporate into the hash
     * @return The new hash value
     */
    public static int hashWith(final int input, final Object nextObject) {
        // Null contributes 0, so null and an object whose hashCode is 0 hash alike. The order of
        // calls changes the result.
        return combineHash(input, nextObject != null ? nextObject.hashCode() : 0);
    }
}
