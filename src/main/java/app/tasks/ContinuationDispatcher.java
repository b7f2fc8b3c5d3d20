/*
 * Chains a continuation that returns a plain value. execute posts a ContinuationRunnable on the
 * executor, which runs the continuation against the finished task and stores its value or
 * exception in source. The static getters give that runnable access to continuation and source.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class ContinuationDispatcher implements TaskDispatcher {
    public final Executor executor;
    public final Continuation continuation;
    public final TaskCompletionSource2 source;

    public ContinuationDispatcher(Executor executor, Continuation continuation, TaskCompletionSource2 source) {
        this.executor = executor;
        this.continuation = continuation;
        this.source = source;
    }

    public static Continuation getContinuation(ContinuationDispatcher dispatcher) {
        return dispatcher.continuation;
    }

    public static TaskCompletionSource2 getSource(ContinuationDispatcher dispatcher) {
        return dispatcher.source;
    }

    @Override
    public final void cancel() {
        // Cancelling the dispatcher itself is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void execute(Task task) {
        ContinuationRunnable runnable = new ContinuationRunnable(this, task);
        executor.execute(runnable);
    }
}
