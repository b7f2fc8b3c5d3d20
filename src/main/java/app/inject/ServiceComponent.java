package app.inject;

import app.module.ApiFactory;
import app.module.CacheFactory;
import app.module.ClientFactory;
import app.module.ConfigFactory;
import app.module.RepositoryFactory;
import app.module.ServiceFactory;
import app.module.ServiceModule;
import app.module.StoreFactory;

import dagger.internal.Preconditions;

import perf.PerfEngine;
import perf.PerfEngineFactory;

import provider.InstanceProvider;

/**
 * Unchecked casts are suppressed because the providers are held as untyped InstanceProvider and
 * cast on get.
 */
@SuppressWarnings("unchecked")
public abstract class ServiceComponent {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    public ServiceModule module;

    public Builder() {
    }

    public Builder setModule(ServiceModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * build() fails through checkBuilderRequirement when setModule was never called, and setModule
     * rejects null, so a built component always holds a module.
     */
    public ServiceProvider build() {
      Preconditions.checkBuilderRequirement(module, ServiceModule.class);
      return new ServiceComponentImpl(module);
    }
  }

  public static final class ServiceComponentImpl implements ServiceProvider {
    public ServiceComponentImpl(app.module.ServiceModule appModuleParam) {
      initialize(appModuleParam);
    }

    public InstanceProvider apiProvider;
    public InstanceProvider cacheProvider;
    public InstanceProvider configProvider;
    public InstanceProvider repositoryProvider;
    public InstanceProvider storeProvider;
    public InstanceProvider clientProvider;
    public InstanceProvider serviceFactoryProvider;
    public InstanceProvider serviceProvider;
    public final ServiceComponentImpl serviceComponentImpl = this;


    /**
     * Every factory receives the same module. The engine provider is created last because the six
     * providers and serviceFactory are passed into it and must already be set.
     */
    public void initialize(app.module.ServiceModule appModuleParam) {
      apiProvider = ApiFactory.create(appModuleParam);
      cacheProvider = CacheFactory.create(appModuleParam);
      repositoryProvider = RepositoryFactory.create(appModuleParam);
      clientProvider = ClientFactory.create(appModuleParam);
      storeProvider = StoreFactory.create(appModuleParam);
      configProvider = ConfigFactory.create(appModuleParam);
      ServiceFactory serviceFactory = ServiceFactory.create(appModuleParam);
      serviceFactoryProvider = serviceFactory;
      serviceProvider = dagger.internal.a_2.a(PerfEngineFactory.create(apiProvider, cacheProvider, repositoryProvider, clientProvider, storeProvider, configProvider, serviceFactory));
    }

    @Override
    public PerfEngine getService() {
      // The result is cast to PerfEngine because the provider is stored untyped.
      return (PerfEngine) serviceProvider.get();
    }
  }
}
