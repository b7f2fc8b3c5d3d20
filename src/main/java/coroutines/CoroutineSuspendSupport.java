package coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt;

public class CoroutineSuspendSupport extends IntrinsicsKt__IntrinsicsJvmKt {
    /**
     * Compare by identity. The marker is a single enum constant.
     */
    public static Object coroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
