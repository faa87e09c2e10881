/*
 * Registers CacheModule with the Dagger object graph. It lists the three member-injection keys
 * that the module declares, and getBindings adds one binding for CacheManager that forwards to
 * provideCacheManager.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.cache.service.CacheManager;

/**
 * A manifest of {@code @Provides} methods for {@link CacheModule}.
 */
@SuppressWarnings("unused")
public final class CacheModule$$ModuleAdapter extends ModuleAdapter<CacheModule> {
  private static final String[] INJECTS = { "members/me.welretor.WelreTorApplication", "members/me.welretor.job.BookMarkerJob", "members/me.welretor.views.SocialAutoCompleteTextView", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public CacheModule$$ModuleAdapter() {
    // In order, the flags passed after the class arrays are: overrides false, complete true and
    // library true, matching the module's annotation.
    super(CacheModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, CacheModule module) {
    map.contributeProvidesBinding("me.welretor.cache.service.CacheManager", new ProvideCacheManagerProvidesAdapter(module));
  }

  /**
   * Provides method for {@link CacheModule#provideCacheManager()}.
   */
  public static final class ProvideCacheManagerProvidesAdapter extends ProvidesBinding<CacheManager> implements Provider<CacheManager> {
    private final CacheModule module;

    public ProvideCacheManagerProvidesAdapter(CacheModule module) {
      // The second argument, true, makes the binding a singleton, so get is called once per graph,
      // in line with @Singleton on the provider method.
      super("me.welretor.cache.service.CacheManager", true, "me.welretor.module.CacheModule", "provideCacheManager");
      this.module = module;
      // A library binding is one that Dagger does not report as unused.
      setLibrary(true);
    }

    @Override
    public CacheManager get() {
      return module.provideCacheManager();
    }
  }
}
