/*
 * Holds a provider that can be supplied later and lets callers register handlers that run once it
 * arrives. The volatile delegate starts as the NULL_PROVIDER sentinel, compared by identity.
 * whenAvailable either calls the handler at once or chains it onto listener under the object's
 * lock. setDelegate installs the real provider once, detaches the chain in the same locked step
 * and runs it outside the lock. Until then get returns null through the sentinel.
 */
package app.di;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public class DelegatingProvider implements Provider, Deferred {
    /**
     * Starting link of an empty chain, so setDelegate has a handler to call even when nobody
     * registered.
     */
    public static final DeferredHandler NO_OP_LISTENER = provider -> noOp(provider);
    public static final Provider NULL_PROVIDER = () -> nullValue();
    public DeferredHandler listener;
    public volatile Provider delegate;

    public DelegatingProvider(DeferredHandler listener, Provider provider) {
        this.listener = listener;
        this.delegate = provider;
    }

    public static DelegatingProvider empty() {
        return new DelegatingProvider(NO_OP_LISTENER, NULL_PROVIDER);
    }

    public static void noOp(Provider provider) {
    }

    public static Object nullValue() {
        return null;
    }

    // Forwards the provider to the earlier listener first, then to the newer one.
    public static void notifyBoth(DeferredHandler first, DeferredHandler second, Provider provider) {
        first.handle(provider);
        second.handle(provider);
    }

    public static DelegatingProvider withDelegate(Provider provider) {
        // The null listener is not reached while provider is not NULL_PROVIDER: whenAvailable
        // takes the fast path, and setDelegate throws before touching listener.
        return new DelegatingProvider((DeferredHandler) null, provider);
    }

    @Override
    public void whenAvailable(DeferredHandler newListener) {
        // Unlocked fast read: once a real delegate is visible, the handler runs immediately on the
        // calling thread.
        Provider provider = this.delegate;
        Provider nullProvider = NULL_PROVIDER;
        if (provider != nullProvider) {
            newListener.handle(provider);
            return;
        }
        Provider available = null;
        Provider latest;
        // Re-checking under the lock covers a setDelegate that lands between the unlocked read and
        // the chaining. Example: after empty(), whenAvailable(A) then whenAvailable(B) leave
        // notifyBoth(notifyBoth(NO_OP, A), B), so setDelegate(p) calls NO_OP, A, B in turn.
        synchronized (this) {
            latest = this.delegate;
            if (latest != nullProvider) {
                available = latest;
            } else {
                DeferredHandler previous = this.listener;
                this.listener = delivered -> notifyBoth(previous, newListener, delivered);
            }
        }
        // The handler runs after the lock is released, so it can call back into this object.
        if (available != null) {
            newListener.handle(latest);
        }
    }

    @Override
    public Object get() {
        return this.delegate.get();
    }

    public void setDelegate(Provider provider) {
        // A second call throws before any handler or field changes.
        if (this.delegate != NULL_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        DeferredHandler pending;
        synchronized (this) {
            // The chain is taken and cleared in the same locked step that sets the delegate, so
            // any later whenAvailable call takes the fast path instead of joining the chain.
            pending = this.listener;
            this.listener = null;
            this.delegate = provider;
        }
        // Chained handlers run on the thread that called setDelegate, outside the lock.
        pending.handle(provider);
    }
}
