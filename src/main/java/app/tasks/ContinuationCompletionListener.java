/*
 * Chains a continuation that returns another task. execute runs the continuation on the executor
 * through ContinuationTaskRunnable, and this same object then listens to the task it returns. The
 * three listener methods copy that inner task's cancellation, success or failure into source, so
 * source ends the way the inner task ends.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class ContinuationCompletionListener implements OnCanceledListener, OnFailureListener, OnSuccessListener, TaskDispatcher {
    public final Executor executor;
    public final Continuation continuation;
    public final TaskCompletionSource2 source;

    public ContinuationCompletionListener(Executor executor, Continuation continuation, TaskCompletionSource2 source) {
        this.executor = executor;
        this.continuation = continuation;
        this.source = source;
    }

    public static Continuation getContinuation(ContinuationCompletionListener listener) {
        return listener.continuation;
    }

    public static TaskCompletionSource2 getSource(ContinuationCompletionListener listener) {
        return listener.source;
    }

    @Override
    public final void cancel() {
        // Cancelling this dispatcher is not supported, so callers must not call cancel().
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onCanceled() {
        source.setCanceled();
    }

    /**
     * Called with the finished input task; the continuation runs on executor, not on the calling
     * thread.
     */
    @Override
    public final void execute(Task task) {
        ContinuationTaskRunnable runnable = new ContinuationTaskRunnable(this, task);
        executor.execute(runnable);
    }

    @Override
    public final void onSuccess(Object result) {
        source.setResult(result);
    }

    @Override
    public final void onFailure(Exception exception) {
        source.setException(exception);
    }
}
