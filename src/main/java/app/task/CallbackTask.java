/*
 * Wraps a Kotlin no-argument function as an OkHttp task so that the library's task runner can run
 * it.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.internal.concurrent.Task;

public final class CallbackTask extends Task{
    public final String label;
    public final boolean repeating;
    public final Function0<Unit> action;

    public CallbackTask(String label, boolean repeating, Function0<Unit> action) {
        super(label, repeating);
        this.label = label;
        this.repeating = repeating;
        this.action = action;
    }

    @Override
    public long runOnce() {
        this.action.invoke();
        // Returning -1 tells the task runner not to schedule this task again after the action
        // runs.
        return -1L;
    }
}
