/*
 * Publish/subscribe hub that maps each event class to its handlers and each handler to the
 * executor it runs on. Events published before drainQueue is first called are held in
 * pendingEvents. drainQueue then switches the bus to direct mode and replays them. In direct mode,
 * publish looks up the handlers for the event's type and submits one DispatchTask per handler to
 * that handler's executor. The bus's own lock guards the map and the queue; delivery itself
 * happens outside it.
 */
package app.di;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

public class EventBus implements Publisher, Subscriber {
    public final Executor executor;
    /**
     * Keys are event classes; values are ConcurrentHashMaps from handler to executor, so each
     * handler appears once per type.
     */
    public final Map subscribersByEvent = new HashMap();
    /**
     * Non-null means the bus is still buffering; set to null for good by drainQueue.
     */
    public Queue pendingEvents = new ArrayDeque();

    public EventBus(Executor executor) {
        this.executor = executor;
    }

    public static void dispatch(Map.Entry entry, Event event) {
        invokeSubscriber(entry, event);
    }

    public static void invokeSubscriber(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    @Override
    public synchronized void subscribe(Class cls, Executor executor, EventHandler subscriber) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        if (!this.subscribersByEvent.containsKey(cls)) {
            this.subscribersByEvent.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.subscribersByEvent.get(cls)).put(subscriber, executor);
    }

    @Override
    public void subscribe(Class cls, EventHandler subscriber) {
        // Uses the executor given to the constructor.
        subscribe(cls, this.executor, subscriber);
    }

    @Override
    public synchronized void unsubscribe(Class cls, EventHandler subscriber) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(subscriber);
        // Unsubscribing from a type nobody subscribed to does nothing.
        if (this.subscribersByEvent.containsKey(cls)) {
            ((ConcurrentHashMap) this.subscribersByEvent.get(cls)).remove(subscriber);
        }
    }

    /**
     * The queue is detached under the lock and iterated outside it. After the first call
     * pendingEvents stays null, so later calls return at once and publish dispatches directly.
     */
    public void drainQueue() {
        Queue queue;
        synchronized (this) {
            queue = this.pendingEvents;
            if (queue != null) {
                this.pendingEvents = null;
            } else {
                return;
            }
        }
        // Each replayed event goes through publish in queue order. Because pendingEvents is
        // already null, it is dispatched directly. Events published meanwhile by other threads may
        // be dispatched between them.
        Iterator it = queue.iterator();
        while (it.hasNext()) {
            publish((Event) it.next());
        }
    }

    public synchronized Set findSubscribers(Event event) {
        Map handlers = (Map) this.subscribersByEvent.get(event.getType());
        // Returns the live entry view of the concurrent map, not a copy; iterating it outside the
        // lock is allowed by ConcurrentHashMap.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public void publish(Event event) {
        // A null event throws NullPointerException here, before anything is queued.
        Event checkedEvent = (Event) Preconditions.checkNotNull(event);
        synchronized (this) {
            Queue queue = this.pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }
        // Scheduling happens outside the lock, so slow executors do not block subscribe or other
        // publishers.
        for (Map.Entry entry : (Set<Map.Entry>) findSubscribers(event)) {
            ((Executor) entry.getValue()).execute(new DispatchTask(entry, checkedEvent));
        }
    }
}
