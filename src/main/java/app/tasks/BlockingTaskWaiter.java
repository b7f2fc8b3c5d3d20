/*
 * Lets a thread block until a task reports any outcome, using a latch of count one that success,
 * failure and cancellation all release.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BlockingTaskWaiter implements TaskListener {
    public final CountDownLatch latch;

    public BlockingTaskWaiter(Lifecycle lifecycle) {
        latch = new CountDownLatch(1);
    }

    /**
     * Waits with no time limit; an interrupt is rethrown unchecked through sneakyThrow, so callers
     * need not declare InterruptedException.
     */
    public final void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns false if the timeout passes before any outcome arrives.
     */
    public final boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    @Override
    public final void onCanceled() {
        latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object result) {
        latch.countDown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the erased cast lets the checked
        // exception escape; the declared return value exists only so callers can write throw and
        // is never produced.
        throw (T) thrown;
    }
}
