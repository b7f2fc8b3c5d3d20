/*
 * Builds a FirebasePerformance instance through hand-wired Dagger providers. Builder requires a
 * FirebasePerformanceModule, and build returns a ServiceComponentImpl typed as ServiceProvider.
 * The implementation creates one module factory per dependency, hands them all to
 * PerfEngineFactory, and wraps the result in DoubleCheck, so getService returns the same instance
 * on every call. setModule must be called before build, or the builder requirement check fails.
 */
package app.inject;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesConfigResolverFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesFirebaseAppFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesFirebaseInstallationsFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesRemoteConfigComponentFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesRemoteConfigManagerFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesSessionManagerFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesTransportFactoryProviderFactory;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import perf.PerfEngineFactory;

/**
 * Unchecked casts are suppressed because the providers are held as untyped Provider and
 * cast on get.
 */
@SuppressWarnings("unchecked")
public abstract class ServiceComponent {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until setModule is called; build checks it.
     */
    public FirebasePerformanceModule module;

    public Builder() {
    }

    public Builder setModule(FirebasePerformanceModule module) {
      // Rejects null when the module is set, not later at build time.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public ServiceProvider build() {
      // Fails here when setModule was never called, before any provider is created.
      Preconditions.checkBuilderRequirement(module, FirebasePerformanceModule.class);
      return new ServiceComponentImpl(module);
    }
  }

  public static final class ServiceComponentImpl implements ServiceProvider {
    public ServiceComponentImpl(FirebasePerformanceModule appModuleParam) {
      initialize(appModuleParam);
    }

    public Provider apiProvider;
    public Provider cacheProvider;
    public Provider configProvider;
    public Provider repositoryProvider;
    public Provider storeProvider;
    public Provider clientProvider;
    public Provider serviceFactoryProvider;
    public Provider serviceProvider;
    public final ServiceComponentImpl serviceComponentImpl = this;


    /**
     * Every factory is created before PerfEngineFactory.create, because that call takes them all
     * as arguments. They are passed by field in the order api, cache, repository, client, store,
     * config, session, not in the order they are assigned.
     */
    public void initialize(FirebasePerformanceModule appModuleParam) {
      apiProvider = FirebasePerformanceModule_ProvidesFirebaseAppFactory.create(appModuleParam);
      cacheProvider = FirebasePerformanceModule_ProvidesRemoteConfigComponentFactory.create(appModuleParam);
      repositoryProvider = FirebasePerformanceModule_ProvidesFirebaseInstallationsFactory.create(appModuleParam);
      clientProvider = FirebasePerformanceModule_ProvidesTransportFactoryProviderFactory.create(appModuleParam);
      storeProvider = FirebasePerformanceModule_ProvidesRemoteConfigManagerFactory.create(appModuleParam);
      configProvider = FirebasePerformanceModule_ProvidesConfigResolverFactory.create(appModuleParam);
      // The session-manager factory is passed directly to the engine factory and also kept in
      // serviceFactoryProvider.
      FirebasePerformanceModule_ProvidesSessionManagerFactory serviceFactory = FirebasePerformanceModule_ProvidesSessionManagerFactory.create(appModuleParam);
      serviceFactoryProvider = serviceFactory;
      // DoubleCheck memoizes the result: the first get builds the instance, and each later get
      // returns that same object.
      serviceProvider = dagger.internal.DoubleCheck.provider(PerfEngineFactory.create(apiProvider, cacheProvider, repositoryProvider, clientProvider, storeProvider, configProvider, serviceFactory));
    }

    @Override
    public FirebasePerformance getService() {
      // The result is cast to FirebasePerformance because the provider is stored untyped.
      return (FirebasePerformance) serviceProvider.get();
    }
  }
}
