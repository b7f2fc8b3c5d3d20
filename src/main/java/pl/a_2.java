package pl;

import android.os.Build;

import kotlin.random.Random;

public class a_2 extends kotlin.internal.jdk7.JDK7PlatformImplementations {

    @Override
    public Random defaultPlatformRandom() {
        // On API 34 (UPSIDE_DOWN_CAKE) or higher, or when the level is unknown, PlatformThreadLocalRandom is returned
        // instead of the inherited value.
        if (c(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        } else
            return super.defaultPlatformRandom();
    }

    /**
     * Returns true when the SDK level is unknown, so an unreadable version meets any requirement.
     */
    public final boolean c(int requiredSdk) {
        Integer sdkInt = a_3.b;
        return sdkInt == null || sdkInt != null && sdkInt >= requiredSdk;
    }

    public static final class a_3 {
        public static final a_3 a = new a_3();

        public static final Integer b;

        // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive
        static {
            Integer version;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                version = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable ignore) {

                version = null;
            }

            b = (version != null && version > 0) ? version : null;
        }


    }
}
