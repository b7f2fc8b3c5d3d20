/*
 * One listener type receiving a task's cancel, failure and success outcomes.
 */
package app.tasks;

public interface TaskListener extends OnCanceledListener, OnFailureListener, OnSuccessListener {
}
