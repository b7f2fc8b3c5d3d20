/*
 * Runs one continuation step for a ContinuationCompletionListener. The continuation must return a
 * task, and the owner subscribes to that task so the owner's source later mirrors it.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

public final class ContinuationTaskRunnable implements Runnable {

    public final ContinuationCompletionListener owner;
    public final Task task;

    public ContinuationTaskRunnable(ContinuationCompletionListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task nextTask;
        try {
            // Unlike ContinuationRunnable, there is no cancel check first, so the continuation
            // runs even for a canceled input task.
            nextTask = (Task) ContinuationCompletionListener.getContinuation(owner).then(task);
        } catch (RuntimeExecutionException e) {
            // The exception is unwrapped the same way as in ContinuationRunnable: an Exception
            // cause is stored in place of the wrapper.
            if ((e.getCause() instanceof Exception)) {
                ContinuationCompletionListener.getSource(owner).setException((Exception) e.getCause());
                return;
            }
            ContinuationCompletionListener.getSource(owner).setException(e);
            return;
        } catch (Exception e) {
            ContinuationCompletionListener.getSource(owner).setException(e);
            return;
        }
        // A null task counts as a failure, reported through the owner so the source gets a
        // NullPointerException.
        if (nextTask == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // All three listeners use the background executor; the owner forwards whichever outcome
        // nextTask reaches into its source.
        nextTask.addOnCanceledListener(TaskExecutors.background, owner);
        nextTask.addOnSuccessListener(TaskExecutors.background, owner);
        nextTask.addOnFailureListener(TaskExecutors.background, owner);
    }
}
