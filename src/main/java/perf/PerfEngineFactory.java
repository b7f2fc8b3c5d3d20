/*
 * A dagger Provider that assembles a FirebasePerformance engine from seven providers. get() pulls
 * one value from each provider, casts it to the type newPerfEngine expects, and hands the values
 * in a fixed order to FirebasePerformance_Factory.newInstance. create is a static alternative to
 * the constructor, and newPerfEngine can be called directly when the dependencies are already
 * resolved.
 */
package perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.FirebasePerformance_Factory;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import dagger.internal.Provider;

/**
 * Builds a FirebasePerformance from seven providers; every get() call resolves all providers at that moment
 * and builds a new engine.
 */
public final class PerfEngineFactory implements Provider {
    /**
     * Must yield a FirebaseApp.
     */
    public final Provider appProvider;

    /**
     * Must yield a com.google.firebase.inject.Provider, passed on as the transport provider.
     */
    public final Provider transportProvider;

    /**
     * Must yield a FirebaseInstallationsApi, since get() casts its value to one.
     */
    public final Provider settingsProvider;

    /**
     * Same type as transportProvider; it fills the fourth argument.
     */
    public final Provider fallbackTransportProvider;

    /**
     * Must yield a RemoteConfigManager.
     */
    public final Provider remoteConfigProvider;

    /**
     * Must yield a ConfigResolver.
     */
    public final Provider configResolverProvider;

    /**
     * Must yield a SessionManager.
     */
    public final Provider sessionManagerProvider;

    public PerfEngineFactory(Provider appProvider, Provider transportProvider, Provider settingsProvider, Provider fallbackTransportProvider, Provider remoteConfigProvider, Provider configResolverProvider, Provider sessionManagerProvider) {
        this.appProvider = appProvider;
        this.transportProvider = transportProvider;
        this.settingsProvider = settingsProvider;
        this.fallbackTransportProvider = fallbackTransportProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.configResolverProvider = configResolverProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    public static PerfEngineFactory create(Provider appProvider, Provider transportProvider, Provider settingsProvider, Provider fallbackTransportProvider, Provider remoteConfigProvider, Provider configResolverProvider, Provider sessionManagerProvider) {
        return new PerfEngineFactory(appProvider, transportProvider, settingsProvider, fallbackTransportProvider, remoteConfigProvider, configResolverProvider, sessionManagerProvider);
    }

    public static FirebasePerformance newPerfEngine(FirebaseApp app, com.google.firebase.inject.Provider transportProvider, FirebaseInstallationsApi fiid, com.google.firebase.inject.Provider fallbackTransportProvider, RemoteConfigManager remoteConfigManager, com.google.firebase.perf.config.ConfigResolver configResolver, SessionManager sessionManager) {
        return FirebasePerformance_Factory.newInstance(app, transportProvider, fiid, fallbackTransportProvider, remoteConfigManager, configResolver, sessionManager);
    }

    @Override
    public FirebasePerformance get() {
        // A provider yielding the wrong type fails here with ClassCastException; the providers'
        // get() calls run once each per call, in argument order.
        return newPerfEngine((FirebaseApp) appProvider.get(), (com.google.firebase.inject.Provider) transportProvider.get(), (FirebaseInstallationsApi) settingsProvider.get(), (com.google.firebase.inject.Provider) fallbackTransportProvider.get(), (RemoteConfigManager) remoteConfigProvider.get(), (com.google.firebase.perf.config.ConfigResolver) configResolverProvider.get(), (SessionManager) sessionManagerProvider.get());
    }
}
