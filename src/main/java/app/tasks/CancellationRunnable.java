/*
 * Delivers the cancel callback for a CancelDispatcher on the dispatcher's executor.
 */
package app.tasks;

public final class CancellationRunnable implements Runnable {

    public final CancelDispatcher owner;

    public CancellationRunnable(CancelDispatcher cancelDispatcher) {
        owner = cancelDispatcher;
    }

    @Override
    public final void run() {
        // The listener is read and called while the dispatcher's lock is held, so cancel() waits
        // for a running callback and a cleared listener is never called.
        synchronized (CancelDispatcher.getLock(owner)) {
            CancelDispatcher dispatcher = owner;
            if (CancelDispatcher.getListener(dispatcher) != null) {
                CancelDispatcher.getListener(dispatcher).onCanceled();
            }
            return;

        }
    }
}
