/*
 * Runs a Callable on whatever thread executes it and stores its value or exception in a
 * TaskCompletionSource2.
 */
package app.tasks;

import java.util.concurrent.Callable;

public final class CallableTaskRunnable implements Runnable {

    public final TaskCompletionSource2 source;
    public final Callable callable;

    public CallableTaskRunnable(TaskCompletionSource2 source, Callable callable) {
        this.source = source;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            source.setResult(callable.call());
            return;
        } catch (Exception e) {
            source.setException(e);
            return;
        } catch (Throwable e) {
            source.setException(new RuntimeException(e));
            return;
        }
    }
}
