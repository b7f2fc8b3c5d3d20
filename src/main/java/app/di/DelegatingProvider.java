package app.di;

import app.di.provider.DelegateSetter;
import app.di.provider.Provider;

/**
 * NULL_PROVIDER marks "no delegate yet". Before one is set, get() returns null, and listeners are
 * chained so that each is told once when the delegate arrives.
 */
public class DelegatingProvider implements Provider, DelegateSetter {
    /**
     * The starting listener for an empty provider, so chaining always has a non-null predecessor.
     */
    public static final Listener NO_OP_LISTENER = provider -> noOp(provider);
    public static final Provider NULL_PROVIDER = () -> nullValue();
    public Listener listener;
    public volatile Provider delegate;

    public DelegatingProvider(Listener listener, Provider provider) {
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
    public static void notifyBoth(Listener first, Listener second, Provider provider) {
        first.onAvailable(provider);
        second.onAvailable(provider);
    }

    public static DelegatingProvider withDelegate(Provider provider) {
        return new DelegatingProvider((Listener) null, provider);
    }

    @Override
    public void addListener(Listener newListener) {
        // Fast path. If a delegate is already set, the listener is called immediately without
        // locking.
        Provider provider = this.delegate;
        Provider nullProvider = NULL_PROVIDER;
        if (provider != nullProvider) {
            newListener.onAvailable(provider);
            return;
        }
        Provider available = null;
        Provider latest;
        synchronized (this) {
            // Re-read under the lock, because setDelegate may have run since the unlocked check.
            latest = this.delegate;
            if (latest != nullProvider) {
                available = latest;
            } else {
                Listener previous = this.listener;
                // Wraps the previous chain so older listeners are notified before this one.
                this.listener = delivered -> notifyBoth(previous, newListener, delivered);
            }
        }
        // The listener is called outside the lock, so it may call back into this object.
        if (available != null) {
            newListener.onAvailable(latest);
        }
    }

    @Override
    public Object get() {
        return this.delegate.get();
    }

    public void setDelegate(Provider provider) {
        // A delegate can be set only once. withDelegate instances already have one, so this always
        // throws for them.
        if (this.delegate != NULL_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        Listener pending;
        synchronized (this) {
            // The chain is taken and cleared in the same locked step that sets the delegate, so
            // any later addListener call takes the fast path instead of joining the chain.
            pending = this.listener;
            this.listener = null;
            this.delegate = provider;
        }
        // Listeners run outside the lock, in the order they were added.
        pending.onAvailable(provider);
    }
}
