/*
 * Waits for a fixed number of tasks and completes taskSource once every one has reported. Each
 * callback updates its counter under lock, then checks whether successes, failures and
 * cancellations add up to expectedCount. When they do, any failure wins over cancellation, and
 * cancellation wins over success.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

public final class CountingTaskListener implements TaskListener {
    /**
     * This must be at least 1. Completion is only checked from a callback, and with 0 the sum
     * already passes it after the first callback.
     */
    public final int expectedCount;
    public final Object lock;
    public final TaskCompletionSource2 taskSource;
    public int cancelCount;
    public boolean cancelled;
    public int failureCount;
    /**
     * Holds only the most recent failure; earlier ones are overwritten.
     */
    public Exception exception;
    public int successCount;

    public CountingTaskListener(int expectedCount, TaskCompletionSource2 taskSource) {
        lock = new Object();
        this.expectedCount = expectedCount;
        this.taskSource = taskSource;
    }

    /**
     * Called only inside the synchronized callbacks, which guard the counters. The counters only
     * grow, so the sum equals expectedCount at most once and the source is set at most once here.
     */
    private final void checkCompletion() {
        if (successCount + failureCount + cancelCount == expectedCount) {
            if (exception != null) {
                // For example, expectedCount 3 with one success, one failure and one cancellation
                // gives an ExecutionException with message "1 out of 3 underlying tasks failed"
                // and the last exception as its cause.
                taskSource.setException(new ExecutionException(failureCount + " out of " + expectedCount + " underlying tasks failed", exception));
                return;
            }
            if (cancelled) {
                taskSource.setCanceled();
                return;
            }
            // All tasks succeeded, so the result carries no value.
            taskSource.setResult(null);
            return;
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            cancelCount = (1 + cancelCount);
            cancelled = true;
            checkCompletion();
            return;
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        synchronized (lock) {
            failureCount = (1 + failureCount);
            this.exception = exception;
            checkCompletion();
            return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        synchronized (lock) {
            successCount = (1 + successCount);
            checkCompletion();
            return;
        }
    }
}
