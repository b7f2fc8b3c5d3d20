/*
 * Static Java-callable wrappers over Kotlin coroutine intrinsics: create an unintercepted
 * coroutine, wrap a continuation with its context's interceptor, and fetch the suspension marker
 * through the superclass helper.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsicsKt extends CoroutineSuspendSupport {
    /**
     * The returned continuation has not started; resuming it runs the block on the receiver and
     * delivers the result to completion.
     */
    public static Continuation createCoroutine(Function2 block, Object receiver,
                                               Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static Continuation interceptContinuation(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return CoroutineSuspendSupport.coroutineSuspended();
    }
}
