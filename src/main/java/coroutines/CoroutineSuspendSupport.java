/*
 * Returns Kotlin's COROUTINE_SUSPENDED singleton, the marker a suspending call returns.
 */
package coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public class CoroutineSuspendSupport {
    public static Object coroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
