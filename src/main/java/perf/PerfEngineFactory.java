package perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import components.Provider;
import inject.InstanceProvider;
import installations.state.TokenFetcher;

/**
 * Builds a PerfEngine from seven providers; every get() call resolves all providers at that moment
 * and builds a new engine.
 */
public final class PerfEngineFactory implements InstanceProvider {
    public final InstanceProvider appProvider;

    public final InstanceProvider transportProvider;

    /**
     * Must yield a TokenFetcher, since get() casts its value to one.
     */
    public final InstanceProvider settingsProvider;

    public final InstanceProvider fallbackTransportProvider;

    public final InstanceProvider remoteConfigProvider;

    public final InstanceProvider configResolverProvider;

    public final InstanceProvider sessionManagerProvider;

    public PerfEngineFactory(InstanceProvider appProvider, InstanceProvider transportProvider, InstanceProvider settingsProvider, InstanceProvider fallbackTransportProvider, InstanceProvider remoteConfigProvider, InstanceProvider configResolverProvider, InstanceProvider sessionManagerProvider) {
        this.appProvider = appProvider;
        this.transportProvider = transportProvider;
        this.settingsProvider = settingsProvider;
        this.fallbackTransportProvider = fallbackTransportProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.configResolverProvider = configResolverProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Takes the providers in the same order as the constructor.
     */
    public static PerfEngineFactory create(InstanceProvider appProvider, InstanceProvider transportProvider, InstanceProvider settingsProvider, InstanceProvider fallbackTransportProvider, InstanceProvider remoteConfigProvider, InstanceProvider configResolverProvider, InstanceProvider sessionManagerProvider) {
        return new PerfEngineFactory(appProvider, transportProvider, settingsProvider, fallbackTransportProvider, remoteConfigProvider, configResolverProvider, sessionManagerProvider);
    }

    public static PerfEngine newPerfEngine(FirebaseApp app, Provider transportProvider, TokenFetcher fiid, Provider fallbackTransportProvider, RemoteConfigManager remoteConfigManager, com.google.firebase.perf.config.a_2 configResolver, SessionManager sessionManager) {
        return new PerfEngine(app, transportProvider, fiid, fallbackTransportProvider, remoteConfigManager, configResolver, sessionManager);
    }

    /**
     * The casts must match newPerfEngine's parameter order and types; a provider that returns
     * another type fails here with ClassCastException.
     */
    @Override
    public PerfEngine get() {
        return newPerfEngine((FirebaseApp) appProvider.get(), (Provider) transportProvider.get(), (TokenFetcher) settingsProvider.get(), (Provider) fallbackTransportProvider.get(), (RemoteConfigManager) remoteConfigProvider.get(), (com.google.firebase.perf.config.a_2) configResolverProvider.get(), (SessionManager) sessionManagerProvider.get());
    }
}
