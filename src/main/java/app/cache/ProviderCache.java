/*
 * Keeps one FirebaseABTesting per category string, each built from the Context and Provider given
 * at construction. get builds an entry on its first request and returns the stored one after that.
 * create builds a fresh one on every call and never stores it.
 */
package app.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.abt.FirebaseABTesting;
import com.google.firebase.inject.Provider;

public class ProviderCache {

    public final Context context;
    public final Provider settings;
    public final Map entries = new HashMap();

    public ProviderCache(Context context, Provider settings) {
        this.context = context;
        this.settings = settings;
    }

    public FirebaseABTesting create(String category) {
        return new FirebaseABTesting(context, settings, category);
    }

    // Entries are created lazily and reused per category.
    public synchronized FirebaseABTesting get(String category) {

        // Because get is synchronized, two threads asking for a new category cannot both create
        // it.
        if (!entries.containsKey(category)) {
            FirebaseABTesting providerCacheEntry = create(category);
            entries.put(category, providerCacheEntry);
        }
        return (FirebaseABTesting) entries.get(category);

    }

}
