package app.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import entry.ProviderCacheEntry;
import provider.Provider;

public class ProviderCache {

    public final Context context;
    public final Provider settings;
    /**
     * Keyed by category. Only get fills it.
     */
    public final Map entries = new HashMap();

    public ProviderCache(Context context, Provider settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Always builds a new entry and never stores it; use get to share one per category.
     */
    public ProviderCacheEntry create(String category) {
        return new ProviderCacheEntry(context, settings, category);
    }

    // Entries are created lazily and reused per category.
    public synchronized ProviderCacheEntry get(String category) {

        // The lock makes the check and put atomic, so racing callers for one category receive the
        // same entry.
        if (!entries.containsKey(category)) {
            ProviderCacheEntry providerCacheEntry = create(category);
            entries.put(category, providerCacheEntry);
        }
        return (ProviderCacheEntry) entries.get(category);

    }

}
