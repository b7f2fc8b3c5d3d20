/*
 * Forwards a task's cancellation to an OnCanceledListener on a given executor, and lets that
 * forwarding be switched off. The lock guards the listener field, which cancel() clears and
 * CancellationRunnable reads through the static accessors.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class CancelDispatcher implements TaskDispatcher {
    public final Executor executor;
    public final Object lock;
    public OnCanceledListener listener;

    public CancelDispatcher(Executor executor, OnCanceledListener listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public static OnCanceledListener getListener(CancelDispatcher dispatcher)
    {
        return dispatcher.listener;
    }

    public static Object getLock(CancelDispatcher dispatcher)
    {
        return dispatcher.lock;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            // Once the listener is cleared, execute stops posting work, and any runnable already
            // posted finds no listener and does nothing.
            listener = null;
            return;
        }
    }

    @Override
    public final void execute(Task task) {
        // Success and failure are ignored; only a canceled task produces a callback.
        if (task.isCanceled()) {
            // This check under the lock only avoids posting useless work. The runnable checks
            // again because cancel() may run before it does.
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }
            CancellationRunnable cancelRunnable = new CancellationRunnable(this);
            executor.execute(cancelRunnable);
        }
    }

}
