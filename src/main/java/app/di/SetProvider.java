/*
 * Collects providers that each contribute one element to a set. On the first get, every
 * contribution is resolved into resolvedSet once under double-checked locking, and the provider
 * list is dropped. Providers added after that are resolved immediately into the same set.
 */
package app.di;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

public class SetProvider implements Provider {
    /**
     * Backed by a ConcurrentHashMap, so a duplicate provider is stored once and null entries are
     * rejected.
     */
    public volatile Set contributions = Collections.newSetFromMap(new ConcurrentHashMap());
    public volatile Set resolvedSet = null;

    public SetProvider(Collection collection) {
        this.contributions.addAll(collection);
    }

    public static SetProvider fromCollection(Collection collection) {
        // The cast throws ClassCastException unless the collection is a Set.
        return new SetProvider((Set) collection);
    }

    public synchronized void addContribution(Provider provider) {
        if (this.resolvedSet == null) {
            this.contributions.add(provider);
        } else {
            // After resolution the value joins the live set at once. A callers' earlier
            // unmodifiable view therefore shows it too.
            this.resolvedSet.add(provider.get());
        }
    }

    @Override
    public Set get() {
        if (this.resolvedSet == null) {
            synchronized (this) {
                if (this.resolvedSet == null) {
                    // The set is assigned before resolve fills it; resolve runs within the same
                    // lock, so addContribution waits until it finishes.
                    this.resolvedSet = Collections.newSetFromMap(new ConcurrentHashMap());
                    resolve();
                }
            }
        }
        return Collections.unmodifiableSet(this.resolvedSet);
    }

    public synchronized void resolve() {
        for (Provider provider : (Set<Provider>) this.contributions) {
            this.resolvedSet.add(provider.get());
        }
        // Dropping the list marks resolution as done; addContribution checks resolvedSet, not this
        // field.
        this.contributions = null;
    }
}
