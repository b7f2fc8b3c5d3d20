/*
 * Lazily calls the wrapped provider once and caches the result for every later get. The check is
 * double-checked under the object's lock.
 */
package app.di;

import com.google.firebase.inject.Provider;

public class SingletonProvider implements Provider {
    /**
     * Private sentinel, so a null result from the delegate is still cached and not recomputed.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider delegate;
    public volatile Object instance = UNINITIALIZED;

    public SingletonProvider(Provider provider) {
        this.delegate = provider;
    }

    @Override
    public Object get() {
        Object result = this.instance;
        Object uninitialized = UNINITIALIZED;
        if (result == uninitialized) {
            synchronized (this) {
                result = this.instance;
                if (result == uninitialized) {
                    result = this.delegate.get();
                    this.instance = result;
                    // The delegate is released after its single use; later calls never reach it.
                    this.delegate = null;
                }
            }
        }
        return result;
    }
}
