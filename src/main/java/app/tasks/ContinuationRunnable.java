/*
 * Runs one continuation step for a ContinuationDispatcher and settles its source with the outcome.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

public final class ContinuationRunnable implements Runnable {
    public final ContinuationDispatcher owner;
    public final Task task;

    public ContinuationRunnable(ContinuationDispatcher owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        // A canceled input task cancels the output without calling the continuation.
        if (task.isCanceled()) {
            ContinuationDispatcher.getSource(owner).setCanceled();
            return;
        }

        Object result;
        try {
            result = ContinuationDispatcher.getContinuation(owner).then(task);
        } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException is unwrapped: if its cause is an Exception, the source
            // gets that cause, so a wrapped IOException arrives as the IOException. Otherwise the
            // wrapper itself is stored.
            if ((e.getCause() instanceof Exception)) {
                ContinuationDispatcher.getSource(owner).setException((Exception) e.getCause());
            }else {
                ContinuationDispatcher.getSource(owner).setException(e);
            }
            return;
        } catch (Exception e) {
            ContinuationDispatcher.getSource(owner).setException(e);
            return;
        }
        // This is reached only when then() returned normally; a null value is stored as a null
        // result.
        ContinuationDispatcher.getSource(owner).setResult(result);
    }
}
