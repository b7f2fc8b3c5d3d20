/*
 * A task completed through its own TaskCompletionSource2, whose complete listeners run on the
 * main-thread executor.
 */
package app.tasks;

public final class CompletableTask extends TaskBase {
    public final TaskCompletionSource2 source;

    public CompletableTask() {
        source = new TaskCompletionSource2();
    }

    @Override
    public final TaskBase addOnCompleteListener(OnCompleteListener listener) {
        ListenerNotifier notifier = new ListenerNotifier(this, listener);
        source.addListener(TaskExecutors.mainThread, notifier);
        return this;
    }

    public final void completeWithNull() {
        source.trySetResult(null);
    }
}
