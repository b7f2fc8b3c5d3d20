/*
 * Runnable that carries one subscriber entry and its event onto that subscriber's executor, then
 * hands both back to EventBus.dispatch.
 */
package app.di;

import java.util.Map;

import com.google.firebase.events.Event;

public final class DispatchTask implements Runnable {
    public final Map.Entry entry;
    public final Event event;

    public DispatchTask(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public final void run() {
        EventBus.dispatch(this.entry, this.event);
    }
}
