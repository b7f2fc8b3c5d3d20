package app.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackTask extends BaseTask{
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
    public long nextDelay() {
        this.action.invoke();
        return -1L;
    }
}
